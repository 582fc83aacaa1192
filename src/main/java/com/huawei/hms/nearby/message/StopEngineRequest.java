package com.huawei.hms.nearby.message;

/**
 * Tells the service that the app's activity stopped (reason 1) or was destroyed (reason 2)
 * ("nearby.onStopMessageEngine"). Serialised to JSON with Gson, so the field name is the wire name.
 */
public class StopEngineRequest extends BaseRequest {
    private final int reason;

    public StopEngineRequest(int reason) {
        this.reason = reason;
    }
}
