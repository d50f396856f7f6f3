/*
 * Game-facing friend calls that forward straight to FriendshipHelper; results come back through
 * the two listener interfaces.
 */
package com.elmetia.open;

import java.util.ArrayList;

import com.elmetia.friend.FriendshipHelper;

/**
 * The game's entry to the player's friends: list them, or send friend requests.
 */
public class KTFriendship {

    public interface OnGetFriendsListener {
        void onGetFriendsResult(boolean success, ArrayList<KTUser> friends, int count, KTError error);
    }

    public interface OnAddFriendsListener {
        void onAddFriendResult(boolean success, int count, KTError error);
    }

    /**
     * The listener is passed on unchanged; when and on which thread it is called is up to
     * FriendshipHelper.
     */
    public static void getFriends(OnGetFriendsListener listener) {
        FriendshipHelper.getFriends(listener);
    }

    public static void addFriends(ArrayList<String> userIds, OnAddFriendsListener listener) {
        FriendshipHelper.addFriends(userIds, listener);
    }
}
