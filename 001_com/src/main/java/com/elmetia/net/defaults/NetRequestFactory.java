package com.elmetia.net.defaults;

import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.login.LoginSession;
import com.elmetia.model.AppConstants;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;

/**
 * Builds community requests and sends them. A request for the logged-in user carries its token; one that needs a user fails without going out while no one is logged in. An expired token logs the user out.
 */
public class NetRequestFactory {

    /**
     * The server's code for a request without a user it knows; for a request that carried a token
     * it means the token has expired.
     */
    static final int NOT_LOGGED_IN = 10001;

    public static KTNetRequest createRequest(String url, boolean needsUser, final KTNetRequestListener listener) {
        final UserModel user = LoginSession.currentUser();
        // With nobody logged in, the caller's listener is used as is; otherwise it is wrapped so a
        // rejected token can end the session.
        KTNetRequest request = new KTNetRequest(url, user == null ? listener : new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean success, Object result, Object error) {
                if (listener != null) {
                    listener.onNetRequestComplete(req, success, result, error);
                }
                // The session ends once, on the first request that finds its token expired.
                if (!success && ((KTError) error).code == NOT_LOGGED_IN && user == LoginSession.currentUser()) {
                    LoginSession.logout();
                    EventBus.post("com.elmetia.notification.usertoken.expired");
                }
            }
        });
        if (user != null) {
            // needsUser only matters when nobody is logged in; every request of a logged-in user
            // carries the token.
            request.addParameter("user_token", user.userToken);
        } else if (needsUser) {
            request.failWith(new KTError(-1, "Not logged in"));
        }
        return request;
    }

    /**
     * Sends the request in the background and returns its tag. Until the server's settings enable
     * the community, only a request marked "skip-ktenabled-check" (the settings) goes out.
     */
    public static int execute(KTNetRequest request) {
        if (!AppConstants.isFeatureEnabled() && !request.getBooleanExtra("skip-ktenabled-check")) {
            // Only marks the request failed; start() still runs and a tag is still returned.
            request.failWith(new KTError(-1, "Feature is disabled"));
        }
        return request.start();
    }

    public static void cancel(int tag) {
        KTNetRequest.cancel(tag);
    }
}
