package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's community settings, as the server's game/general/baseinfo reply gives them:
 * whether the community is on, its feature bits, the app's name, the invite link and the topic
 * categories. The app key comes from the game.
 */
public class AppConstants {
    public static boolean enabled;
    public static long features;
    public static String appName;
    /**
     * Not set by update; it comes from the game.
     */
    public static String appKey;
    public static String createUrl;
    public static int debugMode;
    public static long serverTime;
    public static ArrayList<TopicCategory> categories = new ArrayList<TopicCategory>();

    public static class TopicCategory {
        public int id;
        public String name;
    }

    public static boolean isFeatureEnabled() {
        return enabled;
    }

    /** Whether feature bit n of the baseinfo features is on. */
    public static boolean isEnabled(int bit) {
        // bit must be 0 to 63, as Java masks the shift and 64 tests bit 0 again. Example: features
        // 8 makes bit 3 on.
        return (features & (1L << bit)) != 0;
    }

    /** Takes the values of a game/general/baseinfo reply. */
    public static void update(JSONObject json) {
        // Any positive value turns it on; a missing key reads as 0, so off.
        enabled = json.optInt("enabled") > 0;
        features = json.optLong("features");
        appName = json.optString("app_name");
        createUrl = json.optString("create_url");
        debugMode = json.optInt("debug_mode");
        serverTime = json.optLong("time");
        ArrayList<TopicCategory> list = new ArrayList<TopicCategory>();
        JSONArray array = json.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            TopicCategory category = new TopicCategory();
            category.id = item.optInt("id");
            category.name = item.optString("name");
            list.add(category);
        }
        // Built apart and swapped in at the end, so readers never see a half-filled list.
        categories = list;
    }
}
