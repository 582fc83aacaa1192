package com.huawei.hms.nearby.message;

/**
 * Stops the message engine that the request with the given id started
 * ("nearby.onCancelMessageEngine"). Serialised to JSON with Gson, so the field names are the wire
 * names.
 */
public class CancelMessageEngineRequest extends BaseRequest {
    private final MessageEnginePicker engineKey;

    public CancelMessageEngineRequest(String requestId, MessageEnginePicker engineKey) {
        this.requestId = requestId;
        this.engineKey = engineKey;
    }

    public MessageEnginePicker getEngineKey() {
        return engineKey;
    }
}
