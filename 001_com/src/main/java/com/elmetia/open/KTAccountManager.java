package com.elmetia.open;

/**
 * How the game hears about community logins.
 */
public class KTAccountManager {

    public interface KTLoginListener {
        void onLoginResult(boolean success, KTUser user, KTError error);
    }

    public interface KTGameUserLoginListener {
        /**
         * Same as KTLoginListener, but also hands over a token string.
         */
        void onLoginResult(boolean success, String token, KTUser user, KTError error);
    }
}
