/*
 * Drives a HorizontalListView with touch events under Robolectric and checks that a tap reaches
 * the item click listener with the right position, both before and after a drag has scrolled the
 * list. layout gives the list a fixed size, so each item's place on screen follows from its 100 px
 * width. touch sends each event straight to the list. All events of one gesture share one down
 * time, and the gestures are spaced apart in time.
 */
package com.elmetia.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tap on a horizontal list item (the hot page's strips) reaches the item click listener, also
 * after scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a single-pointer event with meta state 0. down is the gesture's start time and stays
     * the same for its DOWN, MOVE and UP. The event is recycled after dispatch because obtain
     * hands out pooled events.
     */
    private static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * EXACTLY specs force the list to w by h whatever its own wishes. With 100 px items in a 250
     * px list, items 0, 1 and 2 cover x 0–100, 100–200 and 200–250.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void horizontalListItemClickAfterScroll() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            names.add("item " + i);
        }
        HorizontalListView list = new HorizontalListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView == null ? new TextView(getContext()) : (TextView) convertView;
                // The fixed 100 px width is what all the x coordinates below are worked out from.
                tv.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(getItem(position));
                return tv;
            }
        });
        // A one-element array lets the anonymous listener write back its result; -1 means no click
        // has arrived yet.
        final int[] clicked = { -1 };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
                assertEquals("item " + position, ((TextView) view).getText().toString());
            }
        });
        layout(list, 250, 50);

        long t = SystemClock.uptimeMillis();
        // x = 150 lies inside item 1 (100–200), so the tap must report position 1.
        touch(list, t, t, MotionEvent.ACTION_DOWN, 150, 20);
        touch(list, t, t + 50, MotionEvent.ACTION_UP, 150, 20);
        assertEquals(1, clicked[0]);

        // Drag 200 px to the left slowly, then rest, so no fling follows.
        t += 1000;
        // This gesture moves from x 240 to x 40, a 200 px drag, which is two item widths.
        touch(list, t, t, MotionEvent.ACTION_DOWN, 240, 20);
        touch(list, t, t + 400, MotionEvent.ACTION_MOVE, 140, 20);
        touch(list, t, t + 800, MotionEvent.ACTION_MOVE, 40, 20);
        touch(list, t, t + 1200, MotionEvent.ACTION_MOVE, 40, 20);
        touch(list, t, t + 1210, MotionEvent.ACTION_UP, 40, 20);
        // Scrolling 200 px over 100 px items brings item 2 to the left edge.
        assertEquals(2, list.getFirstVisiblePosition());

        t += 2000;
        // After the scroll, x = 50 lies in the first visible item. The tap must therefore be
        // mapped through the scroll offset to position 2, not position 0.
        touch(list, t, t, MotionEvent.ACTION_DOWN, 50, 20);
        touch(list, t, t + 50, MotionEvent.ACTION_UP, 50, 20);
        assertEquals(2, clicked[0]);
    }
}
