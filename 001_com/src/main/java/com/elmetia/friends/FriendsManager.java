package com.elmetia.friends;

/**
 * Whether the friends data must be loaded again, e.g. after the community window closed.
 */
public class FriendsManager {
    /**
     * Starts false; static, so one flag serves the whole process.
     */
    private static boolean needsRefresh;

    public static void setNeedsRefresh(boolean value) {
        needsRefresh = value;
    }
}
