package com.huawei.hms.nearby.message;

/**
 * Publishes a message ("nearby.putMessage"). Serialised to JSON with Gson, so the field names are
 * the wire names.
 */
public class PutMessageRequest extends BaseRequest {
    private final Message message;

    private final MessagePolicy policy;

    public PutMessageRequest(Message message, MessagePolicy policy) {
        this.message = message;
        this.policy = policy;
    }

    public Message getMessage() {
        return message;
    }

    public int getTimeoutSeconds() {
        return policy.getTtlSeconds();
    }
}
