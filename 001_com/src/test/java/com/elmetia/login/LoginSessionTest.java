/*
 * Drives LoginSession and ForumApi directly against a CommunityServer started for each test, with
 * ElmeTia initialised on a Robolectric activity. setUp waits until AppConstants reports the
 * feature enabled. The test registers, publishes a topic and reads it back, logs out and sees
 * topic creation refused, fails a login with a wrong password, then logs in and gets the same
 * token as before. Login records the last login callback, and its await polls the called flag.
 */
package com.elmetia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elmetia.Community;
import com.elmetia.Community.Call;
import com.elmetia.d.api.ForumApi;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.FeedModel;
import com.elmetia.model.ItemWrapper;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.CommunityServer;

/**
 * Register, then log in with that account against the community server stand-in: the session
 * holds the user and token and the requests that need the user carry it; logout clears it; a
 * wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    private CommunityServer server;

    @Before
    public void setUp() throws Exception {
        server = Community.serve();
        ElmeTia.init(Robolectric.buildActivity(Activity.class).setup().get(), "test");
        Community.await("community settings", () -> AppConstants.isFeatureEnabled());
    }

    @After
    public void tearDown() {
        // Logging out before the server stops leaves no session for the next test.
        LoginSession.logout();
        server.stop();
    }

    @Test
    public void registerPublishLogoutAndLogin() throws Exception {
        Login registered = new Login();
        LoginSession.register("ann@example.com", "secret1", registered);
        registered.await();
        assertTrue(registered.success);
        // Kept so that the final login can be checked to return the same token as registration.
        String token = LoginSession.currentUser().userToken;
        assertFalse(token.isEmpty());
        assertEquals(registered.user.getUserId(), LoginSession.currentUser().userId);

        Call published = new Call();
        ForumApi.createTopic("Hello from Ann", 1, null, published);
        published.await();
        assertTrue(published.success);
        Call listed = new Call();
        ForumApi.getTopicList(1, 0, 15, 0, listed);
        listed.await();
        // The list result is a ContactsResponse whose first entry wraps the FeedModel of the topic
        // just published; its creator must be the registered user.
        FeedModel topic = (FeedModel) ((ItemWrapper) ((ContactsResponse) listed.result).getList().get(0)).content;
        assertEquals("Hello from Ann", topic.content);
        assertEquals(registered.user.getUserId(), topic.creator.userId);

        LoginSession.logout();
        assertNull(LoginSession.currentUser());
        // With no current user, a request that needs one must fail.
        Call refused = new Call();
        ForumApi.createTopic("Nobody", 1, null, refused);
        refused.await();
        assertFalse(refused.success);

        Login wrong = new Login();
        LoginSession.login("ann@example.com", "wrong-password", wrong);
        wrong.await();
        assertFalse(wrong.success);
        // A wrong password must fail with error code 150202 and leave the session empty.
        assertEquals(150202, wrong.error.code);
        assertNull(LoginSession.currentUser());

        Login right = new Login();
        LoginSession.login("ann@example.com", "secret1", right);
        right.await();
        assertTrue(right.success);
        assertEquals(token, LoginSession.currentUser().userToken);
    }

    static class Login implements KTAccountManager.KTLoginListener {
        /**
         * called is kept apart from success so that await can tell a failed reply from no reply at
         * all.
         */
        boolean called, success;
        KTUser user;
        KTError error;

        @Override
        public void onLoginResult(boolean success, KTUser user, KTError error) {
            this.called = true;
            this.success = success;
            this.user = user;
            this.error = error;
        }

        void await() throws Exception {
            Community.await("login", new Callable<Boolean>() {
                public Boolean call() {
                    return called;
                }
            });
        }
    }
}
