package com.elmetia.login;

import android.app.Activity;

/**
 * The game's own account, which the game hands in to allow logging in with it (type 4).
 */
public class GamePassport {
    public int type;
    public String userId;

    private static GamePassport current;

    public static GamePassport get(Activity activity) {
        // The activity is not used; this returns whatever set last stored.
        return current;
    }

    public static void set(GamePassport passport) {
        current = passport;
    }
}
