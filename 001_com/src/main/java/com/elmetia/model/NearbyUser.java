/*
 * Reads a nearby user entry into the inherited user fields plus distance and friend state, and
 * uses the user id as its item id.
 */
package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.ItemModel;

public class NearbyUser extends UserModel implements ItemModel, JsonParsable {
    public Long distance;
    public UserModel user = new UserModel();
    public int isFriend;

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            distance = json.optLong("distance");
            isFriend = json.optInt("is_friend");
            userId = json.optString("user_id");
            nickname = json.optString("nickname");
            username = json.optString("username");
            gender = json.optInt("gender");
            // Gender codes of 3 or more are treated as 0, the same clamp UserModel applies.
            gender = gender >= 3 ? 0 : gender;
            headUrl = json.optString("head_url");
        }
    }
}
