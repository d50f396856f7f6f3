package com.elmetia.model;

import org.json.JSONObject;

/**
 * Relation between two users: 0 none, 1 friends, 2 request sent.
 */
public class FriendStatusResponse implements JsonParsable {
    public int status;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // A missing status reads as 0, the same as no relation.
            status = json.optInt("status");
        }
    }
}
