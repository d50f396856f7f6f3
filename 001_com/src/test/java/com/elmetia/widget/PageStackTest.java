package com.elmetia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.tabbar.NoticeView;
import com.elmetia.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pages opened on a PageView show their layout; the action bar's back button reaches the page and
 * pops it, and the page below shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStackTest {

    @Test
    public void openShowsPageAndBackPopsToThePageBelow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        PageView stack = new PageView(activity);
        activity.setContentView(stack.getView());

        NoticeView first = new NoticeView(activity, "first message", "First");
        NoticeView second = new NoticeView(activity, "second message", "Second");
        stack.open(activity, first, null, null);
        stack.open(activity, second, null, null);

        assertEquals(2, stack.getPageCount());
        assertSame(second, stack.getCurrentPage());
        assertTrue(first.isSuspended());
        assertEquals(View.GONE, first.getRootView().getVisibility());
        View shown = second.getRootView();
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("second message",
                ((TextView) shown.findViewById(ResourceIds.IdRes.notice_message)).getText().toString());
        // Opening a page that is already stacked changes nothing.
        stack.push(activity, first);
        assertSame(second, stack.getCurrentPage());

        assertTrue(shown.findViewById(ResourceIds.IdRes.action_bar_left).performClick());

        assertTrue(second.isDestroyed());
        assertEquals(1, stack.getPageCount());
        assertSame(first, stack.getCurrentPage());
        assertFalse(first.isSuspended());
        assertFalse(first.isDestroyed());
        assertEquals(View.VISIBLE, first.getRootView().getVisibility());
        assertEquals(1, ((android.view.ViewGroup) stack.getView()).getChildCount());

        stack.destroy(activity);
        assertTrue(first.isDestroyed());
        assertEquals(0, stack.getPageCount());
    }
}
