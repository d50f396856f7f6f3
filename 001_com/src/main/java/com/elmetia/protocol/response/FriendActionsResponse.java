package com.elmetia.protocol.response;

import com.elmetia.model.ContactsResponse;

/**
 * The friends' activity feed: TopicData entries under the array key given.
 */
public class FriendActionsResponse extends ContactsResponse {

    public FriendActionsResponse(String arrayKey, Class clazz) {
        // Adds nothing to ContactsResponse; only the array key and element class vary.
        super(arrayKey, clazz);
    }
}
