/*
 * Holds a user's profile and account data: fromJSON fills it from the server, toJSON writes most
 * of it back under the same keys, and merge folds a second copy into this one. The
 * receive-new-status setting is kept in shared preferences under a key built from userId, so
 * userId must be set before loadNewStatus or saveNewStatus. For the logged-in user only, getAvatar
 * loads the head picture once in the background, caches it and posts an event when it arrives.
 */
package com.elmetia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.PrefsUtil;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ItemModel;
import com.elmetia.imageloader.ImageLoaderProvider;
import com.elmetia.login.LoginSession;
import com.elmetia.open.KTUser;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.ImageLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements ItemModel, JsonParsable, Cloneable {

    public String headUrl;
    public String nickname;
    public String userId;
    public String userToken;//user token.
    public int gender;
    public String email;
    public String remark;
    public String city;
    public int replyCount;//reply count
    public int topicCount;//topic count.
    public int topicFollowCount;
    public int beLikedCount;//be liked count
    public String username;
    public long lastLikeDateMillis;
    public long lastLikeDate;
    public int passwordFlag;
    public String gameUserId;
    public boolean newRegistered;
    public boolean requireNickname;

    public int friendCount;//friend count
    //new status..
    public boolean receiveNewStatus = true;
    public String phoneNumber;
    public String phoneRegionCode;
    public String snsType = null;
    /**
     * Maps each account type to its account value; fromJSON clears and refills it, and snsCount
     * follows its size.
     */
    public Hashtable<String, String> snsAccounts = new Hashtable<>();
    public int snsCount;
    /**
     * avatarLoading stops a second request while one is pending; avatar caches the loaded bitmap
     * until clearAvatar.
     */
    private boolean avatarLoading;
    private Bitmap avatar;

    public UserModel() {
        gender = 0;
    }

    /**
     * Zero and negative values count as missing: valueOrDefault(0, 5) gives 5, while
     * valueOrDefault(3, 5) gives 3.
     */
    private static int valueOrDefault(int value, int d) {
        return value <= 0 ? d : value;

    }

    public static final UserModel parse(JSONObject json) {
        UserModel model = new UserModel();
        model.fromJSON(json, null);
        return model;
    }

    /**
     * Picks a unless it is null or empty, so firstNonEmpty("", "x") gives "x".
     */
    private static String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }

    private void loadAvatar() {
        synchronized (this) {
            // Checked under the lock so two callers can't both start a request; an empty headUrl
            // starts none.
            if (!avatarLoading) {
                if (!TextUtils.isEmpty(headUrl)) {
                    avatarLoading = true;
                    // Asks the small image cache for headUrl, sized through ImageLoader.resizeUrl
                    // to 120 by 120.
                    ImageLoaderProvider.getSmallCache().load(ImageLoader.resizeUrl(headUrl, 120, 120), new BitmapCallback() {
                        @Override
                        public void onLoadFinish(Bitmap bitmap) {
                            if (bitmap != null) {
                                // Only a non-null bitmap is cached and announced on the EventBus,
                                // carried as the event's data.
                                avatar = bitmap;
                                Event e = new Event("elmetia.notification.account.useravatarchanged");
                                e.data = bitmap;
                                EventBus.post(e);
                            }
                            // Cleared after every result, so a failed load lets the next getAvatar
                            // call try again.
                            avatarLoading = false;
                        }

                    });
                }
            }
        }
    }

    @Override
    public String getId() {
        return userId;
    }

    public String getGenderText(Context context) {
        // Gender 1 maps to the male string, 2 to the female string and any other value to the
        // neutral one.
        return context.getString(gender == 1 ? ResourceIds.StringRes.genderMale : (gender == 2 ? ResourceIds.StringRes.genderFemale : ResourceIds.StringRes.genderNone));
    }

    public String getSnsAccount(String id) {
        // Returns null for an unknown id.
        return snsAccounts != null ? snsAccounts.get(id) : null;
    }

    /**
     * Merges the non-empty values of another user into this one.
     *
     * @param user the user to take values from
     */
    public void merge(UserModel user) {
        // Strings from user win unless empty, and counts win unless zero or negative, so a gender
        // of 0 in user keeps this gender; requireNickname and newRegistered are copied whatever
        // their value. Fields not listed here, such as userToken, gameUserId and the phone and sns
        // data, are left alone.
        if (user != null) {
            this.headUrl = firstNonEmpty(user.headUrl, this.headUrl);
            this.nickname = firstNonEmpty(user.nickname, this.nickname);
            this.beLikedCount = valueOrDefault(user.beLikedCount, this.beLikedCount);
            this.topicCount = valueOrDefault(user.topicCount, this.topicCount);
            this.city = firstNonEmpty(user.city, this.city);
            this.replyCount = valueOrDefault(user.replyCount, this.replyCount);
            this.email = firstNonEmpty(user.email, this.email);
            this.friendCount = valueOrDefault(user.friendCount, this.friendCount);
            this.gender = valueOrDefault(user.gender, this.gender);
            this.passwordFlag = valueOrDefault(user.passwordFlag, this.passwordFlag);
            this.snsCount = valueOrDefault(user.snsCount, this.snsCount);
            this.username = firstNonEmpty(user.username, this.username);
            this.topicFollowCount = valueOrDefault(user.topicFollowCount, this.topicFollowCount);
            this.userId = firstNonEmpty(user.userId, this.userId);
            this.requireNickname = user.requireNickname;
            this.newRegistered = user.newRegistered;
        }
    }

    public JSONObject toJSON() {
        // Writes the keys fromJSON reads, except new_registered; friendCount goes under
        // friends.count and requireNickname as 1 or 0.
        JSONObject json = new JSONObject();
        try {
            json.put("user_token", userToken);
            json.put("user_id", userId);
            json.put("nickname", nickname);
            json.put("username", username);
            json.put("gender", gender);
            json.put("email", email);
            json.put("head_url", headUrl);

            json.put("city", city);
            json.put("reply_count", replyCount);
            json.put("topic_count", topicCount);
            json.put("topic_follow_count", topicFollowCount);
            json.put("be_liked_count", beLikedCount);
            json.put("password", passwordFlag);
            // lastLikeDate holds seconds, as fromJSON reads it.
            json.put("last_like_date", lastLikeDate);
            json.put("login_user_id", gameUserId);
            json.put("friends", new JSONObject().put("count", friendCount));
            json.put("require_nickname", this.requireNickname ? 1 : 0);

            json.put("phone_number", phoneNumber);
            json.put("phone_regioncode", phoneRegionCode);

            {
                // sns_list is written as an object from account type to value, the form fromJSON
                // reads back.
                JSONObject list = new JSONObject();
                Enumeration<String> e = this.snsAccounts.keys();
                while (e.hasMoreElements()) {
                    String key = e.nextElement();
                    String value = this.snsAccounts.get(key);
                    list.put(key, value);
                }
                json.put("sns_list", list);
            }
            json.put("sns_type", snsType);
        } catch (JSONException e) {
            // A JSONException is logged, and the keys written so far are still returned.
            KTLog.e("UserModel", "toJson failed", e);
        }
        return json;
    }

    public void loadNewStatus(Context context) {
        if (context != null) {
            // A stored 2 means off; 1, or a missing key read as 0, means on.
            int flag = PrefsUtil.getPreferences(context).getInt("receive_new_status" + userId, 0);
            receiveNewStatus = flag != 2;
        }
    }

    public UserModel copy() {
        UserModel model = null;
        try {
            // Object.clone makes a shallow copy, so the copy shares the snsAccounts table and the
            // avatar bitmap with this one.
            model = (UserModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }

    public void saveNewStatus(Context context) {
        if (context != null) {
            String key = "receive_new_status" + userId;
            SharedPreferences.Editor editor = PrefsUtil.getEditor(context);
            // Stored as 1 for on and 2 for off, matching what loadNewStatus reads.
            editor.putInt(key, receiveNewStatus ? 1 : 2);
            PrefsUtil.apply(editor);
        }
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Delegates to copy, so the same shallow copy is returned.
        return copy();
    }

    public KTUser toKTUser() {
        KTUser user = new KTUser();
        user.setCity(city);
        user.setGender(gender);
        user.setHeaderUrl(headUrl);
        user.setNickname(nickname);
        user.setUserId(userId);
        user.setGameUserId(gameUserId);
        user.setNeedPresentNickname(requireNickname);
        return user;
    }

    public boolean isCurrentUser() {
        // False when nobody is logged in; otherwise compares the session user's id with userId.
        return LoginSession.isLoggedIn() ? LoginSession.currentUser().userId.equals(userId) : false;
    }

    public Bitmap getAvatar() {
        // Other users never get a bitmap. For the current user the first call returns null and
        // starts loadAvatar, and calls after the load finishes return the cached bitmap.
        if (isCurrentUser()) {
            if (avatar != null) {
                return avatar;
            }
            loadAvatar();
        }
        return null;
    }

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            userId = json.optString("user_id");
            nickname = json.optString("nickname");
            username = json.optString("username");
            gender = json.optInt("gender");
            // Gender codes of 3 or more are stored as 0.
            gender = gender >= 3 ? 0 : gender;
            email = json.optString("email");


            headUrl = json.optString("head_url");


            requireNickname = json.optInt("require_nickname") > 0;
            city = json.optString("city");
            replyCount = json.optInt("reply_count");
            topicCount = json.optInt("topic_count");
            topicFollowCount = json.optInt("topic_follow_count");

            beLikedCount = json.optInt("be_liked_count");

            lastLikeDate = json.optLong("last_like_date");
            // last_like_date is in seconds; 1500000000 gives 1500000000000 milliseconds.
            lastLikeDateMillis = lastLikeDate * 1000;

            userToken = json.optString("user_token");
            passwordFlag = json.optInt("password");
            gameUserId = json.optString("login_user_id");


            phoneNumber = json.optString("phone_number");
            phoneRegionCode = json.optString("phone_regioncode");

            newRegistered = json.optInt("new_registered") > 0;

            JSONObject friends = (JSONObject) json.opt("friends");
            // Without a friends object, friendCount keeps its previous value.
            if (friends != null) {
                friendCount = friends.optInt("count");
            }

            // The table is emptied first so accounts from an earlier parse don't linger; entries
            // with empty values are dropped, so snsCount counts only filled accounts.
            snsAccounts.clear();
            snsType = json.optString("sns_type");
            JSONObject list = json.optJSONObject("sns_list");
            if (list != null && list.length() > 0) {
                Iterator<String> iter = list.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = list.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        this.snsAccounts.put(key, value);
                    }
                }
            }
            snsCount = snsAccounts.size();
            // Runs after userId is set, because the preference key is built from it.
            loadNewStatus(AppContext.getContext());
        }
    }

    public void clearAvatar() {
        avatar = null;
    }

    public boolean hasPassword() {
        // Any positive password flag means a password is set.
        return this.passwordFlag > 0;
    }

    @Override
    public String toString() {
        // Prints the toJSON form, which includes userToken.
        return toJSON().toString();
    }

}
