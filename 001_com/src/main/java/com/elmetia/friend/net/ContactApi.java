/*
 * Builds and starts the HTTP requests for nearby users, location upload, friend lists and
 * friendship changes. Every method follows the same steps: ApiUrls.buildUrl gives the endpoint,
 * NetRequestFactory.createRequest makes a KTNetRequest with a boolean flag and the caller's
 * listener, parameters are added, POST is set where needed, and the request id from
 * NetRequestFactory.execute is returned. Most methods declare how a successful body is parsed,
 * either with a response wrapper that names a JSON key and an element class, or with a single
 * class. The flag is true for the friendlist endpoints and false for the game, user game and
 * address book ones; the class holds no state.
 */
package com.elmetia.friend.net;

import android.text.TextUtils;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.ContactEntry;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.AddFriendsResponse;
import com.elmetia.model.FriendStatusResponse;
import com.elmetia.model.GameInfo;
import com.elmetia.model.LocationResponse;
import com.elmetia.model.NearbyUser;
import com.elmetia.model.RequestUser;
import com.elmetia.model.TopicData;
import com.elmetia.model.UserModel;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.protocol.response.FriendActionsResponse;

public class ContactApi {

    /**
     * NearbyUsersPage passes 20 as count; the result is a ContactsResponse over the "users" key.
     */
    public static int getNearbyUsers(final double longitude, final double latitude, final int count, KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("game/user/nearby_list");

        KTNetRequest request = NetRequestFactory.createRequest(url, false, listener);
        request.addParameter("longitude", longitude);
        request.addParameter("latitude", latitude);
        request.addParameter("count", count);
        // Entries are parsed as NearbyUser, which NearbyUsersPage relies on when it casts
        // each UserInfo back to NearbyUser.
        request.setSuccessObject(new ContactsResponse("users", NearbyUser.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * POST; NearbyUsersPage passes a null listener and does not look at the result, which is
     * parsed as a LocationResponse.
     */
    public static int uploadLocation(final double longitude, final double latitude, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("game/location/upload");
        KTNetRequest request = NetRequestFactory.createRequest(url, false, listener);
        request.addParameter("longitude", longitude);
        request.addParameter("latitude", latitude);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessClass(LocationResponse.class);

        return NetRequestFactory.execute(request);
    }

    /**
     * Pages by cursor, count and time, and parses the "requests" key as RequestUser entries.
     */
    public static int getFriendRequests(final int cursor, final int count, final long time, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendship_requests/list");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("cursor", cursor);
        request.addParameter("count", count);
        request.addParameter("time", time);
        request.setSuccessObject(new ContactsResponse("requests", RequestUser.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * count is sent as a string, so 10 becomes "10", while cursor goes in as an int.
     */
    public static int getFriendActions(final int cursor, final int count, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/action/list");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("cursor", cursor);
        request.addParameter("count", "" + count);
        request.setSuccessObject(new FriendActionsResponse("actions", TopicData.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * The cursor argument is sent under the key count and only when it is nonzero, so 0 leaves the
     * parameter out; 15 sends count=15.
     */
    public static int getRecommendedUsers(final int cursor, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/user/recommend");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        if (cursor != 0) {
            request.addParameter("count", cursor);
        }
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * Parsed with setSuccessClass into one RequestUser rather than a list wrapper.
     */
    public static int checkFriendRequests(final long time, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendship_requests/check");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("time", time);
        request.setSuccessClass(RequestUser.class);

        return NetRequestFactory.execute(request);
    }

    /**
     * Sends only joingame=0, with no cursor or target user.
     */
    public static int getFriends(final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friends/list_by");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("joingame", 0);
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * userId is sent unchanged as target_user_id, so the comma-joined list from NearbyUsersPage,
     * such as "12,34", goes out as one value.
     */
    public static int requestFriendship(final String userId, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendships/request");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("target_user_id", userId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessClass(AddFriendsResponse.class);

        return NetRequestFactory.execute(request);
    }

    /**
     * The only request here that sets the "sign-required" extra.
     */
    public static int showFriendship(final String sourceId, final String targetId, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendships/show");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("source_user_id", sourceId);
        request.addParameter("target_user_id", targetId);
        request.putExtra("sign-required", true);
        request.setSuccessClass(FriendStatusResponse.class);

        return NetRequestFactory.execute(request);
    }

    /**
     * All three values are strings, passed through as given.
     */
    public static int getSpecifiedUsers(final String count, final String userType, final String specify,
            final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/user/specify");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("count", count);
        request.addParameter("user_type", userType);
        request.addParameter("specify", specify);
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * The type argument is sent under the key time.
     */
    public static int searchUsers(final String keyword, final String cursor, final String count, final String type,
            final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/user/search");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("keyword", keyword);
        request.addParameter("cursor", cursor);
        request.addParameter("count", count);
        request.addParameter("time", type);
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * Same flag as the nearby query (false), with the "users" key parsed as UserModel.
     */
    public static int getLivelyUsers(final int count, final KTNetRequestListener listener) {

        String url = ApiUrls.buildUrl("game/user/lively_list");
        KTNetRequest request = NetRequestFactory.createRequest(url, false, listener);
        request.addParameter("count", count);
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * POST with no parameters; the reply is read as actions, like accept and deny.
     */
    public static int denyAllRequests(final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendships/denyall");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessObject(new FriendActionsResponse("actions", TopicData.class));

        return NetRequestFactory.execute(request);
    }

    public static int getFriendsBy(final String userId, final int cursor, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friends/list_by");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        // A null or empty id leaves target_user_id out, which makes this request the same as
        // getFriends from the given cursor.
        if (!TextUtils.isEmpty(userId)) {
            request.addParameter("target_user_id", userId);
        }
        // cursor and joingame=0 are always sent, whether or not a target id was added.
        request.addParameter("cursor", cursor);
        request.addParameter("joingame", 0);
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));
        return NetRequestFactory.execute(request);
    }

    /**
     * POST with fixed joingame=0 and friend_type=1; ids and snstype are passed through as given.
     */
    public static int getSnsFriends(final String snsType, final String ids, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/sns_friends/list_by");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("joingame", 0);
        request.addParameter("friend_type", 1);
        request.addParameter("ids", ids);
        request.addParameter("snstype", snsType);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessObject(new ContactsResponse("users", UserModel.class));
        return NetRequestFactory.execute(request);
    }

    public static int getUserGames(final String userId, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("user/game/list");
        KTNetRequest request = NetRequestFactory.createRequest(url, false, listener);

        // Concatenating with "" turns a null id into the text "null".
        request.addParameter("user_id", "" + userId);
        // Fixed first page of 30 games, with sort and time values at 0; the "games" key is parsed
        // as GameInfo.
        request.addParameter("pageindex", 0);
        request.addParameter("pagesize", 30);
        request.addParameter("sortby", 0);
        request.addParameter("sorttype", 0);
        request.addParameter("time", 0);

        request.setSuccessObject(new ContactsResponse("games", GameInfo.class));
        return NetRequestFactory.execute(request);
    }

    /**
     * The only method here that sets neither a success object nor a success class.
     */
    public static int removeFriend(final String userId, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendships/remove");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("target_user_id", userId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);

        return NetRequestFactory.execute(request);
    }

    /**
     * Accept and deny take the request's own id, not a user id, and both read the reply as
     * actions.
     */
    public static int acceptRequest(final String requestId, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendships/accept");
        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("request_id", requestId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessObject(new FriendActionsResponse("actions", TopicData.class));

        return NetRequestFactory.execute(request);
    }

    public static int denyRequest(final String requestId, final KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("friendlist/friendships/deny");

        KTNetRequest request = NetRequestFactory.createRequest(url, true, listener);
        request.addParameter("request_id", requestId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessObject(new FriendActionsResponse("actions", TopicData.class));

        return NetRequestFactory.execute(request);
    }

    /**
     * The whole address book text goes in one POST parameter, and the matched "users" come back as
     * ContactEntry items.
     */
    public static int uploadAddressBook(String msg, KTNetRequestListener listener) {
        String url = ApiUrls.buildUrl("account/addressbook/upload");
        KTNetRequest netRequest = NetRequestFactory.createRequest(url, false, listener);
        netRequest.addParameter("addressbook", msg);
        netRequest.setHttpMethod(KTNetRequest.METHOD_POST);
        netRequest.setSuccessObject(new ContactsResponse("users", ContactEntry.class));
        return NetRequestFactory.execute(netRequest);
    }
}
