package com.xiaomi.ad.common.pojo;

/**
 * Why no ad came, by the status code of the server's answer.
 */
public enum AdError {
    ERROR_UNKNOWN(-1),
    ERROR_SDK_NOT_READY(-2);

    private final int mCode;

    AdError(int code) {
        mCode = code;
    }

    public static AdError valueOf(int status) {
        for (AdError error : values()) {
            if (error.mCode == status) {
                return error;
            }
        }
        return ERROR_UNKNOWN;
    }
}
