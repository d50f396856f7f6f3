/*
 * Wraps forum server calls as static methods. Each one builds a KTNetRequest for an ApiUrls path,
 * adds parameters, optionally attaches a success object describing the reply, and hands the
 * request to NetRequestFactory.execute, returning that call's int result. The caller's listener is
 * passed to the factory with the request. Writes (report, delete, like, create) are sent as POST
 * with true as the factory flag. The list, search and popular-user reads pass false and keep the
 * request's default method. Paged reads send pageindex, pagesize and time, and the Default
 * variants fix both sort values at 0.
 */
package com.elmetia.d.api;

import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.ItemWrapper;
import com.elmetia.model.ReplyModel;
import com.elmetia.model.ThreadModel;
import com.elmetia.model.UserModel;
import com.elmetia.net.defaults.NetRequestFactory;
import com.elmetia.protocol.parser.NamedListParser;

import java.util.ArrayList;

public class ForumApi {

    /**
     * Shared by both report calls: type says what the id names (1 for a topic in reportTopic, 3
     * for a reply in reportReply), and type_id carries the id itself.
     */
    private static int createReport(long id, int type, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("message/report/create"),
                true, listener);
        request.addParameter("type", type);
        request.addParameter("type_id", id);
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);
    }

    public static int reportTopic(long topicId, KTNetRequestListener listener) {
        return createReport(topicId, 1, listener);
    }

    public static int deleteTopic(long topicId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/topic/delete"),
                true, listener);
        request.addParameter("topic_id", String.valueOf(topicId));
        request.setHttpMethod(KTNetRequest.METHOD_POST);

        // The success object is built from the key "topics" and ThreadModel, as in likeTopic and
        // getFollowedTopics.
        ContactsResponse res = new ContactsResponse("topics", ThreadModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    /**
     * Sends both ids as strings; unlike deleteTopic, no success object is attached.
     */
    public static int deleteReply(long topicId, long replyId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("topic/reply/delete"),
                true, listener);
        request.addParameter("topic_id", String.valueOf(topicId));
        request.addParameter("reply_id", String.valueOf(replyId));
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);
    }

    public static int reportReply(long replyId, KTNetRequestListener listener) {
        return createReport(replyId, 3, listener);
    }

    public static int likeReply(long replyId, long topicId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("topic/reply/like"),
                true, listener);
        request.addParameter("reply_id", String.valueOf(replyId));
        request.addParameter("topic_id", String.valueOf(topicId));
        request.setHttpMethod(KTNetRequest.METHOD_POST);
        return NetRequestFactory.execute(request);
    }

    /**
     * topicId is a String here, unlike the long ids elsewhere; String.valueOf turns a null id into
     * the text "null".
     */
    public static int likeTopic(String topicId, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/topic/like"),
                true, listener);
        request.addParameter("topic_id", String.valueOf(topicId));
        request.setHttpMethod(KTNetRequest.METHOD_POST);

        ContactsResponse res = new ContactsResponse("topics", ThreadModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    /**
     * Reply page request; sortby and sorttype are sent as given, and the success object is a
     * NamedListParser for "replies" with ReplyModel items.
     */
    public static int getReplyList(long topicId, int pageIndex, int pageSize, int sortby,
            int sortType, long time, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("topic/reply/list"),
                false, listener);
        request.addParameter("topic_id", "" + topicId);
        request.addParameter("pageindex", String.valueOf(pageIndex));
        request.addParameter("pagesize", String.valueOf(pageSize));
        request.addParameter("time", "" + time);
        request.addParameter("sortby", String.valueOf(sortby));
        request.addParameter("sorttype", String.valueOf(sortType));

        NamedListParser res = new NamedListParser("replies", ReplyModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    public static int createReply(String content, ArrayList<byte[]> fileDatas, long topicId,
            KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("topic/reply/create"),
                true, listener);
        request.addParameter("content", content);
        request.addParameter("topic_id", topicId);

        // A null or empty fileDatas adds no files. Otherwise each array becomes a part named
        // images plus its list index, e.g. three pictures give images0, images1 and images2.
        int length = fileDatas == null ? 0 : fileDatas.size();
        for (int i = 0; i < length; i++) {
            byte[] data = fileDatas.get(i);
            request.addFile("images" + i, data);
        }

        request.setHttpMethod(KTNetRequest.METHOD_POST);

        NamedListParser res = new NamedListParser("replies", ReplyModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    /**
     * Uses the same upload naming as createReply, but attaches no success object.
     */
    public static int createTopic(String content, int category, ArrayList<byte[]> fileDatas,
            KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/topic/create"),
                true, listener);
        request.addParameter("category", category);
        request.addParameter("content", content);

        int length = fileDatas == null ? 0 : fileDatas.size();
        for (int i = 0; i < length; i++) {
            byte[] data = fileDatas.get(i);
            request.addFile("images" + i, data);
        }

        request.setHttpMethod(KTNetRequest.METHOD_POST);

        return NetRequestFactory.execute(request);
    }

    /**
     * userId is sent as given. The followed-topic list uses the "topics" key with ThreadModel,
     * while getTopicList and searchTopics use ItemWrapper.
     */
    public static int getFollowedTopics(String userId, int pageIndex, int pageSize, int sortBy,
            int sortType, long time, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls
                .buildUrl("user/topicfollow/list"), false, listener);
        request.addParameter("user_id", userId);
        request.addParameter("time", "" + time);
        request.addParameter("pageindex", String.valueOf(pageIndex));
        request.addParameter("pagesize", String.valueOf(pageSize));
        request.addParameter("sortby", String.valueOf(sortBy));
        request.addParameter("sorttype", String.valueOf(sortType));

        ContactsResponse res = new ContactsResponse("topics", ThreadModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    /**
     * Fixes sortBy and sortType at 0, the same values getTopicList hard-codes.
     */
    public static int getDefaultFollowedTopics(String userId, int pageIndex, int pageSize, long time,
            KTNetRequestListener listener) {
        return getFollowedTopics(userId, pageIndex, pageSize, 0, 0, time, listener);
    }

    /**
     * Takes no parameters; users are described under "users" as UserModel, as in getUserList.
     */
    public static int getPopularUsers(KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/user/popularlist"),
                false, listener);

        ContactsResponse res = new ContactsResponse("users", UserModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    public static int getTopicList(int category, int pageIndex, int pageSize, long time,
            KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory
                .createRequest(ApiUrls.buildUrl("game/topic/list"), false, listener);
        // sorttype and sortby are always sent as "0", so callers of this method cannot choose a
        // sort order.
        request.addParameter("category", "" + category);
        request.addParameter("pagesize", "" + pageSize);
        request.addParameter("sorttype", "0");
        request.addParameter("sortby", "0");
        request.addParameter("pageindex", "" + pageIndex);
        request.addParameter("time", "" + time);

        ContactsResponse res = new ContactsResponse("topics", ItemWrapper.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    public static int getDefaultUserList(int pageIndex, int pageSize, long time,
            KTNetRequestListener listener) {
        return getUserList(pageIndex, pageSize, 0, 0, time, listener);
    }

    /**
     * Unlike the other list reads, search sends no sort parameters, only category, paging, time
     * and keyword.
     */
    public static int searchTopics(int category, String keyword, int pageIndex, int pageSize,
            long time, KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/topic/search"),
                false, listener);
        request.addParameter("category", "" + category);
        request.addParameter("pageindex", String.valueOf(pageIndex));
        request.addParameter("pagesize", String.valueOf(pageSize));
        request.addParameter("time", "" + time);
        request.addParameter("keyword", keyword);

        ContactsResponse res = new ContactsResponse("topics", ItemWrapper.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

    /**
     * The general user page request; getDefaultUserList calls it with both sort values set to 0.
     */
    public static int getUserList(int pageIndex, int pageSize, int sortby, int sorttype, long time,
            KTNetRequestListener listener) {
        KTNetRequest request = NetRequestFactory.createRequest(ApiUrls.buildUrl("game/user/list"),
                false, listener);
        request.addParameter("pageindex", String.valueOf(pageIndex));
        request.addParameter("pagesize", String.valueOf(pageSize));
        request.addParameter("sortby", String.valueOf(sortby));
        request.addParameter("sorttype", String.valueOf(sorttype));
        request.addParameter("time", "" + time);

        ContactsResponse res = new ContactsResponse("users", UserModel.class);
        request.setSuccessObject(res);

        return NetRequestFactory.execute(request);
    }

}
