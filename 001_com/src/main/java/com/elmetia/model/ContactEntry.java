package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.ItemModel;

public class ContactEntry implements ItemModel, JsonParsable {
    public boolean verified = false;
    public String phoneNumber;
    public String regionName;
    public String phoneRegionCode;

    public int isFriend;
    public UserModel user = new UserModel();
    public int status;
    // The name in the phone's address book, whether a friend request was sent, and 1 when the
    // server matched the number to a user.
    public String name;
    public boolean requested;
    public int fromServer;

    @Override
    public String getId() {
        return null;
    }

    /**
     * Reads only phone number, region code, user id, nickname and the friend flag. verified,
     * regionName and status keep their defaults, and null input changes nothing.
     */
    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            phoneNumber = json.optString("phone_number");

            phoneRegionCode = json.optString("phone_regioncode");
            user.userId = json.optString("user_id");
            user.nickname = json.optString("nickname");
            isFriend = json.optInt("is_friend");
        }
    }

}
