package com.huawei.hms.nearby.message;

/**
 * Ends the get started with the given request id ("nearby.unGetMessage"). Serialised to JSON with
 * Gson, so the field names are the wire names.
 */
public class UnGetMessageRequest extends BaseRequest {
    public UnGetMessageRequest(String requestId) {
        this.requestId = requestId;
    }
}
