package com.elmetia.model;

import org.json.JSONObject;

/**
 * Plain outcome of a call such as sending an SMS code or changing a password.
 */
public class ResultResponse implements JsonParsable {
    public int result;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        if (json != null) {
            // A missing or non-numeric "result" reads as 0.
            result = json.optInt("result");
        }
    }
}
