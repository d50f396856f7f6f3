package com.elmetia.net.defaults;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;

/**
 * Builds community requests and sends them. A request for the logged-in user carries its token; one that needs a user fails without going out while no one is logged in.
 */
public class NetRequestFactory {

    public static KTNetRequest createRequest(String url, boolean needsUser, KTNetRequestListener listener) {
        KTNetRequest request = new KTNetRequest(url, listener);
        UserModel user = LoginSession.currentUser();
        if (user != null) {
            request.addParameter("user_token", user.userToken);
        } else if (needsUser) {
            request.failWith(new KTError(-1, "Not logged in"));
        }
        return request;
    }

    /** Sends the request in the background and returns its tag. */
    public static int execute(KTNetRequest request) {
        return request.start();
    }

    public static void cancel(int tag) {
        KTNetRequest.cancel(tag);
    }
}
