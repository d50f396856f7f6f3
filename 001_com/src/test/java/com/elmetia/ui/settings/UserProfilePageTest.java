/*
 * Reaches other users' profiles the way a user does, from the player cards on the home tab, and
 * checks sending and removing a friendship, the topic, friend and liker lists, and the own
 * profile's topic count. Accounts are set up through the real APIs with api, login and accept,
 * switching the logged-in user as needed; reopen then makes the window reflect whoever is current.
 * tapPlayer and tapRow find on-screen views by their text. api, login and reopen are also reused
 * by the other settings tests.
 */
package com.elmetia.ui.settings;

import static com.elmetia.Community.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmetia.core.CardAdapter;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.d.api.ForumApi;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FeedModel;
import com.elmetia.model.FriendStatusResponse;
import com.elmetia.model.ItemWrapper;
import com.elmetia.model.RequestUser;
import com.elmetia.model.UserModel;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Function;

/**
 * A user's profile, reached from the user's card on the home tab: add them as a friend, their
 * topics, removing a friend, their friends and who liked them; and the own profile's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfilePageTest {

    @After
    public void tearDown() {
        close();
    }

    /** Sends one API call and returns its result; fails if the call fails. */
    static Object api(Function<KTNetRequestListener, Integer> send) throws Exception {
        // The slots hold success, result and error; success stays null until the callback runs,
        // and the await below waits on that, so this works whether the listener fires at once or
        // later.
        final Object[] out = new Object[3];
        send.apply(new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                out[0] = success;
                out[1] = result;
                out[2] = error;
            }
        });
        await("api call", () -> out[0] != null);
        // A failed call stops the test with the error in the message, so only a successful result
        // is ever returned.
        assertTrue("api call failed: " + out[2], (Boolean) out[0]);
        return out[1];
    }

    static void login(String account, String password) throws Exception {
        boolean[] done = new boolean[1];
        // done is set only when login succeeds, so a failed login never ends the await.
        LoginSession.login(account, password, (ok, user, error) -> done[0] = ok);
        await("login " + account, () -> done[0]);
    }

    /** Logs in as the account, accepts the pending friend request from the user and logs back. */
    static void accept(String account, String fromUserId, String back) throws Exception {
        login(account, "secret1");
        // Fetches the account's pending friend requests; the first one must come from fromUserId.
        ContactsResponse requests = (ContactsResponse) api(l -> ContactApi.getFriendRequests(0, 20, 0, l));
        RequestUser request = (RequestUser) requests.getList().get(0);
        assertEquals(fromUserId, request.user.userId);
        api(l -> ContactApi.acceptRequest(request.userId, l));
        // Logs back in as back, so the caller ends as the user it started with; every account here
        // uses 'secret1'.
        login(back, "secret1");
    }

    /** Reopens the window, as the game does, so it shows the user now logged in. */
    static void reopen() {
        // Dismissing before showing drops the old window; idle lets the new one lay out.
        ElmeTia.dismiss();
        ElmeTia.show(cell);
        idle();
    }

    /** Taps the card of the named user in the home tab's active players. */
    static void tapPlayer(String nickname) throws Exception {
        AdapterView<?> gallery = (AdapterView<?>) find(R.id.platform_gallery);
        int[] at = { -1 };
        // The gallery's adapter may be null or empty until players load, so the scan is retried;
        // at holds the last matching index, and -1 means none found yet.
        await("card of " + nickname, () -> {
            for (int i = 0; gallery.getAdapter() != null && i < gallery.getAdapter().getCount(); i++) {
                Object model = ((CardAdapter) gallery.getAdapter()).getItem(i).getModel();
                at[0] = model instanceof UserModel && nickname.equals(((UserModel) model).nickname) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // Clicks by position with no view; the index also serves as the item id.
        gallery.performItemClick(null, at[0], at[0]);
        idle();
    }

    /** Taps the row of a list on the top page that shows the text. */
    static void tapRow(int listId, String text) {
        ViewGroup list = (ViewGroup) find(listId);
        // Only rows currently laid out are children, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Because texts ends each TextView with a newline, this matches a text view whose text
            // ends with the given text, e.g. 'ann\n' inside 'bob\nann\n'.
            if (texts(row).contains(text + "\n")) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String texts(View view) {
        // Text views contribute their text plus a newline, groups concatenate their children
        // depth-first, and other views add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void addFriendSeeTopicsAndRemoveFriend() throws Exception {
        open();
        register("bob", "secret1");
        String bobId = LoginSession.currentUser().userId;
        api(l -> ForumApi.createTopic("Bob's first topic", 1, null, l));
        register("ann", "secret1");
        String annId = LoginSession.currentUser().userId;
        // Reopening shows the home tab as ann, from which bob's card is tapped.
        reopen();

        tapPlayer("bob");
        assertTrue(top() + screen(), top() instanceof UserProfilePage);
        assertTrue(screen().contains("bob\n"));
        click(R.id.ADD_FRIEND_BTN);
        // The toast and the button text both report the request as already sent.
        assertEquals(cell.getString(R.string.KT_INVATATION_ALREADY_SENT), toast());
        assertTrue(screen().contains(cell.getString(R.string.KT_ALREADY_SENT)));

        click(R.id.TOPIC_LAYOUT_ID);
        assertTrue(top() instanceof UserTopicsPage);
        await("bob's topics", () -> screen().contains("Bob's first topic"));

        accept("bob", annId, "ann");
        // bob has accepted and the session is ann again; popping the topics page and bob's profile
        // lets his profile be opened afresh.
        ActionRouter.getRootView().pop(cell, null, null);
        ActionRouter.getRootView().pop(cell, null, null);
        idle();
        tapPlayer("bob");
        await("remove button", () -> screen().contains(cell.getString(R.string.KT_REMOVE_FRIENDS)));
        click(R.id.ADD_FRIEND_BTN);
        // Removing asks for confirmation first; the dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await("removed", () -> cell.getString(R.string.KT_REMOVE_FROM_FRIENDLIST).equals(toast()));
        // Status 0 from the server confirms ann and bob are no longer friends.
        assertEquals(0, ((FriendStatusResponse) api(l -> ContactApi.showFriendship(annId, bobId, l))).status);
        assertTrue(screen().contains(cell.getString(R.string.KT_ADD_FRIENDS)));
    }

    @Test
    public void friendsAndLikersOfAUser() throws Exception {
        open();
        register("bob", "secret1");
        String bobId = LoginSession.currentUser().userId;
        api(l -> ForumApi.createTopic("Bob's first topic", 1, null, l));
        ContactsResponse topics = (ContactsResponse) api(l -> ForumApi.getTopicList(1, 0, 15, 0, l));
        // The topic's id is read from the server's category 1 list, where bob's topic is the only
        // item.
        String topicId = ((FeedModel) ((ItemWrapper) topics.getList().get(0)).content).getId();
        register("ann", "secret1");
        String annId = LoginSession.currentUser().userId;
        // ann likes bob's topic and asks to be his friend, giving bob one friend and one liker.
        api(l -> ForumApi.likeTopic(topicId, l));
        api(l -> ContactApi.requestFriendship(bobId, l));
        accept("bob", annId, "ann");
        reopen();

        tapPlayer("bob");
        await("friends section", () -> find(R.id.RELATION_LAYOUT_ID).getVisibility() == View.VISIBLE);
        click(R.id.RELATION_LAYOUT_ID);
        assertTrue(top() instanceof UserListPage);
        await("bob's friends", () -> screen().contains("ann\n"));
        tapRow(R.id.userList, "ann");
        assertTrue(top() instanceof UserProfilePage);
        // ann's profile shows her name and not bob's, which tells it apart from his page beneath
        // it.
        await("ann's profile", () -> screen().contains("ann\n") && !screen().contains("bob\n"));

        // Popping ann's profile and the friend list brings bob's profile back to the top.
        ActionRouter.getRootView().pop(cell, null, null);
        ActionRouter.getRootView().pop(cell, null, null);
        idle();
        click(R.id.LIKE_LAYOUT_ID);
        assertTrue(top() instanceof UserLikesPage);
        await("bob's likers", () -> screen().contains("ann\n"));
        tapRow(R.id.likes_list, "ann");
        assertTrue(top() instanceof UserProfilePage);
    }

    @Test
    public void ownProfileShowsTheFetchedTopicCount() throws Exception {
        open();
        register("ann", "secret1");
        api(l -> ForumApi.createTopic("Ann's topic", 1, null, l));
        ContactsResponse topics = (ContactsResponse) api(l -> ForumApi.getTopicList(1, 0, 15, 0, l));
        // The id comes back as text while deleteTopic takes a number, hence the parse.
        long topicId = Long.parseLong(((FeedModel) ((ItemWrapper) topics.getList().get(0)).content).getId());
        reopen();
        // The count is shown as a number in parentheses: one topic here.
        assertEquals("(1)", ownTopicCount());

        // the topic is deleted elsewhere; the own profile opened again shows the server's 0
        api(l -> ForumApi.deleteTopic(topicId, l));
        reopen();
        assertEquals("(0)", ownTopicCount());
    }

    /** Opens the profile tab (own mode) and reads its topic count once the profile is fetched. */
    private static String ownTopicCount() {
        ViewGroup tabs = (ViewGroup) cell.findViewById(R.id.tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        assertTrue(top() instanceof UserProfilePage);
        // Reads the count text exactly as shown, parentheses included.
        return ((TextView) find(R.id.FOLLOWED_COUNT_ID)).getText().toString();
    }
}
