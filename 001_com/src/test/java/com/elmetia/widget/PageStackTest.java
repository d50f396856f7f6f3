package com.elmetia.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elmetia.Community;
import com.elmetia.core.tabbar.NoticeView;
import com.elmetia.res.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page opened on the community's page stack shows its layout over the page below; the action
 * bar's back button reaches the page and pops it, and the page below shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStackTest {

    @Before
    public void setUp() throws Exception {
        Community.open();
    }

    @After
    public void tearDown() {
        Community.close();
    }

    @Test
    public void openShowsPageAndBackPopsToThePageBelow() {
        // This is the page that was on top before the new page opens.
        Page below = Community.top();
        NoticeView notice = Community.show(new NoticeView(Community.cell, "second message", "Second"));

        assertSame(notice, Community.top());
        // Opening a page suspends the page below and hides its views.
        assertTrue(below.isSuspended());
        assertFalse(below.getRootView().isShown());
        String screen = Community.screen();
        assertTrue(screen, screen.contains("Second\n") && screen.contains("second message"));

        // The back button belongs to the opened page's action bar, so it pops that page.
        Community.click(ResourceIds.IdRes.action_bar_left);

        // A popped page is destroyed. The page below resumes and is shown again.
        assertTrue(notice.isDestroyed());
        assertSame(below, Community.top());
        assertFalse(below.isSuspended());
        assertTrue(below.getRootView().isShown());
        assertFalse(Community.screen().contains("second message"));
    }
}
