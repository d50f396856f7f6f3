/*
 * Receives the outcome of an ad request: either an error or ad JSON text.
 */
package com.xiaomi.ad.internal.connection;

import com.xiaomi.ad.common.pojo.AdError;

public interface AdCallback {


    void onAdError(AdError error);

    void onAdInfo(String info);
}
