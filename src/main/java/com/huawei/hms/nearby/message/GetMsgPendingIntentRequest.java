package com.huawei.hms.nearby.message;

/**
 * Starts a get whose results the service delivers by sending the PendingIntent handed over with
 * the call ("nearby.getPendingMessage"). Serialised to JSON with Gson, so the field names are the
 * wire names.
 */
public class GetMsgPendingIntentRequest extends BaseRequest {
    private final MessagePolicy policy;

    private final MessagePicker picker;

    public GetMsgPendingIntentRequest(MessagePolicy policy, MessagePicker picker) {
        this.policy = policy;
        this.picker = picker;
    }

    public MessagePicker getPicker() {
        return picker;
    }

    /**
     * How long the get lasts, in seconds.
     */
    public int getTtlSeconds() {
        return policy.getTtlSeconds();
    }
}
