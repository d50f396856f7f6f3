package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.ItemModel;

/**
 * A friend request: userId holds the request id that accept and deny send back, user is the
 * one who asked.
 */
public class RequestUser implements ItemModel, JsonParsable {
    public String userId;
    public UserModel user;
    public long time;

    public String getUserId() {
        return userId;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // userId takes the request id rather than the requester's user id, and getId returns
            // it, so list items are keyed by request.
            userId = json.optString("request_id");
            time = json.optLong("time");
            JSONObject requester = json.optJSONObject("user");
            if (requester != null) {
                user = UserModel.parse(requester);
            }
        }
    }
}
