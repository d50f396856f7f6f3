package com.elmetia.core;

import com.elmetia.res.R;

/**
 * Full endpoint URLs: the server base URL, from the setting community_server_url unless the host
 * points it elsewhere, plus the path.
 */
public class ApiUrls {

    private static String baseUrl;

    /**
     * Points the requests at another server, e.g. a stand-in on a free port.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String buildUrl(String path) {
        // Read on first use, so a setBaseUrl call made before the first request wins; after that
        // the setting is not read again.
        if (baseUrl == null) {
            baseUrl = AppContext.getContext().getString(R.string.community_server_url);
        }
        // No separator is added: the base and the path are joined exactly as they are.
        return baseUrl + path;
    }
}
