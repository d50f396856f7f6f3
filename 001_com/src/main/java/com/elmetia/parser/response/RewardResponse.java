package com.elmetia.parser.response;

import java.util.ArrayList;

import com.elmetia.model.ContactsResponse;
import com.elmetia.model.UserInfo;

/**
 * The rewards a message gave; it succeeded when there is at least one.
 */
public class RewardResponse extends ContactsResponse {

    public RewardResponse(String arrayKey, Class clazz) {
        super(arrayKey, clazz);
    }

    public boolean isSuccessful() {
        return size() > 0;
    }

    public ArrayList<UserInfo> getRewards() {
        // Never null; an existing list is returned itself, not a copy, so changes to it reach this
        // response.
        return list == null ? new ArrayList<UserInfo>() : list;
    }
}
