package com.huawei.hms.nearby.message;

/**
 * Told when a put's time (its policy's ttlSeconds) is up and the message is no longer published.
 */
public interface PutCallback {
    void onTimeout();
}
