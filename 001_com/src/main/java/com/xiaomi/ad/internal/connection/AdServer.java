/*
 * Common contract for ad backends: fetch an ad, report a version, and return splash config text.
 */
package com.xiaomi.ad.internal.connection;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;

public abstract class AdServer {

    public abstract AdResponse requestAd(AdRequest request);

    public abstract int getVersion();

    public abstract String getSplashConfig(String packageName);
}
