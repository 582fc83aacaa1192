/*
 * Defines the int codes the kit reports and maps each one to a short English text. The static
 * block fills a SparseArray once, when the class loads, and getStatusCode reads from it, building
 * a fallback text for any code that has no entry.
 */
package com.huawei.hms.nearby;

import android.util.SparseArray;

/**
 * The status codes of the Nearby kit and their texts.
 */
public class StatusCode {
    /**
     * 0 is success, as in the int results of INearbyService; 8, 10 and 1212 are general codes, and
     * the kit's own codes start at 8001.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_INTERNAL_ERROR = 8;
    public static final int STATUS_API_UNAVAILABLE = 10;
    public static final int STATUS_KIT_UPDATE_NEEDED = 1212;
    public static final int STATUS_NOT_STARTED = 8001;
    public static final int STATUS_NETWORK_UNAVAILABLE = 8002;
    public static final int STATUS_ENDPOINT_UNKNOWN = 8003;
    public static final int STATUS_ALREADY_CONNECTED = 8004;
    public static final int STATUS_NOT_CONNECTED = 8005;
    public static final int STATUS_ALREADY_BROADCASTING = 8006;
    public static final int STATUS_ALREADY_SCANNING = 8007;
    public static final int STATUS_TRANSFER_UNKNOWN = 8008;
    /**
     * 8009, 8011 and 8012 are skipped, as are other values between 8013 and 8066, so those numbers
     * have no text.
     */
    public static final int STATUS_CONNECT_REJECTED = 8010;
    public static final int STATUS_ALREADY_STARTED = 8013;
    public static final int STATUS_BLUETOOTH_OFF = 8054;
    public static final int STATUS_NOT_ACTIVITY = 8055;
    public static final int STATUS_REQUEST_LIMIT = 8059;
    public static final int STATUS_SERVICE_FAILURE = 8060;
    public static final int STATUS_POLICY_LIMITED = 8061;
    public static final int STATUS_ENGINE_STATE_ERROR = 8062;
    public static final int STATUS_WIFI_SHARE_FAILED = 8065;
    public static final int STATUS_WIFI_SHARE_REFUSED = 8066;

    /**
     * Filled only in the static initializer and never changed afterwards, so lookups only read it.
     */
    private static final SparseArray<String> TEXTS = new SparseArray<>();

    static {
        TEXTS.put(STATUS_SUCCESS, "success");
        TEXTS.put(STATUS_INTERNAL_ERROR, "internal error");
        TEXTS.put(STATUS_API_UNAVAILABLE, "api unavailable");
        TEXTS.put(STATUS_KIT_UPDATE_NEEDED, "the nearby kit needs an update");
        TEXTS.put(STATUS_NOT_STARTED, "not started");
        TEXTS.put(STATUS_NETWORK_UNAVAILABLE, "network unavailable");
        TEXTS.put(STATUS_ENDPOINT_UNKNOWN, "unknown endpoint");
        TEXTS.put(STATUS_ALREADY_CONNECTED, "already connected");
        TEXTS.put(STATUS_NOT_CONNECTED, "not connected");
        TEXTS.put(STATUS_ALREADY_BROADCASTING, "already broadcasting");
        TEXTS.put(STATUS_ALREADY_SCANNING, "already scanning");
        TEXTS.put(STATUS_TRANSFER_UNKNOWN, "no such transfer in progress");
        TEXTS.put(STATUS_CONNECT_REJECTED, "connection rejected");
        TEXTS.put(STATUS_ALREADY_STARTED, "already started");
        TEXTS.put(STATUS_BLUETOOTH_OFF, "bluetooth is off");
        TEXTS.put(STATUS_NOT_ACTIVITY, "the context is not an activity");
        TEXTS.put(STATUS_REQUEST_LIMIT, "request limit reached");
        TEXTS.put(STATUS_SERVICE_FAILURE, "nearby service failure");
        TEXTS.put(STATUS_POLICY_LIMITED, "policy limited");
        TEXTS.put(STATUS_ENGINE_STATE_ERROR, "message engine state error");
        TEXTS.put(STATUS_WIFI_SHARE_FAILED, "wifi share failed");
        TEXTS.put(STATUS_WIFI_SHARE_REFUSED, "wifi share refused");
    }

    private StatusCode() {
    }

    /**
     * Returns text for a known code and never returns null. For example, 8054 gives "bluetooth is
     * off", while 8009 has no entry and gives "unknown status code: 8009".
     */
    public static String getStatusCode(int code) {
        String text = TEXTS.get(code);
        return text != null ? text : "unknown status code: " + code;
    }
}
