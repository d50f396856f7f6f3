/*
 * Holds one page of a server list response. fromJSON copies the paging cursors, total, time and
 * game id, then turns each element of the array under arrayKey into a new instance of itemClass
 * and collects them in list. The constructor must set arrayKey and itemClass before fromJSON runs,
 * since together they decide what gets parsed. size and limit read and trim that list afterwards.
 */
package com.elmetia.model;

import com.kryptanium.util.KTLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsResponse implements JsonParsable {


    /**
     * Shared by every instance; each fromJSON call with a non-null object replaces it.
     */
    private static JSONObject lastJson;


    public int nextCursor;
    public int previousCursor;
    public String previousCursorStr;
    public String nextCursorStr;
    public int total;
    public String arrayKey;
    public String gameId;
    public long time;
    public ArrayList<UserInfo> list;
    public Class itemClass;

    public ContactsResponse(String arrayKey, Class clazz) {
        this.arrayKey = arrayKey;
        this.itemClass = clazz;
    }

    public long getTime() {
        return time;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<UserInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Keeps only the first n items.
     */
    public void limit(int n) {
        // Drops items from the tail, so limit(3) on five items removes index 4 and then index 3; a
        // null list is left as is.
        while (list != null && list.size() > n) {
            list.remove(list.size() - 1);
        }
    }

    public int size() {
        return list == null ? 0 : list.size();
    }


    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            lastJson = json;
            total = json.optInt("total");
            time = json.optLong("time");
            previousCursor = json.optInt("previous_cursor");
            nextCursor = json.optInt("next_cursor");
            previousCursorStr = json.optString("previous_cursor_str");
            nextCursorStr = json.optString("next_cursor_str");
            gameId = json.optString("game_id");

            JSONArray items = json.optJSONArray(arrayKey);
            int itemCount = items == null ? 0 : items.length();

            // A new list is made on each parse, so items from an earlier call are discarded.
            list = new ArrayList<UserInfo>();
            for (int i = 0; i < itemCount; i++) {
                // With no itemClass, or one that doesn't implement JsonParsable, the loop stops at
                // the first element and the list stays empty.
                if (itemClass == null || !JsonParsable.class.isAssignableFrom(itemClass)) {
                    break;
                }
                try {
                    // newInstance needs an accessible no-argument constructor; when it fails the
                    // error is logged and that element is skipped, so the list can be shorter than
                    // the array.
                    JsonParsable itemModel = (JsonParsable) itemClass.newInstance();
                    itemModel.fromJSON(items.optJSONObject(i), filter);
                    list.add(itemModel);
                } catch (InstantiationException e) {
                    KTLog.d("KTPaginator", "", e);
                } catch (IllegalAccessException e) {
                    KTLog.d("KTPaginator", "", e);
                }
            }
        }
    }

}
