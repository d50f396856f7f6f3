/*
 * Fills a location upload's result code from the reply JSON; null JSON leaves it at 0.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * Reply to a location upload.
 */
public class LocationResponse implements JsonParsable {
    public int result;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            result = json.optInt("result");
        }
    }
}
