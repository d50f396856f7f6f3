package com.elmetia.parser.response;

import org.json.JSONObject;

import com.elmetia.model.ContactsResponse;

/**
 * A page of the message box, with the id of its last message ("0" when there is none).
 */
public class MessageListResponse extends ContactsResponse {
    public String lastMessageId = "0";

    public MessageListResponse(String arrayKey, Class clazz) {
        super(arrayKey, clazz);
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        super.fromJSON(json, filter);
        if (json != null) {
            // A missing "last_msg_id" gives "0", the same value a page keeps when json is null.
            lastMessageId = json.optString("last_msg_id", "0");
        }
    }
}
