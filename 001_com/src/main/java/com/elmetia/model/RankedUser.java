/*
 * Holds one leaderboard row read from the server and turns it into the public KTUser type; the
 * friend rank doubles as the item id.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.kryptanium.util.KTUtil;
import com.elmetia.core.ItemModel;
import com.elmetia.open.KTUser;

import org.json.JSONObject;

public class RankedUser implements ItemModel, JsonParsable {
    public String friendRank;
    public String rank;
    public String score;
    public String userId;
    public String nickName;
    public String headUrl;
    public String gameUserId;
    public int gender;
    private int isFriend;

    @Override
    public String getId() {
        return friendRank;
    }

    public KTUser toKTUser() {
        KTUser user = new KTUser();
        user.setUserId(userId);
        user.setNickname(nickName);
        user.setHeaderUrl(headUrl);
        user.setScore(score);
        String rankText = this.rank;
        if (TextUtils.isEmpty(rank)) {
            rankText = this.friendRank;
        }
        // Uses rank, or friendRank when rank is empty, and 0 when both are empty; rank "" with
        // friendRank "12" gives 12, and non-numeric text makes Long.parseLong throw.
        user.setRank(TextUtils.isEmpty(rankText) ? 0 : Long.parseLong(rankText));
        user.setGameUserId(gameUserId);
        user.setGender(gender);
        return user;
    }


    @Override
    public void fromJSON(JSONObject json, String filter) {
        // Fields are read from whatever KTUtil.getJSON returns for the filter; null leaves them
        // unchanged.
        json = KTUtil.getJSON(filter, json);
        if (json != null) {
            friendRank = json.optString("friend_rank");
            rank = json.optString("rank");
            score = json.optString("score");
            userId = json.optString("user_id");
            nickName = json.optString("nick_name");
            headUrl = json.optString("head_url");
            // The game-side id comes from the login_user_id key.
            gameUserId = json.optString("login_user_id");
            gender = json.optInt("gender");
            isFriend = json.optInt("is_friend");
        }
    }

}
