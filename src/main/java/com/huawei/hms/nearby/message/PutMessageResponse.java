package com.huawei.hms.nearby.message;

/**
 * The service's answer to a put (JSON, parsed with Gson, so the field names are the wire names).
 */
public class PutMessageResponse {
    /**
     * The id the service keeps the message under; an unput names it.
     */
    private String messageId;

    /**
     * When the message stops being published, in ms since the epoch.
     */
    private long expireTime;

    public String getMessageId() {
        return messageId;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
