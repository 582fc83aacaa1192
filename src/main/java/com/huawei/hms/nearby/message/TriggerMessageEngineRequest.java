package com.huawei.hms.nearby.message;

/**
 * Starts the message engine named by the picker, or starts it again ("nearby.onTriggerMessageEngine").
 * Serialised to JSON with Gson, so the field names are the wire names.
 */
public class TriggerMessageEngineRequest extends BaseRequest {
    private final MessageEnginePicker engineKey;

    public TriggerMessageEngineRequest(MessageEnginePicker engineKey) {
        this.engineKey = engineKey;
    }

    public MessageEnginePicker getEngineKey() {
        return engineKey;
    }

    /**
     * A repeated trigger carries the request id the engine was first started with.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
