package com.kryptanium.net;

/**
 * Told once, on the main thread, how a request ended: (request, true, result, null) or
 * (request, false, null, KTError).
 */
public interface KTNetRequestListener {
    /**
     * Not called for a cancelled request. On failure, error is a KTError.
     */
    void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error);
}
