package com.elmetia.model;

import org.json.JSONObject;

/**
 * One entry of the topic list: a topic (FeedModel) or, for type "promotion", a
 * CrossPromotionModel.
 */
public class ItemWrapper implements JsonParsable {
    public Object content;

    @Override
    public void fromJSON(JSONObject json, String filter) {
        // A null object leaves content null.
        if (json != null) {
            // Any other or missing type is taken as a topic.
            if ("promotion".equals(json.optString("type"))) {
                CrossPromotionModel promotion = new CrossPromotionModel();
                promotion.fromJSON(json, filter);
                content = promotion;
            } else {
                content = FeedModel.parse(json);
            }
        }
    }
}
