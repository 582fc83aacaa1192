package com.huawei.hms.nearby.message;

/**
 * Starts a get whose results come back to the call ("nearby.getMessage"). Serialised to JSON with
 * Gson, so the field names are the wire names.
 */
public class GetMessageRequest extends BaseRequest {
    private final MessagePolicy policy;

    private final MessagePicker picker;

    /**
     * Passed through to the service as the caller gives it.
     */
    private final int flags;

    public GetMessageRequest(MessagePolicy policy, MessagePicker picker, int flags) {
        this.policy = policy;
        this.picker = picker;
        this.flags = flags;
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
