/*
 * Drives the topic tab under Robolectric on a community seeded with one registered user and three
 * topics, two in category 1 and one in category 2. openGeneral opens the all-topics list, picks
 * the first category in the picker and checks the category page, and the first three tests start
 * from it. Lists are read back through Forum.rows as titles joined by '|', newest first. Results
 * that arrive later through callbacks are waited for with Community.await before anything is
 * asserted.
 */
package com.elmetia.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmetia.Community;
import com.elmetia.d.api.ForumApi;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FeedModel;
import com.elmetia.model.ItemWrapper;
import com.elmetia.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The topic tab lists all topics; its category picker opens one category's list, which the search
 * box filters and whose button publishes a topic in that category.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListPageTest {
    @Before
    public void setUp() throws Exception {
        Community.open();
        Community.register("bob@example.com", "secret1");
        // Topics are created in this order, so the newest-first lists put 'Another general boat'
        // at the top.
        Forum.topic("General chat about boats", 1);
        Forum.topic("A tip about trains", 2);
        Forum.topic("Another general boat", 1);
    }

    @After
    public void tearDown() {
        Community.close();
    }

    /** Taps the topic tab; once the list shows, the category picker comes up and General is chosen. */
    static void openGeneral() throws Exception {
        ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // Tab index 1 is the topic tab; all three titles must show before the picker is handled.
        Community.await("all topics", () -> Forum.rows(R.id.topicList)
                .equals("Another general boat|A tip about trains|General chat about boats|"));
        assertTrue(Community.screen().contains("Another general boat"));
        // Runs 300 ms of queued main-looper work so the category picker dialog is showing; item 0
        // is General, whose list holds only the two category 1 topics.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Community.idle();
        assertTrue(Community.top() instanceof CategoryTopicListPage);
        Community.await("the General topics", () -> Forum.rows(R.id.topicList)
                .equals("Another general boat|General chat about boats|"));
        // The action bar reads Back, the category name, then Post; the right action button opens
        // PublishTopicPage in the publish test.
        assertTrue(Community.screen().startsWith("Back\nGeneral\nPost\n"));
    }

    @Test
    public void browsesACategoryAndSearchesIt() throws Exception {
        openGeneral();
        // Searching with the box still empty only shows a toast.
        Community.click(R.id.searchButton);
        assertEquals("Please enter a keyword", Community.toast());
        Community.type(R.id.searchInput, "zzz");
        Community.click(R.id.searchButton);
        // 'zzz' matches no General title, so the list empties and a 'No results' toast follows.
        Community.await("no match", () -> Forum.rows(R.id.topicList).isEmpty());
        assertEquals("No results", Community.toast());
        Community.type(R.id.searchInput, "chat");
        Community.click(R.id.searchButton);
        Community.await("one match", () -> Forum.rows(R.id.topicList).equals("General chat about boats|"));
        // Emptying the box shows the category's list again.
        Community.type(R.id.searchInput, "");
        // Clearing the box needs no button tap; idling the looper is enough for the full category
        // list to return.
        Community.idle();
        assertEquals("Another general boat|General chat about boats|", Forum.rows(R.id.topicList));
    }

    @Test
    public void publishesATopicInTheCategory() throws Exception {
        openGeneral();
        Community.click(R.id.action_bar_right);
        assertTrue(Community.top() instanceof PublishTopicPage);
        // Whitespace-only text is refused just like an empty field.
        Community.type(R.id.topic_input, "   ");
        Community.click(R.id.action_bar_right);
        assertEquals("Please enter some text", Community.toast());
        Community.type(R.id.topic_input, "Bob's new topic");
        Community.click(R.id.action_bar_right);

        assertTrue(Community.top() instanceof CategoryTopicListPage);
        Community.await("the new topic in the list", () -> Forum.rows(R.id.topicList)
                .equals("Bob's new topic|Another general boat|General chat about boats|"));
        // Asks the server directly for category 1's list, so the check does not depend on the
        // page; its first item is the newest topic.
        ContactsResponse general = (ContactsResponse) Forum.call(l -> ForumApi.getTopicList(1, 0, 15, 0, l));
        assertEquals("Bob's new topic", ((FeedModel) ((ItemWrapper) general.getList().get(0)).content).content);
    }

    @Test
    public void theTopicListShowsAfterACategoryPage() throws Exception {
        openGeneral();
        Community.click(R.id.action_bar_left);
        assertTrue(Community.top() instanceof TopicMainPage);
        // The category page's rows are released; the topic list's rows still bind as it scrolls.
        ListView list = (ListView) Community.find(R.id.topicList);
        // Scrolling to the last row makes rows beyond the first screen bind; the oldest topic's
        // likes and replies line proves it.
        list.setSelection(list.getCount() - 1);
        Community.idle();
        assertTrue(Community.screen().contains("General chat about boats\n0 likes, 0 replies"));
    }

    @Test
    public void clearingASearchAfterTheSecondPageShowsTheListFromItsStart() throws Exception {
        // Fourteen more category 1 topics make seventeen in all, so the all-topics list takes two
        // pages: 15 rows, then 17 after scrolling to the end.
        for (int i = 1; i <= 14; i++) {
            Forum.topic("Boat topic " + i, 1);
        }
        ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // split drops the empty piece after the trailing '|', so length is the row count: 'a|b|'
        // splits into 2.
        Community.await("the first page", () -> Forum.rows(R.id.topicList).split("\\|").length == 15);
        ListView list = (ListView) Community.find(R.id.topicList);
        list.setSelection(list.getCount() - 1);
        Community.await("the second page", () -> Forum.rows(R.id.topicList).split("\\|").length == 17);
        Community.type(R.id.searchInput, "chat");
        Community.click(R.id.searchButton);
        Community.await("one match", () -> Forum.rows(R.id.topicList).equals("General chat about boats|"));
        Community.type(R.id.searchInput, "");
        Community.idle();
        // After the search is cleared the list is the first page again: 15 rows headed by the
        // newest topic, not the 17 loaded before.
        assertEquals(15, Forum.rows(R.id.topicList).split("\\|").length);
        assertTrue(Forum.rows(R.id.topicList).startsWith("Boat topic 14|"));
    }
}
