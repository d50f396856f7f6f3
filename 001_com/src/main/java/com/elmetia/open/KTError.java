package com.elmetia.open;

/**
 * Why a request or call failed: the server's code and message, or a local reason.
 */
public class KTError {
    public int code;
    public String description;

    public KTError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public KTError(String domain, String description, String reason) {
        // domain and reason are not kept; such an error always has code -1.
        this(-1, description);
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
