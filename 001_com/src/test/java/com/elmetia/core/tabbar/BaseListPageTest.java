/*
 * Drives the topic tab's ListView against the test server. post creates topics one at a time; the
 * test opens tab 1 and waits for the adapter to hold 15 rows. Scrolling to the last row with
 * setSelection and letting a frame pass brings the next load, up to 20, after which no footer may
 * remain. A new topic and two downward drags on the list's parent then reload from the first page,
 * bringing the adapter back to 15. frame advances the main looper's clock and idles the community,
 * and drag feeds a fixed sequence of touch events.
 */
package com.elmetia.core.tabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmetia.Community;
import com.elmetia.core.CardAdapter;
import com.elmetia.d.api.ForumApi;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A list page (the topic tab's list) fills its ListView through CardAdapter with the first page
 * and loads the next page when it is scrolled to its end; a pull loads it again from the first page.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListPageTest {

    @Before
    public void setUp() throws Exception {
        Community.open();
    }

    @After
    public void tearDown() {
        Community.close();
    }

    /** Lets a frame pass, so the window lays the list out. */
    private static void frame() {
        // idleFor moves the main looper's fake clock 20 ms and runs what falls due by then, such
        // as layout; Community.idle follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Community.idle();
    }

    private static void post(int from, final int to) throws Exception {
        // Held in an array so the anonymous listener can change it; it starts one below from and
        // reaches to only when every create from..to succeeded. For post(21, 21) it starts at 20
        // and must reach 21.
        final int[] created = { from - 1 };
        for (int i = from; i <= to; i++) {
            ForumApi.createTopic("topic " + i, 1, null, new KTNetRequestListener() {
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                    // A failed create adds nothing, so the wait below never sees the target count.
                    created[0] += success ? 1 : 0;
                }
            });
            // Pending work runs after each request, before the next one is sent.
            Community.idle();
        }
        Community.await(to + " topics", new Callable<Boolean>() {
            public Boolean call() {
                return created[0] == to;
            }
        });
    }

    /** A finger drags down the view from its top. */
    private static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        // Y positions at x 100: down near the top, two moves downward to 300, and the up where the
        // last move ended.
        float[] ys = { 10, 60, 300, 300 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            // Each event shares the down time t and steps its event time by 100 ms, as obtain
            // takes downTime then eventTime.
            MotionEvent e = MotionEvent.obtain(t, t + i * 100, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Dispatch is synchronous, so the event can go back to the pool right after.
            e.recycle();
        }
    }

    @Test
    public void listFillsThroughCardsLoadsMoreOnScrollAndReloadsOnPull() throws Exception {
        Community.register("lister", "secret1");
        post(1, 20);

        ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        final ListView list = (ListView) Community.cell.findViewById(ResourceIds.IdRes.topicList);
        Community.await("the first page", new Callable<Boolean>() {
            public Boolean call() {
                // from(list) is checked for null first, as no adapter may be attached yet; 15 rows
                // are expected after the first load.
                return CardAdapter.from(list) != null && CardAdapter.from(list).getCount() == 15;
            }
        });
        frame();
        String screen = Community.screen();
        // topic 20 must be on screen, while topic 1 must not; the newline keeps topics 10 to 19
        // from matching "topic 1".
        assertTrue(screen, screen.contains("topic 20"));
        assertFalse(screen, screen.contains("topic 1\n"));

        // Selecting the last row scrolls the list to its end, which is what brings the next page
        // here.
        list.setSelection(list.getCount() - 1);
        frame();
        Community.await("the next page", new Callable<Boolean>() {
            public Boolean call() {
                // 20 is every topic posted: the first 15 plus 5 more.
                return CardAdapter.from(list).getCount() == 20;
            }
        });
        // Scrolls to the new end so topic 1 is laid out for screen() to read.
        list.setSelection(list.getCount() - 1);
        frame();
        screen = Community.screen();
        assertTrue(screen, screen.contains("topic 1\n"));
        assertEquals(20, CardAdapter.from(list).getCount());
        // With all 20 loaded, no loading footer may stay attached.
        assertEquals("the loading footer is gone", 0, list.getFooterViewsCount());

        // A pull at the top loads the list again from the first page.
        post(21, 21);
        // Back at the top, so a downward drag on the parent acts as a pull.
        list.setSelection(0);
        frame();
        drag((View) list.getParent());
        assertEquals("the first drag only scrolls the list to its top", 20, CardAdapter.from(list).getCount());
        drag((View) list.getParent());
        Community.await("the first page again", new Callable<Boolean>() {
            public Boolean call() {
                // The reload replaces the 20 rows with a first page of 15, now holding the new
                // topic 21.
                return CardAdapter.from(list).getCount() == 15;
            }
        });
        frame();
        assertTrue(Community.screen().contains("topic 21"));
    }
}
