/*
 * Static wrappers for the game server's HTTP endpoints. Each method builds a request with
 * NetRequestFactory.createRequest from a path resolved by ApiUrls.buildUrl, a boolean flag and the
 * caller's listener. It then adds parameters, an HTTP method or a reply type as needed, hands the
 * request to NetRequestFactory.execute and returns the int that call gives back. No state is kept
 * between calls, so they can be made in any order. setSuccessClass or setSuccessObject names the
 * type the reply is parsed into, and the listener passed in is attached to the request.
 */
package com.elmetia.core.api;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.NoticeContent;
import com.elmetia.model.GameInfo;
import com.elmetia.model.MessageState;
import com.elmetia.model.NotificationModel;
import com.elmetia.model.ShareInfo;
import com.elmetia.model.RewardItem;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.open.KTRewardItem;
import com.elmetia.parser.response.MessageListResponse;
import com.elmetia.parser.response.RewardResponse;
import com.elmetia.protocol.response.TopicListResult;

public class GameApi {
    /**
     * Sends no parameters and sets no reply type, so only the path and the POST method define this
     * call.
     */
    public static int uploadStartup(KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/startup/upload"), false,
                listener);
        // Sent as POST, like several calls below. Calls that never call setHttpMethod keep the
        // request's default method.
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);
    }

    public static int getBaseInfo(KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/general/baseinfo"), false,
                listener);
        // Set as a request extra, not through addParameter like the values the other calls send.
        request.putExtra("skip-ktenabled-check", true);
        return NetRequestFactory.execute(request);
    }

    public static int getRandomUsers(int count, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/user/randomlist"), false,
                listener);
        // The count is sent as given; no range is enforced here.
        request.addParameter("count", count);
        // The reply is read as a ContactsResponse taking the "users" list as RewardItem entries. The
        // key must match the field name in the server's reply.
        request.setSuccessObject(new ContactsResponse("users", RewardItem.class));
        return NetRequestFactory.execute(request);
    }

    public static int getSharedInfo(KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/share/shared"), false,
                listener);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        // The reply is parsed directly into a ShareInfo object.
        request.setSuccessClass(ShareInfo.class);
        return NetRequestFactory.execute(request);
    }

    // getMainContent 获取首页的各种元素数值
    public static int getMainContent(KTNetRequestListener listener) {
        // The path carries a version suffix, and the reply is parsed as TopicListResult. Changing
        // one without the other breaks parsing.
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/mainpage/content_v_1_3_4"), false,
                listener);
        request.setSuccessClass(TopicListResult.class);
        return NetRequestFactory.execute(request);
    }

    public static int queryMessageState(long lastTime, KTNetRequestListener listener) {
        // Passes true as the second createRequest argument. Only emptyMessages, deleteMessage and
        // requestReward do the same; every other call passes false.
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("query/state/messages"), true,
                listener);
        // lastTime is sent unchanged as "time". No check is made for zero or negative values.
        request.addParameter("time", lastTime);
        request.setSuccessClass(MessageState.class);
        return NetRequestFactory.execute(request);
    }

    // emptyMessages 清空消息
    public static int emptyMessages(KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/msgbox/empty"), true,
                listener);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);

    }

    public static int deleteMessage(String delMsgId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/msgbox/delete"), true,
                listener);
        // The id is passed as given, so a null delMsgId reaches the request as null.
        request.addParameter("msg_id", delMsgId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);
    }

    public static int getMessages(int msgId, int size, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/msgbox/list"), false, listener);
        // Both ints are turned into strings by concatenation. For example, msgId 120 and size 20
        // send "120" and "20". getLatestMessages takes its id already as a String.
        request.addParameter("last_msg_id", "" + msgId);
        request.addParameter("pagesize", "" + size);
        request.setSuccessObject(new MessageListResponse("contents", NotificationModel.class));
        return NetRequestFactory.execute(request);
    }

    // getLatestMessages 用于消息拉取
    public static int getLatestMessages(String lastMsgId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/msgbox/latest"), false,
                listener);
        // Concatenating with "" turns a null lastMsgId into the text "null" instead of a null
        // parameter.
        request.addParameter("last_msg_id", "" + lastMsgId);
        request.setSuccessObject(new MessageListResponse("contents", NotificationModel.class));
        return NetRequestFactory.execute(request);
    }

    // readMessages 已读消息
    public static int readMessages(String msgIds, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/msgbox/read"), false,
                listener);
        // All ids travel in one string, so how several ids are joined is up to the caller.
        request.addParameter("msg_ids", msgIds);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        // Parsed the same way as requestReward: a RewardResponse over the "contents" field holding
        // KTRewardItem entries.
        request.setSuccessObject(new RewardResponse("contents", KTRewardItem.class));
        return NetRequestFactory.execute(request);
    }

    public static int getStoreContent(KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/store/content"), false,
                listener);
        // Same ContactsResponse shape as getRandomUsers, but the list sits under "games" and is
        // parsed into GameInfo.
        request.setSuccessObject(new ContactsResponse("games", GameInfo.class));
        return NetRequestFactory.execute(request);
    }

    // requestReward 领取奖励接口
    public static int requestReward(String msgId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/rewards/request"), true,
                listener);
        request.addParameter("msg_id", msgId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        request.setSuccessObject(new RewardResponse("contents", KTRewardItem.class));
        return NetRequestFactory.execute(request);
    }

    public static int requestDeeplink(String msgId, String openUdid, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/deeplink/request"), false,
                listener);
        request.addParameter("msg_id", msgId);
        // A null openUdid is sent as the text "null", while msgId is passed unchanged.
        request.addParameter("open_udid", "" + openUdid);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        // The reply is parsed into a NoticeContent.
        request.setSuccessClass(NoticeContent.class);
        return NetRequestFactory.execute(request);
    }

    // promoteMessage 推广消息
    public static int promoteMessage(String msgId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/message/promotion"), false,
                listener);
        request.addParameter("msg_id", msgId);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);
    }
}
