/*
 * Adds a friend through KTFriendship, accepts the request as the other user through ContactApi,
 * lists friends, and last checks the disabled path. Every callback stores its value in the
 * one-slot result array, which await polls until non-null. The test clears it before each call so
 * an old value cannot satisfy the wait. tearDown turns friendship back on, since the test leaves
 * CoreSettings.friendshipEnabled false.
 */
package com.elmetia.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elmetia.Community;
import com.elmetia.core.CoreSettings;
import com.elmetia.friend.net.ContactApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.RequestUser;
import com.elmetia.open.KTFriendship;
import com.elmetia.open.KTUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The game adds a friend by id through KTFriendship; once the other player accepts, the friend
 * list holds them. With friendship disabled the call fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendshipHelperTest {
    /**
     * An array so the callback lambdas can assign to it.
     */
    private final Object[] result = new Object[1];

    @After
    public void tearDown() {
        CoreSettings.friendshipEnabled = true;
        Community.close();
    }

    @Test
    public void addFriendByIdThenListFriends() throws Exception {
        Community.open();
        String ann = Community.register("ann", "pw1").getUserId();
        String bob = Community.register("bob", "pw1").getUserId();
        // The second registration leaves its user logged in, so the request goes from that user to
        // the first; success yields the count, failure the error.
        KTFriendship.addFriends(new ArrayList<String>(Arrays.asList(ann)), (success, count, error) -> result[0] = success ? count : error);
        // One id sent, one request counted.
        assertEquals(1, await());
        friends();
        // Still empty, since the request has not been accepted.
        assertTrue(((ArrayList<?>) result[0]).isEmpty());

        result[0] = null;
        LoginSession.login("ann", "pw1", (success, user, error) -> result[0] = success);
        assertEquals(true, await());
        result[0] = null;
        ContactApi.getFriendRequests(0, 10, 0, (request, success, reply, error) -> result[0] = reply);
        // Logged in as the first user, the first pending request is the second user's.
        RequestUser fromBob = (RequestUser) ((ContactsResponse) await()).getList().get(0);
        result[0] = null;
        ContactApi.acceptRequest(fromBob.userId, (request, success, reply, error) -> result[0] = success);
        assertEquals(true, await());
        friends();
        ArrayList<?> list = (ArrayList<?>) result[0];
        assertEquals(1, list.size());
        // After acceptance, the friend list holds exactly the second user as a KTUser.
        assertEquals(bob, ((KTUser) list.get(0)).getUserId());

        CoreSettings.friendshipEnabled = false;
        result[0] = null;
        KTFriendship.addFriends(new ArrayList<String>(Arrays.asList(bob)), (success, count, error) -> result[0] = success ? count : error);
        // No await here: with friendship disabled the callback has already run, and it holds the
        // error rather than an Integer count.
        assertNotNull("no immediate failure", result[0]);
        assertFalse(result[0] instanceof Integer);
    }

    private void friends() throws Exception {
        result[0] = null;
        KTFriendship.getFriends((success, friends, count, error) -> result[0] = friends);
        await();
    }

    private Object await() throws Exception {
        // Any non-null value ends the wait, which is why callers clear result first.
        Community.await("friendship reply", () -> result[0] != null);
        return result[0];
    }
}
