package com.elmetia.friends;

import com.elmetia.login.LoginSession;

/**
 * The friends pages' view of the session: whether the player is logged out, and the friends
 * state to drop when the friends page closes or the player logged out.
 */
public class FriendsSession {

    /**
     * Goes through currentUser, so the first call may read the saved user from the preferences.
     */
    public static boolean isHostLoggedOut() {
        return !LoginSession.isLoggedIn();
    }

    /**
     * Only resets the refresh flag; RecommendState keeps its value.
     */
    public static void clearState() {
        FriendsManager.setNeedsRefresh(false);
    }
}
