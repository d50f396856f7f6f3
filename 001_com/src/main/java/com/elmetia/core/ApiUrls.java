package com.elmetia.core;

import com.elmetia.res.R;

/**
 * Full endpoint URLs: the server base URL from the setting community_server_url, plus the path.
 */
public class ApiUrls {

    public static String buildUrl(String path) {
        return AppContext.getContext().getString(R.string.community_server_url) + path;
    }
}
