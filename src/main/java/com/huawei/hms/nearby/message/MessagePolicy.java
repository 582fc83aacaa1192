package com.huawei.hms.nearby.message;

/**
 * How long a put stays published, or a get stays subscribed, in seconds. The option's callback
 * hears onTimeout when this time is up. Serialised to JSON with Gson inside the put and get
 * requests, so the field name is the wire name.
 */
public class MessagePolicy {
    /**
     * Five minutes.
     */
    public static final MessagePolicy DEFAULT = new MessagePolicy(300);

    private final int ttlSeconds;

    public MessagePolicy(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    public int getTtlSeconds() {
        return ttlSeconds;
    }
}
