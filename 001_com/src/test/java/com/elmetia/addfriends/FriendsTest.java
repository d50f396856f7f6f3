/*
 * Exercises the friend features from the friends tab and the pages it opens, under Robolectric.
 * Static helpers prepare the data through the API: players registers accounts, login switches the
 * session, and requestFrom and befriend create requests and friendships. All of these go through
 * call, which turns any listener-based request into a blocking call that asserts success. UI
 * checks poll rather than assert once: shows, until and rowsAre run settle up to 100 times and
 * then assert with a dump of the screen. Tests share static state in LoginSession, RecommendState,
 * CoreSettings, PhoneBook's latches and Tools' last click time, which setUp and the tests' finally
 * blocks reset.
 */
package com.elmetia.addfriends;

import static com.elmetia.Community.await;
import static com.elmetia.Community.click;
import static com.elmetia.Community.idle;
import static com.elmetia.Community.register;
import static com.elmetia.Community.screen;
import static com.elmetia.Community.toast;
import static com.elmetia.Community.top;
import static com.elmetia.Community.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.Community;
import com.elmetia.account.api.AccountApi;
import com.elmetia.account.ui.LoginMethodPage;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.CoreFeatures;
import com.elmetia.core.CoreSettings;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.d.api.ForumApi;
import com.elmetia.friend.RecommendState;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactEntry;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FriendStatusResponse;
import com.elmetia.model.RequestUser;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.res.R;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.Tools;
import com.elmetia.topic.TopicDetailsPage;
import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.plugin.sns.standin.StandInSnsPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The friend jobs from the community window's friends tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * Lets call drive any request method that takes a KTNetRequestListener. The int the methods
     * return is passed through but never read.
     */
    interface Api {
        int send(KTNetRequestListener listener);
    }

    @Before
    public void setUp() throws Exception {
        // With needsInit true, the friends tab opens on the recommendation page. Tests that want
        // the friend list set it back to false.
        Community.open();
        // First run of the friend pages; no click yet.
        RecommendState.setNeedsInit(true);
        // lastClickTime is a private static field of Tools, so it is zeroed through reflection.
        Field lastClick = Tools.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        Community.close();
    }

    /** Runs one API call of the program and returns its result. */
    static Object call(Api api) throws Exception {
        // Slot 0 holds the ok flag and stays null until the listener runs, which is what the wait
        // polls. Slot 1 holds the result and slot 2 the error.
        final Object[] out = new Object[3];
        api.send(new KTNetRequestListener() {
            public void onNetRequestComplete(KTNetRequest r, boolean ok, Object result, Object error) {
                out[0] = ok;
                out[1] = result;
                out[2] = error;
            }
        });
        await("request", new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        });
        // The failure message carries the KTError description when the error is one, and is empty
        // otherwise.
        assertTrue("request failed: " + (out[2] instanceof KTError ? ((KTError) out[2]).description : ""), (Boolean) out[0]);
        return out[1];
    }

    /**
     * Logs in with the fixed password "secret1" that players registers with. A login that fails
     * leaves done[0] false, and the wait does not end.
     */
    static void login(String account) throws Exception {
        LoginSession.logout();
        final boolean[] done = new boolean[1];
        LoginSession.login(account, "secret1", new KTAccountManager.KTLoginListener() {
            public void onLoginResult(boolean ok, KTUser user, KTError error) {
                done[0] = ok;
            }
        });
        await("login " + account, new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Registers the players; the last one stays logged in. Returns their ids. */
    static String[] players(String... names) throws Exception {
        // Each registration starts from a logged-out session. Register leaves the new player
        // logged in, so after the loop the last name is the session user, and ids follow the order
        // of names.
        String[] ids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            LoginSession.logout();
            ids[i] = register(names[i], "secret1").getUserId();
        }
        return ids;
    }

    /** The player asks the logged-in player for friendship, who is then logged in again. */
    static void requestFrom(String from, final String toId, String back) throws Exception {
        // Sends the request as from, then logs back in as back, so the receiver is the session
        // user afterwards.
        login(from);
        call(new Api() {
            public int send(KTNetRequestListener l) {
                return ContactApi.requestFriendship(toId, l);
            }
        });
        login(back);
    }

    /** The two players become friends: from asks, to accepts; to stays logged in. */
    static void befriend(String from, String toId, String to) throws Exception {
        requestFrom(from, toId, to);
        // Takes the first entry of page 0 (size 20) of the receiver's requests as the request to
        // accept. This only picks the right request when from's request comes first in that list.
        final String requestId = ((RequestUser) ((ContactsResponse) call(new Api() {
            public int send(KTNetRequestListener l) {
                return ContactApi.getFriendRequests(0, 20, 0, l);
            }
        })).getList().get(0)).userId;
        call(new Api() {
            public int send(KTNetRequestListener l) {
                return ContactApi.acceptRequest(requestId, l);
            }
        });
    }

    static ArrayList<?> friends() throws Exception {
        return ((ContactsResponse) call(new Api() {
            public int send(KTNetRequestListener l) {
                return ContactApi.getFriends(l);
            }
        })).getList();
    }

    static int pendingRequests() throws Exception {
        return ((ContactsResponse) call(new Api() {
            public int send(KTNetRequestListener l) {
                return ContactApi.getFriendRequests(0, 20, 0, l);
            }
        })).getList().size();
    }

    static void friendsTab() {
        ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
        idle();
    }

    /** Clicks tab index of the friends tab's own bar (0 players, 1 friends). */
    static void innerTab(int index) {
        ((ViewGroup) top().getRootView().findViewById(R.id.tabbar_container)).getChildAt(index * 2).performClick();
        idle();
    }

    static void shows(final String text) throws Exception {
        // Each round runs settle, so up to 100 rounds of 50 ms main-looper time pass before the
        // screen is checked one last time.
        for (int i = 0; i < 100 && !screen().contains(text); i++) {
            settle();
        }
        assertTrue(top().getClass().getSimpleName() + " shows no " + text + ":\n" + screen(), screen().contains(text));
    }

    /** Idles and lets delayed messages of the pages run. */
    static void settle() {
        idle();
        // Advancing the main looper clock by 50 ms lets messages that pages posted with a delay
        // run, which idle alone does not.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            settle();
        }
        assertTrue(what + " on " + top().getClass().getSimpleName() + ":\n" + screen(), condition.call());
    }

    static void showsPage(final Class<?> page) throws Exception {
        until(page.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return top().getClass() == page;
            }
        });
    }

    /** A fresh view of row index of the list with this id, as its adapter binds it. */
    static View row(int listId, int index) {
        AdapterView<?> list = (AdapterView<?>) top().getRootView().findViewById(listId);
        // getView with no view to reuse binds a new row every call, so repeated polls see the
        // adapter's current data and clicks go to freshly bound listeners.
        return CardAdapter.from(list).getView(index, null, list);
    }

    static int rows(int listId) {
        CardAdapter adapter = CardAdapter.from((AdapterView<?>) top().getRootView().findViewById(listId));
        // Returns 0 while the list has no adapter, so rowsAre keeps polling instead of failing
        // early.
        return adapter == null ? 0 : adapter.getCount();
    }

    static void rowsAre(final int listId, final int count) throws Exception {
        until(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return rows(listId) == count;
            }
        });
    }

    static String text(int id) {
        return Community.cell.getString(id);
    }

    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the positive button of the latest dialog by the program's own id, then idles.
        dialog.findViewById(R.id.dialog_positive).performClick();
        idle();
    }

    @Test
    public void friendsTabShowsPlayersAndOpensProfile() throws Exception {
        players("bob", "ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        assertEquals(FriendsTabPage.class, top().getClass());
        shows("bob");
        GridView grid = (GridView) top().getRootView().findViewById(R.id.user_grid);
        // Both registered players appear in the player grid, and the community grid also holds two
        // entries.
        assertEquals(2, grid.getCount());
        assertEquals(2, ((GridView) top().getRootView().findViewById(R.id.community_grid)).getCount());
        row(R.id.user_grid, 0).performClick();
        shows("Player profile");
        assertTrue(screen().contains("Add friend"));
    }

    @Test
    public void friendsTabWithAddingAndCommunityOff() throws Exception {
        players("bob", "ann");
        RecommendState.setNeedsInit(false);
        // Both flags are static. The finally block restores them to true so later tests see the
        // defaults even if this one fails.
        CoreSettings.friendAddEnabled = false;
        CoreSettings.communityEnabled = false;
        try {
            friendsTab();
            shows("bob");
            // A new friend request and a like still arrive; the tab has no request tip nor popular grid.
            CoreFeatures.setFlag(4, true);
            EventBus.post(new Event("elmetia.notification.community.likedreply"));
            settle();
            assertEquals(FriendsTabPage.class, top().getClass());
            assertTrue(screen().contains("bob"));
        } finally {
            CoreSettings.friendAddEnabled = true;
            CoreSettings.communityEnabled = true;
        }
    }

    @Test
    public void backLeavesAProfileOpenedInTheFriendsTabFirst() throws Exception {
        players("bob", "ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        shows("bob");
        row(R.id.user_grid, 0).performClick();
        shows("Player profile");
        // The first back closes the profile without the exit hint toast. The second back, with no
        // profile left, shows the exit hint. Both times the tab with bob stays visible.
        for (int i = 0; i < 2; i++) {
            Community.cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Community.cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            assertEquals(i == 1, text(R.string.exit_hint).equals(toast()));
            assertFalse(screen().contains("Player profile"));
            assertTrue(screen().contains("bob"));
        }
    }

    @Test
    public void friendListWithLocalSearch() throws Exception {
        String[] id = players("bob", "carl", "ann");
        // ann ends with bob as a friend and carl's request pending, so the request count shows "1"
        // and the banner is shown.
        befriend("bob", id[2], "ann");
        requestFrom("carl", id[2], "ann");
        friendsTab();
        shows("bob");
        assertEquals("1", ((android.widget.TextView) Community.find(R.id.request_count)).getText().toString());
        assertTrue(Community.find(R.id.request_banner).isShown());
        // The friend search checks locally and answers at once: an empty keyword and "zz" each
        // give a toast, while "bo" leaves two rows, and row 1 opens a profile.
        click(R.id.search_button);
        assertEquals(text(R.string.search_keyword_empty), toast());
        type(R.id.search_input, "zz");
        click(R.id.search_button);
        assertEquals(text(R.string.search_no_result), toast());
        type(R.id.search_input, "bo");
        click(R.id.search_button);
        assertEquals(2, rows(R.id.friend_list));
        row(R.id.friend_list, 1).performClick();
        shows("Player profile");
    }

    @Test
    public void acceptDenyAndDenyAllRequests() throws Exception {
        String[] id = players("bob", "carl", "dave", "ann");
        requestFrom("bob", id[3], "ann");
        requestFrom("carl", id[3], "ann");
        requestFrom("dave", id[3], "ann");
        // Back in the game, the new requests turn on the friends tab's badge; the requests page
        // turns it off.
        // With new requests the friends tab opens on the friend list, not on recommendations.
        Community.game.pause().resume();
        idle();
        friendsTab();
        // The badge is the second child of the friends tab's view in the main tab bar.
        final View badge = ((ViewGroup) ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(2)).getChildAt(1);
        assertTrue(badge.isShown());
        showsPage(FriendsTabPage.class);
        shows("3");
        click(R.id.request_banner);
        shows(text(R.string.friend_requests_title));
        assertFalse(badge.isShown());
        rowsAre(R.id.requests_list, 3);
        // Accepting the first request removes its row and shows the accepted toast. Denying the
        // next one removes another, leaving one friend and one pending request on the server.
        row(R.id.requests_list, 0).findViewById(R.id.profileNormalAction).performClick();
        rowsAre(R.id.requests_list, 2);
        assertEquals(text(R.string.friend_request_accepted), toast());
        row(R.id.requests_list, 0).findViewById(R.id.profileDeleteAction).performClick();
        rowsAre(R.id.requests_list, 1);
        assertEquals(1, friends().size());
        assertEquals(1, pendingRequests());
        // The action bar's right button, once confirmed, denies all remaining requests. The page
        // then leaves, with the pending count at 0 and the friend count still 1.
        click(R.id.action_bar_right);
        confirmDialog();
        until("requests page left", new Callable<Boolean>() {
            public Boolean call() {
                return top().getRootView().findViewById(R.id.requests_list) == null;
            }
        });
        assertEquals(0, pendingRequests());
        assertEquals(1, friends().size());
    }

    @Test
    public void recommendedFriendsOnFirstRun() throws Exception {
        // needsInit stays true from setUp, so the tab opens on recommendations listing bob and
        // carl.
        final String[] id = players("bob", "carl", "ann");
        friendsTab();
        showsPage(RecommendFriendsPage.class);
        rowsAre(R.id.recommend_list, 2);
        // The send button stays disabled until a row is selected. Clicking row 0 selects it, and
        // only that player receives a request: bob gets one and carl none.
        assertFalse(Community.find(R.id.send_requests_button).isEnabled());
        row(R.id.recommend_list, 0).performClick();
        assertTrue(Community.find(R.id.send_requests_button).isEnabled());
        click(R.id.send_requests_button);
        showsPage(FriendsTabPage.class);
        // No friends and no requests yet: the list gives way to the add-friend page.
        until("add friend page", new Callable<Boolean>() {
            public Boolean call() {
                return top().getRootView().findViewById(R.id.add_friend_button) != null;
            }
        });
        login("bob");
        assertEquals(1, pendingRequests());
        login("carl");
        assertEquals(0, pendingRequests());
    }

    @Test
    public void addFriendsSearchAndInvite() throws Exception {
        players("bob", "carl", "ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        click(R.id.addFriend);
        showsPage(AddFriendsView.class);
        rowsAre(R.id.list_view, 2);
        click(R.id.search_button);
        assertEquals(text(R.string.keyword_empty), toast());
        type(R.id.search_input, "zz");
        click(R.id.search_button);
        // Unlike the empty keyword, the "zz" toast is awaited with until, since the add-friend
        // search answers only after a request.
        until("no results", new Callable<Boolean>() {
            public Boolean call() {
                return text(R.string.no_search_results).equals(toast());
            }
        });
        type(R.id.search_input, "bo");
        click(R.id.search_button);
        rowsAre(R.id.list_view, 1);
        // The row's check box selects bob, and send_button invites every selected row, so bob ends
        // with one pending request.
        row(R.id.list_view, 0).findViewById(R.id.row_check).performClick();
        click(R.id.send_button);
        until("invitations sent", new Callable<Boolean>() {
            public Boolean call() {
                return text(R.string.invitations_sent).equals(toast());
            }
        });
        login("bob");
        assertEquals(1, pendingRequests());
    }

    /** The phone's address book, as Android's contacts provider serves it. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /** When set, a read of the contacts waits for the gate and counts entered down first. */
        static CountDownLatch entered, gate;

        /**
         * While gate is set, each query first counts entered down and then blocks for up to 5
         * seconds. This lets a test act while a read of the contacts is still running.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (gate != null) {
                entered.countDown();
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Two fixed contacts. Only the first number is registered by friendsFromPhoneContacts,
            // so one row can send a request and the other falls back to SMS.
            MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });
            cursor.addRow(new Object[] { "1", "Bob Phone", "5550001111" });
            cursor.addRow(new Object[] { "2", "Carol", "5550002222" });
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void friendsFromPhoneContacts() throws Exception {
        // Registering the provider under ContactsContract.AUTHORITY sends the program's contact
        // queries to PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        ContactFriendsPage.needRefresh = true;
        // Gives Bob Phone's number a community account, using the code the server recorded for it.
        call(new Api() {
            public int send(KTNetRequestListener l) {
                return AccountApi.sendVerifyCode("1", "5550001111", 0, l);
            }
        });
        call(new Api() {
            public int send(KTNetRequestListener l) {
                return AccountApi.registerByPhone("1", "5550001111", "secret1", Community.server.smsCode("1", "5550001111"), l);
            }
        });
        players("ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        click(R.id.addFriend);
        showsPage(AddFriendsView.class);
        click(R.id.contact_friends_button);
        showsPage(ContactFriendsPage.class);
        // The page opens with a dialog, and the contacts are listed only after it is confirmed.
        confirmDialog();
        rowsAre(R.id.listView, 2);
        // The contact search answers locally: an empty keyword and "zz" each toast at once, and
        // clearing the input restores both rows.
        click(IdRes.searchButton);
        assertEquals(text(StringRes.queryEmptyError), toast());
        type(IdRes.searchInput, "zz");
        click(IdRes.searchButton);
        assertEquals(text(StringRes.noSearchResult), toast());
        type(IdRes.searchInput, "");
        rowsAre(R.id.listView, 2);
        View bob = row(R.id.listView, 0);
        assertEquals("Bob Phone", ((TextView) bob.findViewById(R.id.row_name)).getText().toString());
        // Bob Phone has an account, so his action sends a friend request and the button is then
        // disabled.
        bob.findViewById(R.id.row_action).performClick();
        until("request sent", new Callable<Boolean>() {
            public Boolean call() {
                return !row(R.id.listView, 0).findViewById(R.id.row_action).isEnabled();
            }
        });
        // Carol has no account, so her action starts an SMS to her number whose body contains
        // ann's name.
        row(R.id.listView, 1).findViewById(R.id.row_action).performClick();
        Intent sms = shadowOf(Community.cell).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550002222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("ann"));
        // Bob's user id is read from the model behind adapter item 0 and used to ask the server
        // about the pair, which must report status 2.
        final String bobId = ((ContactEntry) CardAdapter.from((AdapterView<?>) Community.find(R.id.listView)).getItem(0).getModel()).user.userId;
        FriendStatusResponse status = (FriendStatusResponse) call(new Api() {
            public int send(KTNetRequestListener l) {
                return ContactApi.showFriendship(LoginSession.currentUser().userId, bobId, l);
            }
        });
        assertEquals(2, status.status);
        // Shown again while the contacts are read anew, the page keeps searching the contacts it shows.
        ContactFriendsPage.needRefresh = true;
        PhoneBook.entered = new CountDownLatch(1);
        PhoneBook.gate = new CountDownLatch(1);
        try {
            // Showing AddFriendsView and popping it brings the contact page back. With needRefresh
            // set, this starts a new read that blocks at the gate.
            Community.show(new AddFriendsView(Community.cell, null));
            ActionRouter.getRootView().pop(Community.cell, null, null);
            assertTrue(PhoneBook.entered.await(5, TimeUnit.SECONDS));
            // While the read is blocked, searching "Carol" narrows the rows already shown to one.
            // Opening the gate lets the read finish, and the list holds 2 rows again.
            type(IdRes.searchInput, "Carol");
            assertEquals(1, rows(R.id.listView));
            PhoneBook.gate.countDown();
            rowsAre(R.id.listView, 2);
        } finally {
            // Releasing and clearing the gate even on failure keeps later contact reads from
            // blocking.
            PhoneBook.gate.countDown();
            PhoneBook.gate = null;
        }
    }

    @Test
    public void nearbyPlayersFromLocation() throws Exception {
        players("bob");
        call(new Api() {
            public int send(KTNetRequestListener l) {
                // bob uploads a position of 116.40, 39.90. ann's simulated fix at 116.41, 39.90 is
                // later set close to it.
                return ContactApi.uploadLocation(116.40, 39.90, l);
            }
        });
        players("ann");
        RecommendState.setNeedsInit(false);
        LocationManager manager = (LocationManager) Community.cell.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the page's second dialog leads to the location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        friendsTab();
        click(R.id.addFriend);
        click(R.id.invite_by_contacts_button);
        showsPage(NearbyUsersPage.class);
        confirmDialog();
        // Location is off: the settings open, and coming back from them searches again.
        confirmDialog();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(Community.cell).getNextStartedActivity().getAction());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming the cell stands for coming back from the settings with GPS now on.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(Community.cell);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(Community.cell);
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.41);
        here.setLatitude(39.90);
        here.setTime(System.currentTimeMillis());
        // The simulated fix lets the page search, and it lists bob as the only nearby player.
        shadowOf(manager).simulateLocation(here);
        rowsAre(R.id.userList, 1);
        row(R.id.userList, 0).findViewById(R.id.row_check).performClick();
        click(R.id.sendButton);
        until("request sent", new Callable<Boolean>() {
            public Boolean call() {
                return text(R.string.requestSent).equals(toast());
            }
        });
        login("bob");
        assertEquals(1, pendingRequests());
    }

    @Test
    public void friendActivityFeed() throws Exception {
        String[] id = players("bob", "ann");
        befriend("bob", id[1], "ann");
        login("bob");
        call(new Api() {
            public int send(KTNetRequestListener l) {
                // bob posts a topic as ann's friend, so it appears in ann's friend activity under
                // tab 1 and inner tab 1.
                return ForumApi.createTopic("Bob's news", 1, null, l);
            }
        });
        login("ann");
        ((ViewGroup) Community.cell.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        idle();
        innerTab(1);
        shows("Bob's news");
        row(IdRes.list, 0).performClick();
        showsPage(TopicDetailsPage.class);
    }

    @Test
    public void snsFriendsAndSharePopup() throws Exception {
        // The SNS plug-in's preferences are given bobsns as a friend, and bobsns gets a community
        // account through loginRegisterBySns, so ann sees one SNS friend to invite.
        Community.cell.getSharedPreferences("sns_standin", Context.MODE_PRIVATE).edit().putString("friends", "bobsns").commit();
        call(new Api() {
            public int send(KTNetRequestListener l) {
                return AccountApi.loginRegisterBySns(StandInSnsPlugin.NAME, "bobsns", l);
            }
        });
        players("ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        click(R.id.addFriend);
        showsPage(AddFriendsView.class);
        click(R.id.share_button);
        PopupWindow popup = shadowOf(Community.cell.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        ((ViewGroup) Community.find(R.id.share_button).getParent()).getChildAt(0).performClick();
        showsPage(SnsInviteView.class);
        rowsAre(R.id.friends_list, 1);
        row(R.id.friends_list, 0).findViewById(R.id.userItemAction).performClick();
        until("request sent", new Callable<Boolean>() {
            public Boolean call() {
                return text(R.string.friend_request_sent).equals(toast());
            }
        });
    }

    @Test
    public void snsWithNoFriendsEndsLoading() throws Exception {
        players("ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        click(R.id.addFriend);
        showsPage(AddFriendsView.class);
        ((ViewGroup) Community.find(R.id.share_button).getParent()).getChildAt(0).performClick();
        showsPage(SnsInviteView.class);
        // With no SNS friends, the page shows the no-friends text formatted with "SNS".
        shows(String.format(text(R.string.sns_no_friends_format), "SNS"));
        // Loading is over: no layer that eats touches is left on the pages.
        Field overlay = ActionRouter.class.getDeclaredField("overlay");
        overlay.setAccessible(true);
        assertEquals(null, overlay.get(null));
    }

    @Test
    public void loggingOutOnTheFriendsTabOffersLogin() throws Exception {
        players("ann");
        RecommendState.setNeedsInit(false);
        friendsTab();
        innerTab(1);
        // ann has no friends, so the friend page shows its add-friend button. After logout the tab
        // shows the login guide, and addFriend leads to the login method page.
        until("the friend page", new Callable<Boolean>() {
            public Boolean call() {
                return top().getRootView().findViewById(R.id.add_friend_button) != null;
            }
        });
        LoginSession.logout();
        shows(text(R.string.login_guide_text));
        click(R.id.addFriend);
        showsPage(LoginMethodPage.class);
    }
}
