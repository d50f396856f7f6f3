package com.elmetia.model;

import org.json.JSONObject;

/**
 * A model filled from a JSON object of the community server's reply.
 */
public interface JsonParsable extends UserInfo {
    /**
     * json may be null; the models shown then leave their fields unchanged.
     */
    void fromJSON(JSONObject json, String filter);
}
