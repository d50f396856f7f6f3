/*
 * Checks how EventBus delivers events to pages held in a PageView stack. RecordingPage is a
 * BaseItemView that registers for one event name when it is built and logs each event it gets as
 * name:value, together with the delivering thread. One test posts from a background thread, opens
 * a second page over the first and posts again, pops that page and posts once more. After each
 * step it asserts which page has received what and in what order.
 */
package com.kryptanium.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elmetia.core.AppContext;
import com.elmetia.page.BaseItemView;
import com.elmetia.widget.PageView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Events reach a shown page at once and on the main thread, a covered page when it shows again,
 * and a destroyed page never.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * getLayoutId returns 0, and createContentViewWithoutLayout supplies a bare FrameLayout, so
     * the page builds without any layout resource.
     */
    static class RecordingPage extends BaseItemView {
        final ArrayList<String> received = new ArrayList<String>();
        final ArrayList<Thread> threads = new ArrayList<Thread>();

        RecordingPage(Context context) {
            super(context);
            // Registering in the constructor means the page listens from the moment it is created,
            // before it is opened on the stack.
            EventBus.register(this, "test.changed");
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View createContentViewWithoutLayout(Context context) {
            return new FrameLayout(context);
        }

        @Override
        protected void onDataUpdated(Event event) {
            received.add(event.name + ":" + event.value);
            threads.add(Thread.currentThread());
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Every event uses the same name, so any registered page may receive it; only the value tells
     * the recorded entries apart.
     */
    private static void post(int value) {
        Event e = new Event("test.changed");
        e.value = value;
        EventBus.post(e);
    }

    @Test
    public void eventsReachShownPagesAndQueueForCoveredOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        PageView stack = new PageView(activity);
        RecordingPage below = new RecordingPage(activity);
        stack.open(activity, below, null, null);

        Thread poster = new Thread() {
            @Override
            public void run() {
                post(1);
            }
        };
        poster.start();
        // join makes sure post has returned before the check, so an empty list shows that delivery
        // was queued for the main looper and did not run on the posting thread.
        poster.join();
        assertEquals(0, below.received.size());
        // Running the main looper's queued work delivers event 1; the recorded thread must then be
        // the main thread.
        ShadowLooper.idleMainLooper();
        assertEquals("[test.changed:1]", below.received.toString());
        assertSame(Looper.getMainLooper().getThread(), below.threads.get(0));

        RecordingPage top = new RecordingPage(activity);
        stack.open(activity, top, null, null);
        // Posted on the main thread while top covers below: top records event 2 at once, and
        // below's count stays at 1.
        post(2);
        assertEquals("[test.changed:2]", top.received.toString());
        assertEquals(1, below.received.size());

        // Popping shows below again, and it then receives the held event 2 after event 1. The same
        // pop destroys top.
        stack.pop(activity, null, null);
        assertEquals("[test.changed:1, test.changed:2]", below.received.toString());
        assertTrue(top.isDestroyed());
        // Event 3 reaches below, bringing its count to 3, while the destroyed top stays at one
        // entry.
        post(3);
        assertEquals(1, top.received.size());
        assertEquals(3, below.received.size());
    }
}
