/*
 * Opens the community, adds two games to the test server, clicks view 3000 and expects a
 * MoreGamePage on top. The list is awaited rather than asserted at once, until the screen text
 * holds the second game. The test then taps the list's second child and checks the data URL of the
 * activity started next.
 */
package com.elmetia.community.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elmetia.Community;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's More games button opens the list of games the server holds; tapping one opens
 * its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamePageTest {
    @After
    public void tearDown() {
        Community.close();
    }

    @Test
    public void moreGamesListsTheServersGames() throws Exception {
        Community.open();
        Community.server.addGame("Star Farm", "http://127.0.0.1/farm");
        Community.server.addGame("Sky Race", "http://127.0.0.1/race");
        Community.click(3000);
        assertTrue(Community.top() instanceof MoreGamePage);
        Community.await("games listed", () -> Community.screen().contains("Sky Race"));
        assertTrue(Community.screen().contains("Star Farm"));

        ListView list = (ListView) Community.find(R.id.more_game_list);
        // Position 1 is the second game added, so the started activity must carry its URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("http://127.0.0.1/race", shadowOf(Community.cell).getNextStartedActivity().getDataString());
    }
}
