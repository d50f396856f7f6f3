/*
 * Runs KTNetRequest through the AccountApi and GameApi calls against a local CommunityServer that
 * is started and stopped around each test. Each callback is gathered in a Result. The steps depend
 * on their order. First the settings are emptied, so a feature-gated call fails. Then the base
 * info reply is fed into AppConstants, which lets the later calls go out. After that the test
 * checks a success, a server error and a cancelled request. Result.await waits through
 * Community.Call and then asserts that exactly one callback came.
 */
package com.kryptanium.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.Community;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.api.GameApi;
import com.elmetia.model.AppConstants;
import com.elmetia.model.PrivacyPolicyResponse;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.open.KTError;

import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CommunityServer;

/**
 * A request goes to the community server stand-in and its parsed result comes back on the main
 * thread; a failure brings the server's code and message; a cancelled request calls back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class KTNetRequestTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    private CommunityServer server;

    @Before
    public void setUp() throws Exception {
        // AppContext is set up with a started activity before any API call is made.
        AppContext.init(Robolectric.buildActivity(Activity.class).setup().get());
        server = Community.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resultErrorAndCancel() throws Exception {
        // Until the server's settings enable the community, only the settings request goes out.
        AppConstants.update(new JSONObject());
        // With empty settings, the privacy policy call ends with a KTError whose description is
        // "Feature is disabled".
        Result early = new Result();
        AccountApi.getPrivacyPolicy(early);
        early.await();
        assertEquals("Feature is disabled", ((KTError) early.error).description);
        Result settings = new Result();
        GameApi.getBaseInfo(settings);
        settings.await();
        // Feeding the server's base info JSON into AppConstants enables the feature, so the
        // requests below can go out.
        AppConstants.update((JSONObject) settings.result);

        Result policy = new Result();
        AccountApi.getPrivacyPolicy(policy);
        policy.await();
        assertTrue(policy.success);
        // The callback thread must be the main looper's thread, whichever thread did the network
        // work.
        assertSame(Looper.getMainLooper().getThread(), policy.thread);
        assertFalse(((PrivacyPolicyResponse) policy.result).content.isEmpty());

        Result failed = new Result();
        AccountApi.getProfile("nobody", failed);
        failed.await();
        assertFalse(failed.success);
        // The KTError must carry the server's code and message for an unknown user.
        assertEquals(10004, ((KTError) failed.error).code);
        assertEquals("No such user", ((KTError) failed.error).description);

        Result cancelled = new Result();
        // getPrivacyPolicy returns its KTNetRequest, which is cancelled straight after it starts.
        NetRequestFactory.cancel(AccountApi.getPrivacyPolicy(cancelled));
        // A later request on the same call completes. Waiting for it, then sleeping 300 ms and
        // idling, gives the cancelled request time it would have needed to call back.
        Result after = new Result();
        AccountApi.getPrivacyPolicy(after);
        after.await();
        sleepAndIdle(300);
        assertFalse(cancelled.called);
    }

    /**
     * Sleeps, then runs the main looper's queued work. An interruption is rethrown unchecked so
     * that the test fails.
     */
    static void sleepAndIdle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records one callback and the thread it came on; await idles until it came, once. */
    static class Result extends Community.Call {
        Thread thread;
        /**
         * Keeps each request that called back; await then requires exactly one.
         */
        final ArrayList<KTNetRequest> requests = new ArrayList<KTNetRequest>();

        @Override
        public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
            super.onNetRequestComplete(request, success, result, error);
            // The recorded thread lets the test check that the callback came on the main thread.
            this.thread = Thread.currentThread();
            requests.add(request);
        }

        @Override
        public void await() throws Exception {
            // The base wait runs first; the size check then catches any extra callback that
            // arrived by that time.
            super.await();
            assertEquals(1, requests.size());
        }
    }
}
