/*
 * Opens the community window for each test, keeping the returned Cell, and checks it through the
 * tab bar's four children. tab clicks a tab and idles, back sends a down and up back-key pair to
 * the Cell, and assertShows checks the top page's class and that its root is shown. The tests
 * cover tab switching and closing, a badge driven by a core feature flag, and the two-press exit
 * at the root with its three-second window. They also cover logout when the server loses its
 * sessions, logging in from the profile tab, and a landscape touch on the profile's settings icon.
 */
package com.elmetia.core.tabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmetia.Community;
import com.elmetia.addfriends.FriendsTabPage;
import com.elmetia.addfriends.LoginGuidePage;
import com.elmetia.core.CommunityWindow;
import com.elmetia.core.CoreFeatures;
import com.elmetia.hotpage.HotPage;
import com.elmetia.login.LoginSession;
import com.elmetia.messagebox.page.MessageBoxPage;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds;
import com.elmetia.topic.TopicMainPage;
import com.elmetia.ui.settings.AccountSettingsPage;
import com.elmetia.ui.settings.UserProfilePage;
import com.elmetia.widget.Page;
import com.zwmobi.mmd.Cell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The community window as the game opens it: its tabs, back at the root page and the token-expired
 * event.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPanelTest {
    /**
     * Returned by Community.open and used for view lookup, key events and string resources.
     */
    private Cell cell;

    @Before
    public void setUp() throws Exception {
        cell = Community.open();
    }

    @After
    public void tearDown() {
        Community.close();
    }

    private ViewGroup tabBar() {
        return (ViewGroup) cell.findViewById(R.id.tab_bar);
    }

    private ImageView profileIcon() {
        // Each tab is a ViewGroup whose child 0 is its icon and child 1 its badge, as badge reads;
        // tab 3 is the profile tab.
        return (ImageView) ((ViewGroup) tabBar().getChildAt(3)).getChildAt(0);
    }

    private void awaitAvatar() throws Exception {
        Community.await("the avatar on the profile tab", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the icon no longer comes from the default profile mipmap, so some
                // other image has been set.
                return shadowOf(profileIcon().getDrawable()).getCreatedFromResId() != R.mipmap.kt_quickbar_profile_normal;
            }
        });
    }

    private void tab(int index) {
        tabBar().getChildAt(index).performClick();
        Community.idle();
    }

    /** The device's back key, as it reaches the window. */
    private void back() {
        // A down and an up are both sent, as one key press delivers them.
        cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Community.idle();
    }

    private static void assertShows(Class<? extends Page> page) {
        assertEquals(page, Community.top().getClass());
        // The class alone is not enough; the page's root must also be on screen.
        assertTrue(Community.top().getRootView().isShown());
    }

    @Test
    public void openSwitchTabsAndClose() {
        // Four tabs, which the switches below show as hot (0), topic (1), friends (2) and profile
        // (3).
        assertEquals(4, tabBar().getChildCount());
        assertEquals(R.mipmap.kt_quickbar_profile_normal, shadowOf(profileIcon().getDrawable()).getCreatedFromResId());
        assertShows(HotPage.class);
        assertTrue(Community.screen().contains("Hot games"));
        tab(1);
        assertShows(TopicMainPage.class);
        assertTrue(Community.screen().contains("Choose a category"));
        tab(2);
        assertShows(FriendsTabPage.class);
        assertTrue(Community.screen().contains("Recommended"));
        tab(3);
        // With no one logged in, the profile tab shows LoginGuidePage and takes the selection from
        // tab 2.
        assertShows(LoginGuidePage.class);
        assertTrue(tabBar().getChildAt(3).isSelected());
        assertFalse(tabBar().getChildAt(2).isSelected());
        tab(0);
        assertShows(HotPage.class);
        // Closing removes the tab bar from the cell and leaves the window hidden.
        cell.findViewById(R.id.close).performClick();
        Community.idle();
        assertNull(cell.findViewById(R.id.tab_bar));
        assertFalse(Community.screen().contains("Hot games"));
        assertFalse(CommunityWindow.current().isShowing());
    }

    @Test
    public void theTopicBadgeShowsOnTheTopicTab() throws Exception {
        Community.register("badgeuser", "secret1");
        // With a user registered, setting core flag 2 must show the badge on the topic tab only,
        // leaving the profile badge GONE.
        CoreFeatures.setFlag(2, true);
        Community.idle();
        assertEquals(View.VISIBLE, badge(1).getVisibility());
        assertEquals(View.GONE, badge(3).getVisibility());
    }

    private View badge(int tab) {
        return ((ViewGroup) tabBar().getChildAt(tab)).getChildAt(1);
    }

    @Test
    public void backAtRootNeedsASecondPressWithinThreeSeconds() throws Exception {
        // An inner page is opened first, so the first back pops it instead of reaching the exit
        // logic.
        Community.click(ResourceIds.IdRes.message_button);
        assertShows(MessageBoxPage.class);
        back();
        assertShows(HotPage.class);
        assertNull("an inner page goes back without the hint", Community.toast());
        back();
        // The first back at the root only shows the exit hint toast; the window stays.
        assertEquals(cell.getString(R.string.exit_hint), Community.toast());
        assertTrue(tabBar().isShown());
        // The panel times presses by the wall clock, which the looper's fake time does not move.
        Thread.sleep(3100);
        // More than 3 s after the hint, this press counts as a first press again.
        back();
        assertTrue("a press after 3 s only warns again", tabBar().isShown());
        // This press comes within 3 s of the last one, so the window closes.
        back();
        assertNull(cell.findViewById(R.id.tab_bar));
        assertFalse(CommunityWindow.current().isShowing());
    }

    @Test
    public void anExpiredTokenLogsOutAndShowsTheProfileTab() throws Exception {
        Community.register("tokenuser", "secret1");
        // The server comes back without its sessions, and the game comes back to the front.
        Community.server.stop();
        Community.serve();
        // After the resume and idle, the expired token must have been handled: a toast, logout,
        // and the profile tab selected with its login guide.
        Community.game.pause().resume();
        Community.idle();
        assertEquals(cell.getString(R.string.token_expired), Community.toast());
        assertFalse(LoginSession.isLoggedIn());
        assertShows(LoginGuidePage.class);
        assertTrue(tabBar().getChildAt(3).isSelected());
    }

    @Test
    public void loggingInFromTheProfileTabShowsTheOwnProfile() throws Exception {
        Community.register("tabuser", "secret1");
        // Logged out, so tab 3 shows the login guide with its Log in views.
        LoginSession.logout();
        tab(3);
        ArrayList<View> login = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains "Log in", ignoring case; the last
        // one found is clicked.
        Community.top().getRootView().findViewsWithText(login, "Log in", View.FIND_VIEWS_WITH_TEXT);
        login.get(login.size() - 1).performClick();
        Community.idle();
        Community.click(ResourceIds.IdRes.login_button);
        Community.type(ResourceIds.IdRes.loginAccountInput, "tabuser");
        Community.type(ResourceIds.IdRes.loginPasswordInput, "secret1");
        Community.click(ResourceIds.IdRes.loginButton);
        // Login completes asynchronously, so the profile page is awaited before it is asserted.
        Community.await("the own profile", new Callable<Boolean>() {
            public Boolean call() {
                return Community.top() instanceof UserProfilePage;
            }
        });
        assertShows(UserProfilePage.class);
        assertTrue(Community.screen().contains("tabuser"));
        // The avatar arrives after the page shows, so it is awaited separately.
        awaitAvatar();
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void aFingerOnTheOwnProfileSettingsIconOpensAccountSettings() throws Exception {
        Community.register("touchuser", "secret1");
        ElmeTia.dismiss();
        // The window is shown afresh on the same cell before the profile tab is opened.
        ElmeTia.show(cell);
        tab(3);
        assertShows(UserProfilePage.class);
        View settings = Community.find(R.id.action_bar_right);
        int[] at = new int[2];
        settings.getLocationInWindow(at);
        // Centre of the settings icon in window coordinates.
        float x = at[0] + settings.getWidth() / 2f, y = at[1] + settings.getHeight() / 2f;
        View decor = cell.getWindow().getDecorView();
        // The tap goes through the decor view, so it must be hit-tested down to the icon as a
        // finger's would, rather than calling performClick. A down and an up at the same point, 10
        // ms apart.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Community.idle();
        assertShows(AccountSettingsPage.class);
        // The window must still be showing after the settings page opens.
        assertTrue(CommunityWindow.current().isShowing());
    }
}
