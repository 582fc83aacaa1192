package com.huawei.hms.nearby.framework.internal;

/**
 * A message the app put: its state (1 putting, 2 put, 3 unputting) and, once the service answered
 * the put, the id it keeps the message under and when the message expires.
 */
public class MessageRecord {
    private volatile String messageId;

    private volatile long expireTime;

    private volatile int state;

    /**
     * The id the service answered the put with; an unput names the put by it.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * The put's expiry, which an unput hands back so that the service drops that put.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public MessageRecord setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public MessageRecord setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public MessageRecord setState(int state) {
        this.state = state;
        return this;
    }
}
