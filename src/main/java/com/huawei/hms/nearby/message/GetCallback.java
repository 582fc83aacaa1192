package com.huawei.hms.nearby.message;

/**
 * Told when a get's time (its policy's ttlSeconds) is up; the get has then been undone.
 */
public interface GetCallback {
    void onTimeout();
}
