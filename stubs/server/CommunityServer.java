package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the community server (not the real one): a plain HTTP server on 127.0.0.1 that
 * keeps everything in memory and answers the endpoints the community code calls with results
 * computed from the requests. Every reply is the envelope {"code":0,"msg":"ok","data":{...}};
 * a failure has a non-zero code and its message. The SMS codes it "sends" are read through
 * {@link #smsCode(String, String)}. Start it with {@link #start(int)} or from the command line
 * (port as the only argument).
 */
public class CommunityServer {
    static final int WRONG_PASSWORD = 150202;
    static final int ACCOUNT_TAKEN = 150211;
    static final int NOT_LOGGED_IN = 10001;
    static final int BAD_REQUEST = 10002;
    static final int NOT_FOUND = 10004;

    private final HttpServer http;
    private final Random random = new Random();
    private int nextId = 1000;

    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<Topic> topics = new ArrayList<Topic>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Request> requests = new ArrayList<Request>();
    private final List<JSONObject> actions = new ArrayList<JSONObject>();
    private final List<String[]> likes = new ArrayList<String[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();
    private final List<JSONObject> games = new ArrayList<JSONObject>();

    static class User {
        String id, username, nickname, passwordHash, email = "", city = "", headUrl = "", phone = "", region = "";
        String gameUserId = "", snsType = "", snsId = "", token;
        int gender, topicCount, replyCount, beLikedCount;
        long lastLike, activeTime;
        double longitude, latitude;
        boolean located;
        final List<User> friends = new ArrayList<User>();
    }

    static class Topic {
        long id;
        int category, likeCount;
        User creator;
        String content;
        List<String> images = new ArrayList<String>();
        long createTime, modifyTime;
        final List<Reply> replies = new ArrayList<Reply>();
    }

    static class Reply {
        long id;
        int floor, likeCount;
        User creator;
        String content;
        List<String> images = new ArrayList<String>();
        long createTime;
    }

    static class Message {
        long id;
        User owner;
        String type, title, content, status = "0", url = "";
        long createTime;
    }

    static class Request {
        long id;
        User from, to;
        long time;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private CommunityServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a stand-in listening on 127.0.0.1 at this port (0 picks a free one). */
    public static CommunityServer start(int port) throws IOException {
        CommunityServer server = new CommunityServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code "sent" to this phone number, or null. */
    public synchronized String smsCode(String regionCode, String phone) {
        return smsCodes.get(regionCode + "-" + phone);
    }

    /** Sends a message to the user, as the server's operators do (type notification, reward, deeplink; a URL makes a promotion, or is the deeplink's link). */
    public synchronized void send(String userId, String type, String title, String content, String url) {
        message(findUser("id", userId), type, title, content, System.currentTimeMillis() / 1000).url = url;
    }

    /** The user's messages as "title status" (0 unread, 1 read, 2 reward claimed), oldest first. */
    public synchronized List<String> messages(String userId) {
        List<String> list = new ArrayList<String>();
        for (Message m : messages) {
            if (m.owner.id.equals(userId)) {
                list.add(m.title + " " + m.status);
            }
        }
        return list;
    }

    /** Adds a game to the catalogue the more-games list and the hot page show. */
    public synchronized void addGame(String name, String url) throws JSONException {
        games.add(new JSONObject().put("game_id", String.valueOf(++nextId)).put("name", name).put("url", url).put("icon_url", ""));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        CommunityServer server = start(port);
        System.out.println("community server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("files/")) {
            synchronized (this) {
                body = files.get(path.substring(6));
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            type = "image/jpeg";
        } else {
            JSONObject envelope = new JSONObject();
            try {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
                readParams(exchange, params, uploads);
                JSONObject data;
                synchronized (this) {
                    data = answer(path, params, uploads, "http://127.0.0.1:" + getPort() + "/");
                }
                envelope.put("code", 0).put("msg", "ok").put("data", data);
            } catch (Failure f) {
                put(envelope, "code", f.code);
                put(envelope, "msg", f.getMessage());
            } catch (Exception e) {
                put(envelope, "code", BAD_REQUEST);
                put(envelope, "msg", String.valueOf(e));
            }
            body = envelope.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- request reading ----

    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> uploads) throws IOException {
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        if (!"POST".equals(exchange.getRequestMethod())) {
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, uploads);
        } else {
            parseQuery(new String(body, "UTF-8"), params);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) throws IOException {
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        for (String part : text.split(delimiter)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            if (headers.contains("filename=")) {
                uploads.put(name, value.getBytes("ISO-8859-1"));
            } else {
                params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    // ---- endpoints ----

    private JSONObject answer(String path, Map<String, String> p, Map<String, byte[]> uploads, String base) throws Exception {
        User me = tokens.get(p.get("user_token"));
        long now = System.currentTimeMillis() / 1000;
        if (me != null) {
            me.activeTime = now;
        }
        JSONObject out = new JSONObject();
        if (path.equals("user/account/register_by_nickname")) {
            if (findUser("username", p.get("username")) != null) {
                throw new Failure(ACCOUNT_TAKEN, "This account is already registered");
            }
            User u = newUser(p.get("username"), p.get("username"), p.get("password"));
            return login(u).put("new_registered", 1);
        } else if (path.equals("user/account/login_by_nickname")) {
            User u = findUser("username", p.get("username"));
            return login(checkPassword(u != null ? u : findUser("email", p.get("username")), p.get("password")));
        } else if (path.equals("user/account/login_by_phone")) {
            return login(checkPassword(findPhone(p.get("phone_regioncode"), p.get("phone_number")), p.get("password")));
        } else if (path.equals("service/sms/verifycode")) {
            // Unlike a real verification service, this sends no SMS: the six-digit code (100000 to
            // 999999) is only kept under "region-phone", where checkCode and smsCode read it.
            smsCodes.put(p.get("phone_regioncode") + "-" + p.get("phone_number"), String.valueOf(100000 + random.nextInt(900000)));
            return out.put("result", 1);
        } else if (path.equals("user/account/register_by_phone")) {
            checkCode(p);
            if (findPhone(p.get("phone_regioncode"), p.get("phone_number")) != null) {
                throw new Failure(ACCOUNT_TAKEN, "This phone number is already registered");
            }
            User u = newUser(null, "u" + p.get("phone_number"), p.get("password"));
            u.phone = p.get("phone_number");
            u.region = p.get("phone_regioncode");
            return login(u).put("new_registered", 1);
        } else if (path.equals("user/account/resetpwd_by_sms_verifycode")) {
            checkCode(p);
            User u = findPhone(p.get("phone_regioncode"), p.get("phone_number"));
            if (u == null) {
                throw new Failure(NOT_FOUND, "No account has this phone number");
            }
            u.passwordHash = p.get("newpassword");
            return out.put("result", 1);
        } else if (path.equals("user/account/forgetpwd")) {
            // Unlike a real password-recovery request, this sends no mail. It only checks that
            // some account has this value as its email or username, then answers result 1.
            if (findUser("email", p.get("email")) == null && findUser("username", p.get("email")) == null) {
                throw new Failure(NOT_FOUND, "No account has this email");
            }
            return out.put("result", 1);
        } else if (path.equals("user/account/login_by_sns") || path.equals("user/account/register_by_sns")
                || path.equals("user/account/login_register_by_sns")) {
            User u = null;
            for (User x : users) {
                if (x.snsType.equals(p.get("snstype")) && x.snsId.equals(p.get("sns_user_id"))) {
                    u = x;
                }
            }
            if (u == null && path.endsWith("login_by_sns")) {
                throw new Failure(NOT_FOUND, "No account for this SNS user");
            }
            if (u == null) {
                String nick = p.containsKey("nickname") ? p.get("nickname") : p.get("snstype") + "_" + p.get("sns_user_id");
                u = newUser(null, nick, null);
                u.snsType = p.get("snstype");
                u.snsId = p.get("sns_user_id");
            }
            return login(u);
        } else if (path.equals("user/account/login_by_game")) {
            User u = findUser("game", p.get("login_user_id"));
            if (u == null) {
                u = newUser(null, "player" + p.get("login_user_id"), null);
                u.gameUserId = p.get("login_user_id");
            }
            return login(u);
        } else if (path.equals("user/account/bind_phone")) {
            User u = auth(me);
            checkCode(p);
            User holder = findPhone(p.get("phone_regioncode"), p.get("phone_number"));
            if (holder != null && holder != u) {
                throw new Failure(ACCOUNT_TAKEN, "This phone number is already registered");
            }
            u.phone = p.get("phone_number");
            u.region = p.get("phone_regioncode");
            if (p.get("password") != null) {
                u.passwordHash = p.get("password");
            }
            return userJson(u, true);
        } else if (path.equals("user/account/modifyprofile")) {
            User u = auth(me);
            u.city = p.containsKey("city") ? p.get("city") : u.city;
            u.email = p.containsKey("email") ? p.get("email") : u.email;
            u.gender = p.containsKey("gender") ? Integer.parseInt(p.get("gender")) : u.gender;
            u.nickname = p.containsKey("platform_nickname") ? p.get("platform_nickname") : u.nickname;
            u.passwordHash = p.containsKey("password") ? p.get("password") : u.passwordHash;
            if (uploads.containsKey("headdata")) {
                u.headUrl = base + "files/" + store(uploads.get("headdata"));
            }
            return userJson(u, true);
        } else if (path.equals("game/user/modify_profile")) {
            User u = auth(me);
            u.nickname = p.get("nickname");
            return userJson(u, true);
        } else if (path.equals("user/account/resetpwd")) {
            checkPassword(auth(me), p.get("password")).passwordHash = p.get("newpassword");
            return out.put("result", 1);
        } else if (path.equals("user/account/profile")) {
            User u = findUser("id", p.get("user_id"));
            if (u == null) {
                throw new Failure(NOT_FOUND, "No such user");
            }
            return userJson(u, false);
        } else if (path.equals("user/liker/list")) {
            List<User> likers = new ArrayList<User>();
            for (String[] like : likes) {
                User liker = findUser("id", like[0]);
                if (like[1].equals(p.get("user_id")) && !likers.contains(liker)) {
                    likers.add(liker);
                }
            }
            return users(likers, p, "pageindex", "pagesize");
        } else if (path.equals("user/account/privacypolicy")) {
            return out.put("content", "The community keeps your account, posts and friends to run its pages.").put("url", base + "privacy");
        } else if (path.equals("game/general/baseinfo")) {
            JSONArray categories = new JSONArray();
            categories.put(new JSONObject().put("id", 1).put("name", "General"));
            categories.put(new JSONObject().put("id", 2).put("name", "Tips"));
            return out.put("enabled", 1).put("features", 0x7fffffffL).put("app_name", "mmd")
                    .put("create_url", base).put("debug_mode", 0).put("time", now).put("categories", categories);
        } else if (path.equals("game/startup/upload") || path.equals("game/message/promotion") || path.equals("message/report/create")) {
            return out.put("result", 1);
        } else if (path.equals("game/mainpage/content_v_1_3_4")) {
            JSONArray hot = new JSONArray();
            JSONArray images = new JSONArray();
            for (Topic t : newestTopics(0)) {
                if (hot.length() < 10) {
                    hot.put(topicJson(t));
                }
                if (!t.images.isEmpty() && images.length() < 5) {
                    images.put(topicJson(t).put("url", t.images.get(0)));
                }
            }
            return out.put("topics", hot).put("images", images).put("games", new JSONArray(games));
        } else if (path.equals("game/user/lively_list") || path.equals("game/user/popularlist") || path.equals("game/user/randomlist")
                || path.equals("game/user/list")) {
            List<User> list = new ArrayList<User>(users);
            if (path.endsWith("lively_list")) {
                sortUsers(list, true);
            } else if (path.endsWith("popularlist")) {
                sortUsers(list, false);
            } else if (path.endsWith("randomlist")) {
                Collections.shuffle(list, random);
            }
            return users(list, p, "pageindex", p.containsKey("count") ? "count" : "pagesize");
        } else if (path.equals("game/msgbox/list") || path.equals("game/msgbox/latest")) {
            long last = parseLong(p.get("last_msg_id"));
            boolean latest = path.endsWith("latest");
            JSONArray contents = new JSONArray();
            long lastId = last;
            int size = size(p.get("pagesize"));
            for (int i = messages.size() - 1; i >= 0 && contents.length() < size; i--) {
                Message m = messages.get(i);
                if (m.owner == me && me != null && (latest ? m.id > last : (last == 0 || m.id < last))) {
                    contents.put(messageJson(m));
                    lastId = latest ? Math.max(lastId, m.id) : m.id;
                }
            }
            return out.put("contents", contents).put("total", contents.length()).put("last_msg_id", String.valueOf(lastId));
        } else if (path.equals("game/msgbox/read")) {
            for (String id : String.valueOf(p.get("msg_ids")).split(",")) {
                Message m = findMessage(me, id);
                if (m != null && "0".equals(m.status)) {
                    m.status = "1";
                }
            }
            return out.put("contents", new JSONArray());
        } else if (path.equals("game/msgbox/delete")) {
            messages.remove(mustFindMessage(auth(me), p.get("msg_id")));
            return out;
        } else if (path.equals("game/msgbox/empty")) {
            User u = auth(me);
            for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
                if (it.next().owner == u) {
                    it.remove();
                }
            }
            return out;
        } else if (path.equals("game/rewards/request")) {
            Message m = mustFindMessage(auth(me), p.get("msg_id"));
            if (!"reward".equals(m.type) || "2".equals(m.status)) {
                throw new Failure(BAD_REQUEST, "This reward was already claimed");
            }
            m.status = "2";
            JSONArray contents = new JSONArray();
            contents.put(new JSONObject().put("id", "coin").put("name", "Coins").put("count", 100).put("icon_url", ""));
            return out.put("contents", contents).put("success", 1);
        } else if (path.equals("game/deeplink/request")) {
            Message m = findMessage(me, p.get("msg_id"));
            if (m == null) {
                throw new Failure(NOT_FOUND, "No such message");
            }
            return out.put("deeplink", m.url);
        } else if (path.equals("query/state/messages")) {
            User u = auth(me);
            long since = parseLong(p.get("time"));
            int unread = 0, requested = 0;
            for (Message m : messages) {
                unread += m.owner == u && "0".equals(m.status) && m.createTime >= since ? 1 : 0;
            }
            for (Request r : pendingFor(u)) {
                requested += r.time >= since ? 1 : 0;
            }
            return out.put("time", now).put("messages", unread).put("friend_requests", requested);
        } else if (path.equals("game/share/shared")) {
            return out.put("title", "mmd").put("text", "Come and play with me").put("url", base).put("image_url", "");
        } else if (path.equals("game/store/content")) {
            return page(new JSONArray(games), "games", p, "pageindex", "pagesize", now);
        } else if (path.equals("user/game/list")) {
            return out.put("games", new JSONArray()).put("total", 0);
        } else if (path.equals("game/topic/list") || path.equals("game/topic/search")) {
            int category = (int) parseLong(p.get("category"));
            String keyword = p.get("keyword");
            JSONArray list = new JSONArray();
            for (Topic t : newestTopics(category)) {
                if (keyword == null || t.content.contains(keyword)) {
                    list.put(topicJson(t));
                }
            }
            return page(list, "topics", p, "pageindex", "pagesize", now);
        } else if (path.equals("game/topic/create")) {
            User u = auth(me);
            Topic t = new Topic();
            t.id = ++nextId;
            t.category = (int) parseLong(p.get("category"));
            t.creator = u;
            t.content = p.get("content");
            t.createTime = now;
            t.modifyTime = now;
            for (byte[] image : uploads.values()) {
                t.images.add(base + "files/" + store(image));
            }
            topics.add(t);
            u.topicCount++;
            action(u, "topic", t, null, now);
            return out.put("topics", new JSONArray().put(topicJson(t)));
        } else if (path.equals("game/topic/delete")) {
            Topic t = mustFindTopic(p.get("topic_id"));
            if (t.creator != auth(me)) {
                throw new Failure(BAD_REQUEST, "Only the author may delete this topic");
            }
            topics.remove(t);
            me.topicCount--;
            return out.put("topics", new JSONArray());
        } else if (path.equals("game/topic/like")) {
            User u = auth(me);
            Topic t = mustFindTopic(p.get("topic_id"));
            t.likeCount++;
            liked(u, t.creator, now);
            action(u, "like_topic", t, t.creator, now);
            return out.put("topics", new JSONArray().put(topicJson(t)));
        } else if (path.equals("topic/reply/list")) {
            JSONArray list = new JSONArray();
            for (Reply r : mustFindTopic(p.get("topic_id")).replies) {
                list.put(replyJson(r).put("topic_id", p.get("topic_id")));
            }
            return page(list, "replies", p, "pageindex", "pagesize", now);
        } else if (path.equals("topic/reply/create")) {
            User u = auth(me);
            Topic t = mustFindTopic(p.get("topic_id"));
            Reply r = new Reply();
            r.id = ++nextId;
            r.creator = u;
            r.content = p.get("content");
            r.createTime = now;
            r.floor = t.replies.isEmpty() ? 1 : t.replies.get(t.replies.size() - 1).floor + 1;
            for (byte[] image : uploads.values()) {
                r.images.add(base + "files/" + store(image));
            }
            t.replies.add(r);
            t.modifyTime = now;
            u.replyCount++;
            action(u, "reply", t, t.creator, now);
            return out.put("replies", new JSONArray().put(replyJson(r).put("topic_id", t.id))).put("total", t.replies.size());
        } else if (path.equals("topic/reply/delete") || path.equals("topic/reply/like")) {
            User u = auth(me);
            Topic t = mustFindTopic(p.get("topic_id"));
            Reply r = null;
            for (Reply x : t.replies) {
                r = String.valueOf(x.id).equals(p.get("reply_id")) ? x : r;
            }
            if (r == null) {
                throw new Failure(NOT_FOUND, "No such reply");
            }
            if (path.endsWith("like")) {
                r.likeCount++;
                liked(u, r.creator, now);
                action(u, "like_reply", t, r.creator, now);
            } else if (r.creator != u) {
                throw new Failure(BAD_REQUEST, "Only the author may delete this reply");
            } else {
                t.replies.remove(r);
                u.replyCount--;
            }
            return out;
        } else if (path.equals("user/topicfollow/list")) {
            JSONArray list = new JSONArray();
            for (Topic t : followedTopics(p.get("user_id"))) {
                list.put(topicJson(t));
            }
            return page(list, "topics", p, "pageindex", "pagesize", now);
        } else if (path.equals("friendlist/friends/list_by")) {
            User u = auth(me);
            if (p.containsKey("target_user_id")) {
                u = findUser("id", p.get("target_user_id"));
            }
            return users(u == null ? new ArrayList<User>() : u.friends, p, "cursor", "count");
        } else if (path.equals("friendlist/friendship_requests/list")) {
            JSONArray list = new JSONArray();
            for (Request r : pendingFor(auth(me))) {
                list.put(new JSONObject().put("request_id", String.valueOf(r.id)).put("user", userJson(r.from, false)).put("time", r.time));
            }
            return page(list, "requests", p, "cursor", "count", now);
        } else if (path.equals("friendlist/friendship_requests/check")) {
            return out.put("total", pendingFor(auth(me)).size());
        } else if (path.equals("friendlist/friendships/request")) {
            User u = auth(me);
            int count = 0;
            for (String id : String.valueOf(p.get("target_user_id")).split(",")) {
                User target = findUser("id", id.trim());
                if (target != null && target != u && !u.friends.contains(target) && findRequest(u, target) == null) {
                    Request r = new Request();
                    r.id = ++nextId;
                    r.from = u;
                    r.to = target;
                    r.time = now;
                    requests.add(r);
                    count++;
                }
            }
            if (count == 0) {
                throw new Failure(BAD_REQUEST, "No friend request could be sent");
            }
            return out.put("count", count);
        } else if (path.equals("friendlist/friendships/accept") || path.equals("friendlist/friendships/deny")) {
            User u = auth(me);
            Request r = null;
            for (Request x : pendingFor(u)) {
                r = String.valueOf(x.id).equals(p.get("request_id")) ? x : r;
            }
            if (r == null) {
                throw new Failure(NOT_FOUND, "No such friend request");
            }
            requests.remove(r);
            if (path.endsWith("accept")) {
                u.friends.add(r.from);
                r.from.friends.add(u);
                Request back = findRequest(u, r.from);
                if (back != null) {
                    requests.remove(back);
                }
            }
            return out.put("actions", new JSONArray());
        } else if (path.equals("friendlist/friendships/denyall")) {
            requests.removeAll(pendingFor(auth(me)));
            return out.put("actions", new JSONArray());
        } else if (path.equals("friendlist/friendships/remove")) {
            User u = auth(me);
            User target = findUser("id", p.get("target_user_id"));
            u.friends.remove(target);
            if (target != null) {
                target.friends.remove(u);
            }
            return out;
        } else if (path.equals("friendlist/friendships/show")) {
            auth(me);
            User source = findUser("id", p.get("source_user_id"));
            User target = findUser("id", p.get("target_user_id"));
            int status = source != null && source.friends.contains(target) ? 1 : (findRequest(source, target) != null ? 2 : 0);
            return out.put("status", status);
        } else if (path.equals("friendlist/action/list")) {
            User u = auth(me);
            JSONArray list = new JSONArray();
            for (int i = actions.size() - 1; i >= 0; i--) {
                JSONObject a = actions.get(i);
                if (u.friends.contains(findUser("id", a.getJSONObject("user").getString("user_id")))) {
                    list.put(a);
                }
            }
            return page(list, "actions", p, "cursor", "count", now);
        } else if (path.equals("friendlist/user/recommend") || path.equals("friendlist/user/specify")
                || path.equals("friendlist/user/search")) {
            User u = auth(me);
            String keyword = p.get("keyword");
            List<User> list = new ArrayList<User>();
            for (User x : users) {
                boolean match = keyword == null ? !u.friends.contains(x)
                        : x.nickname.contains(keyword) || (x.username != null && x.username.contains(keyword));
                if (x != u && match) {
                    list.add(x);
                }
            }
            return users(list, p, "cursor", "count");
        } else if (path.equals("friendlist/sns_friends/list_by")) {
            auth(me);
            List<User> list = new ArrayList<User>();
            for (String id : String.valueOf(p.get("ids")).split(",")) {
                for (User x : users) {
                    if (x.snsType.equals(p.get("snstype")) && x.snsId.equals(id.trim())) {
                        list.add(x);
                    }
                }
            }
            return users(list, p, "cursor", "count");
        } else if (path.equals("game/location/upload")) {
            User u = auth(me);
            u.longitude = Double.parseDouble(p.get("longitude"));
            u.latitude = Double.parseDouble(p.get("latitude"));
            u.located = true;
            return out.put("result", 1);
        } else if (path.equals("game/user/nearby_list")) {
            double lon = Double.parseDouble(p.get("longitude"));
            double lat = Double.parseDouble(p.get("latitude"));
            JSONArray list = new JSONArray();
            for (User x : users) {
                if (x.located && x != me && list.length() < size(p.get("count"))) {
                    long meters = Math.round(Math.hypot(x.longitude - lon, x.latitude - lat) * 111000);
                    list.put(userJson(x, false).put("distance", meters).put("is_friend", me != null && me.friends.contains(x) ? 1 : 0));
                }
            }
            return out.put("users", list).put("total", list.length());
        } else if (path.equals("account/addressbook/upload")) {
            JSONArray book = new JSONArray(p.get("addressbook"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < book.length(); i++) {
                JSONObject entry = book.getJSONObject(i);
                User x = findPhone(entry.optString("phone_regioncode"), entry.optString("phone_number"));
                if (x != null && x != me) {
                    list.put(new JSONObject().put("phone_number", x.phone).put("phone_regioncode", x.region).put("user_id", x.id)
                            .put("nickname", x.nickname).put("is_friend", me != null && me.friends.contains(x) ? 1 : 0));
                }
            }
            return out.put("users", list).put("total", list.length());
        } else if (path.equals("leaderboard/score/submit")) {
            User u = auth(me);
            Map<String, Long> board = board(p.get("leaderboard_id"));
            long score = Long.parseLong(p.get("scores"));
            if (!board.containsKey(u.id) || board.get(u.id) < score) {
                board.put(u.id, score);
            }
            return out.put("result", 1);
        } else if (path.startsWith("leaderboard/users/list") || path.startsWith("leaderboard/friends/list")) {
            boolean friendsOnly = path.startsWith("leaderboard/friends");
            User u = friendsOnly ? auth(me) : me;
            final Map<String, Long> board = board(p.get("leaderboard_id"));
            List<String> ids = new ArrayList<String>();
            for (String id : board.keySet()) {
                User x = findUser("id", id);
                if (!friendsOnly || x == u || u.friends.contains(x)) {
                    ids.add(id);
                }
            }
            Collections.sort(ids, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return board.get(b).compareTo(board.get(a));
                }
            });
            int offset = (int) parseLong(p.containsKey("cursor") ? p.get("cursor") : p.get("pageindex"));
            int size = size(p.containsKey("count") ? p.get("count") : p.get("pagesize"));
            JSONArray list = new JSONArray();
            for (int i = offset; i < ids.size() && i < offset + size; i++) {
                User x = findUser("id", ids.get(i));
                list.put(new JSONObject().put(friendsOnly ? "friend_rank" : "rank", String.valueOf(i + 1))
                        .put("score", String.valueOf(board.get(x.id))).put("user_id", x.id).put("nick_name", x.nickname)
                        .put("head_url", x.headUrl).put("login_user_id", x.gameUserId).put("gender", x.gender)
                        .put("is_friend", u != null && u.friends.contains(x) ? 1 : 0));
            }
            int next = offset + list.length();
            return out.put("leaderboards", list).put("total", ids.size()).put("next_cursor", next < ids.size() ? next : 0);
        }
        throw new Failure(NOT_FOUND, "Unknown endpoint " + path);
    }

    // ---- helpers ----

    private User newUser(String username, String nickname, String passwordHash) {
        User u = new User();
        u.id = String.valueOf(++nextId);
        u.username = username;
        u.nickname = nickname;
        u.passwordHash = passwordHash;
        users.add(u);
        long now = System.currentTimeMillis() / 1000;
        message(u, "notification", "Welcome", "Welcome to the community, " + nickname + "!", now);
        message(u, "reward", "A gift for you", "Claim your welcome reward.", now);
        return u;
    }

    private Message message(User owner, String type, String title, String content, long now) {
        Message m = new Message();
        m.id = ++nextId;
        m.owner = owner;
        m.type = type;
        m.title = title;
        m.content = content;
        m.createTime = now;
        messages.add(m);
        return m;
    }

    private JSONObject login(User u) throws JSONException {
        if (u.token == null) {
            u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.put(u.token, u);
        }
        return userJson(u, true);
    }

    private static User checkPassword(User u, String passwordHash) throws Failure {
        if (u == null) {
            throw new Failure(WRONG_PASSWORD, "Wrong account or password");
        }
        if (u.passwordHash == null || !u.passwordHash.equals(passwordHash)) {
            throw new Failure(WRONG_PASSWORD, "Wrong account or password");
        }
        return u;
    }

    private void checkCode(Map<String, String> p) throws Failure {
        String code = smsCodes.get(p.get("phone_regioncode") + "-" + p.get("phone_number"));
        if (code == null || !code.equals(p.get("verifycode"))) {
            throw new Failure(BAD_REQUEST, "Wrong verification code");
        }
    }

    private static User auth(User me) throws Failure {
        if (me == null) {
            throw new Failure(NOT_LOGGED_IN, "Please log in first");
        }
        return me;
    }

    private User findUser(String key, String value) {
        if (value == null) {
            return null;
        }
        for (User u : users) {
            String v = key.equals("id") ? u.id : key.equals("username") ? u.username : key.equals("email") ? u.email : u.gameUserId;
            if (value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    /** The topics the user wrote or replied to, newest first: the profile's topic list. */
    private List<Topic> followedTopics(String userId) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : newestTopics(0)) {
            boolean replied = false;
            for (Reply r : t.replies) {
                replied |= r.creator.id.equals(userId);
            }
            if (replied || t.creator.id.equals(userId)) {
                list.add(t);
            }
        }
        return list;
    }

    private User findPhone(String region, String phone) {
        for (User u : users) {
            if (u.phone.length() > 0 && u.phone.equals(phone) && u.region.equals(region)) {
                return u;
            }
        }
        return null;
    }

    private Message findMessage(User owner, String id) {
        for (Message m : messages) {
            if (m.owner == owner && String.valueOf(m.id).equals(id == null ? null : id.trim())) {
                return m;
            }
        }
        return null;
    }

    private Message mustFindMessage(User owner, String id) throws Failure {
        Message m = findMessage(owner, id);
        if (m == null) {
            throw new Failure(NOT_FOUND, "No such message");
        }
        return m;
    }

    private Topic mustFindTopic(String id) throws Failure {
        for (Topic t : topics) {
            if (String.valueOf(t.id).equals(id)) {
                return t;
            }
        }
        throw new Failure(NOT_FOUND, "No such topic");
    }

    private Request findRequest(User from, User to) {
        for (Request r : requests) {
            if (r.from == from && r.to == to) {
                return r;
            }
        }
        return null;
    }

    private List<Request> pendingFor(User u) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : requests) {
            if (r.to == u) {
                list.add(r);
            }
        }
        return list;
    }

    private List<Topic> newestTopics(int category) {
        List<Topic> list = new ArrayList<Topic>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            if (category == 0 || topics.get(i).category == category) {
                list.add(topics.get(i));
            }
        }
        return list;
    }

    private void liked(User liker, User owner, long now) {
        owner.beLikedCount++;
        owner.lastLike = now;
        likes.add(new String[] { liker.id, owner.id });
    }

    private void action(User u, String type, Topic t, User target, long now) throws JSONException {
        JSONObject a = new JSONObject().put("user", userJson(u, false)).put("type", type).put("time", now).put("topic", topicJson(t));
        if (target != null) {
            a.put("target", userJson(target, false));
        }
        actions.add(a);
    }

    private Map<String, Long> board(String id) {
        Map<String, Long> board = scores.get(id);
        if (board == null) {
            board = new HashMap<String, Long>();
            scores.put(id, board);
        }
        return board;
    }

    private String store(byte[] data) {
        String name = (++nextId) + ".jpg";
        files.put(name, data);
        return name;
    }

    private static void sortUsers(List<User> list, final boolean byActivity) {
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                long x = byActivity ? a.activeTime : a.beLikedCount;
                long y = byActivity ? b.activeTime : b.beLikedCount;
                return x == y ? 0 : (x > y ? -1 : 1);
            }
        });
    }

    private JSONObject users(List<User> list, Map<String, String> p, String offsetKey, String sizeKey) throws JSONException {
        JSONArray array = new JSONArray();
        for (User u : list) {
            array.put(userJson(u, false));
        }
        return page(array, "users", p, offsetKey, sizeKey, System.currentTimeMillis() / 1000);
    }

    /** The slice of the list from the offset parameter, with total, time and the next cursor. */
    private static JSONObject page(JSONArray all, String key, Map<String, String> p, String offsetKey, String sizeKey, long now)
            throws JSONException {
        int offset = (int) parseLong(p.get(offsetKey));
        int size = size(p.get(sizeKey));
        JSONArray slice = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + size; i++) {
            slice.put(all.get(i));
        }
        int next = offset + slice.length();
        return new JSONObject().put(key, slice).put("total", all.length()).put("time", now)
                .put("next_cursor", next < all.length() ? next : 0).put("previous_cursor", offset);
    }

    private static int size(String value) {
        int size = (int) parseLong(value);
        return size <= 0 ? 20 : size;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject userJson(User u, boolean own) throws JSONException {
        JSONObject json = new JSONObject().put("user_id", u.id).put("nickname", u.nickname).put("username", u.username == null ? "" : u.username)
                .put("gender", u.gender).put("email", u.email).put("head_url", u.headUrl).put("city", u.city)
                .put("reply_count", u.replyCount).put("topic_count", u.topicCount).put("topic_follow_count", followedTopics(u.id).size()).put("be_liked_count", u.beLikedCount)
                .put("last_like_date", u.lastLike).put("login_user_id", u.gameUserId).put("phone_number", u.phone)
                .put("phone_regioncode", u.region).put("sns_type", u.snsType)
                .put("sns_list", u.snsId.isEmpty() ? new JSONObject() : new JSONObject().put(u.snsType, u.snsId))
                .put("friends", new JSONObject().put("count", u.friends.size()));
        if (own) {
            json.put("user_token", u.token).put("password", u.passwordHash == null ? 0 : 1);
        }
        return json;
    }

    private JSONObject topicJson(Topic t) throws JSONException {
        JSONArray images = new JSONArray();
        for (String url : t.images) {
            images.put(new JSONObject().put("url", url));
        }
        return new JSONObject().put("platform", "android").put("topic_id", t.id).put("creator", userJson(t.creator, false))
                .put("content", t.content).put("like_count", t.likeCount).put("create_time", t.createTime)
                .put("modify_time", t.modifyTime).put("topped", 0).put("locked", 0).put("images", images)
                .put("reply_count", t.replies.size()).put("category", t.category);
    }

    private JSONObject replyJson(Reply r) throws JSONException {
        JSONArray images = new JSONArray();
        for (String url : r.images) {
            images.put(new JSONObject().put("url", url));
        }
        return new JSONObject().put("reply_id", String.valueOf(r.id)).put("content", r.content).put("creator", userJson(r.creator, false))
                .put("create_time", r.createTime).put("like_count", r.likeCount).put("dislike_count", 0).put("floor", r.floor)
                .put("images", images);
    }

    private static JSONObject messageJson(Message m) throws JSONException {
        return new JSONObject().put("msg_id", String.valueOf(m.id)).put("type", m.type).put("create_time", String.valueOf(m.createTime))
                .put("title", m.title).put("content", m.content).put("status", m.status).put("alert_level", 0)
                .put("button_title", "reward".equals(m.type) ? "Claim" : "").put("download_url", m.url).put("action_data", m.url);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
