/*
 * Binds community list rows under Robolectric through a CardAdapter over a fresh ListView, then
 * reads the bound views back by id. Each test builds its rows with show, which replaces the
 * adapter. It fetches a row with row, passing null for a fresh view or an earlier row to take the
 * recycled path. feed and urls build the data from JSON and plain strings, and shown counts the
 * visible children of a thumbnail container. setUp opens the Community environment before the
 * ListView is made from its cell, and tearDown closes it after each test.
 */
package com.elmetia.cards;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.Community;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.model.CrossPromotionModel;
import com.elmetia.model.FeedModel;
import com.elmetia.model.RequestUser;
import com.elmetia.model.ThreadModel;
import com.elmetia.model.TopicData;
import com.elmetia.model.UserModel;
import com.elmetia.res.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows of the community lists bound as their list binds them, also into a recycled row: feed,
 * friend request, promotion and thread rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Parent for every getView call; created anew in setUp because its context is the open cell.
     */
    private ListView list;
    /**
     * Replaced by each show call, so rows fetched after a second show come from the new items.
     */
    private CardAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Must run before the ListView is built, since Community.cell is its context.
        Community.open();
        list = new ListView(Community.cell);
    }

    @After
    public void tearDown() {
        Community.close();
    }

    private void show(ListItem... items) {
        // Wraps the items in a resizable ArrayList; Arrays.asList alone gives a fixed-size list.
        adapter = new CardAdapter(Community.cell, list, new ArrayList<ListItem>(Arrays.asList(items)));
    }

    private View row(int position, View recycled) {
        // Following the Adapter contract, a non-null recycled view is a row to rebind rather than
        // a new one to inflate.
        return adapter.getView(position, recycled, list);
    }

    private static int shown(View row, int containerId) {
        ViewGroup container = (ViewGroup) row.findViewById(containerId);
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only VISIBLE children count, so INVISIBLE and GONE slots are left out; six urls with
            // five showing gives 5.
            count += container.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    private static String text(View row, int id) {
        // The cast assumes the id names a TextView in this row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TopicData feed(String content) throws Exception {
        TopicData data = new TopicData();
        // The JSON carries no like or reply counts, which the first test expects to bind as "0
        // likes, 0 replies".
        data.fromJSON(new JSONObject().put("type", "topic").put("time", 1700000000)
                .put("user", new JSONObject().put("user_id", "1").put("nickname", "bob"))
                .put("topic", new JSONObject().put("topic_id", 1).put("content", content)), null);
        return data;
    }

    private static ArrayList<String> urls(int count) {
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Distinct loopback urls per index, so count 6 yields 0.jpg through 5.jpg.
            urls.add("http://127.0.0.1/" + i + ".jpg");
        }
        return urls;
    }

    @Test
    public void aReleasedFeedRowLeavesTheOtherRowsBinding() throws Exception {
        show(new FeedItem(null, feed("First")), new FeedItem(null, feed("Second")));
        // After the first item is removed, position 0 holds the second feed, so binding it must
        // show Second and its zero counts.
        adapter.removeAt(0);
        View row = row(0, null);
        assertEquals("Second", text(row, R.id.feedContent));
        assertEquals("0 likes, 0 replies", text(row, R.id.feedCount));
    }

    @Test
    public void rowsWithMoreThanFiveImagesShowFive() throws Exception {
        CrossPromotionModel promotion = new CrossPromotionModel();
        promotion.thumbnails = urls(6);
        ThreadModel thread = new ThreadModel();
        thread.fromJSON(new JSONObject().put("topic_id", 1).put("content", "Six pictures"), null);
        // Six urls, one more than the five the test expects to see, set on the inner thread object
        // after parsing.
        thread.thread.thumbnails = urls(6);
        // The promotion is position 0 and the thread position 1, matching row(0) and row(1) below.
        show(new CrossPromotionCell(promotion, null, 0), new ThreadCell(thread, null, 0, false));
        assertEquals(5, shown(row(0, null), R.id.promotionThumbContainer));
        assertEquals(5, shown(row(1, null), R.id.threadThumbContainer));
    }

    @Test
    public void aRequestWithoutUserAndAFeaturedThreadInARecycledRow() throws Exception {
        show(new ProfileItem(new RequestUser(), null));
        // A RequestUser with no fields set still binds, with an empty name.
        assertEquals("", text(row(0, null), R.id.profileName));

        ThreadModel plain = new ThreadModel();
        plain.fromJSON(new JSONObject().put("topic_id", 1).put("content", "Plain"), null);
        ThreadModel featured = new ThreadModel();
        // Only this thread has topped set to 1; the plain one has no topped key.
        featured.fromJSON(new JSONObject().put("topic_id", 2).put("content", "Featured one").put("topped", 1), null);
        show(new ThreadCell(plain, null, 0, false), new ThreadCell(featured, null, 0, false));
        // Row 0, the plain thread, is bound first and handed back as the recycled view for row 1.
        // The featured binding must therefore set its own title and make the label visible over
        // what the plain row left.
        View row = row(1, row(0, null));
        assertEquals("Featured one", text(row, R.id.threadTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.threadLabel).getVisibility());
    }
}
