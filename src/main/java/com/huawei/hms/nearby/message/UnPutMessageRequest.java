package com.huawei.hms.nearby.message;

/**
 * Stops publishing a message ("nearby.unPutMessage"). Serialised to JSON with Gson, so the field
 * names are the wire names.
 */
public class UnPutMessageRequest extends BaseRequest {
    private final Message message;

    /**
     * The expiry of the put being undone, as its answer gave it (0 when none came yet).
     */
    private long expireTime;

    public UnPutMessageRequest(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Names the put being undone by the id its answer gave (messageId).
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
