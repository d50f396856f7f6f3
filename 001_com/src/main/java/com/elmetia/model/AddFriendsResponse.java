package com.elmetia.model;

import org.json.JSONObject;

/**
 * Reply to a friend request: how many requests were sent (0 means none).
 */
public class AddFriendsResponse implements JsonParsable {
    public int count;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // A missing count reads as 0, the same as no requests sent.
            count = json.optInt("count");
        }
    }
}
