package com.elmetia.hotpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.elmetia.Community;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.topic.Forum;
import com.elmetia.topic.TopicDetailsPage;
import com.elmetia.ui.settings.UserProfilePage;
import com.kryptanium.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hot tab shows the newest topics as slides and the active players, or the games when there
 * are some; a tap opens the topic, the player or the game.
 */
@RunWith(RobolectricTestRunner.class)
public class HotPageTest {
    @After
    public void tearDown() {
        Community.close();
    }

    @Test
    public void slidesAndStripOpenTheTopicThePlayerOrTheGame() throws Exception {
        Community.open();
        Community.register("bob@example.com", "secret1");
        Forum.topic("Bob's first topic", 1);
        // The window is opened again, as the game does, and its hot tab loads what is new.
        ElmeTia.dismiss();
        ElmeTia.show(Community.cell);
        Community.await("the active players", () -> Community.screen().contains("Active players\nbob@example.com"));
        assertTrue(Community.top() instanceof HotPage);
        assertTrue(Community.screen().contains("Bob's first topic"));

        AdapterView<?> slides = (AdapterView<?>) Community.find(IdRes.topic_gallery);
        assertEquals(1, slides.getAdapter().getCount());
        slides.performItemClick(slides.getChildAt(0), 0, 0);
        Community.idle();
        assertTrue(Community.top() instanceof TopicDetailsPage);
        assertTrue(Community.screen().contains("Bob's first topic"));
        Community.click(IdRes.action_bar_left);

        AdapterView<?> players = (AdapterView<?>) Community.find(IdRes.platform_gallery);
        players.performItemClick(players.getChildAt(0), 0, 0);
        Community.idle();
        assertTrue(Community.top() instanceof UserProfilePage);

        // With games to promote, a reload shows them instead, and so does the window opened
        // again; a tap opens the game's page.
        Community.click(IdRes.action_bar_left);
        Community.server.addGame("Space Race", "http://127.0.0.1/space");
        EventBus.post("elmetia.notification.community.createdtopic");
        Community.await("the games on reload", () -> Community.screen().contains("Hot games\nSpace Race\n"));
        ElmeTia.dismiss();
        ElmeTia.show(Community.cell);
        Community.await("the games", () -> Community.screen().contains("Hot games\nSpace Race\n"));
        AdapterView<?> games = (AdapterView<?>) Community.find(IdRes.platform_gallery);
        games.performItemClick(games.getChildAt(0), 0, 0);
        Intent opened = shadowOf(Community.cell.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/space", opened.getDataString());
    }
}
