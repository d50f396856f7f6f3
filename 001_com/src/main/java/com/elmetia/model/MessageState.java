package com.elmetia.model;

import org.json.JSONObject;

/**
 * Counts of what is new for the user since a time: messages and friend requests.
 */
public class MessageState implements JsonParsable {
    public long time;
    public int messages;
    public int friendRequests;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // Missing counts read as 0, meaning nothing new.
            time = json.optLong("time");
            messages = json.optInt("messages");
            friendRequests = json.optInt("friend_requests");
        }
    }
}
