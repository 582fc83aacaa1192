package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnFailureListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Failure listener that forwards to WifiShareHandler.handleAuthFailure with the shared pending counter
 * and done flag. Those objects are shared with the handler, so their updates are visible to it.
 */
final class AuthFailureListener implements OnFailureListener {
    private final WifiShareHandler owner;
    private final AtomicInteger pendingCount;
    private final AtomicBoolean done;

    private AuthFailureListener(WifiShareHandler wifiShareHandler, AtomicInteger atomicInteger,
        AtomicBoolean atomicBoolean) {
        this.owner = wifiShareHandler;
        this.pendingCount = atomicInteger;
        this.done = atomicBoolean;
    }

    public static OnFailureListener create(WifiShareHandler wifiShareHandler,
        AtomicInteger atomicInteger, AtomicBoolean atomicBoolean) {
        return new AuthFailureListener(wifiShareHandler, atomicInteger, atomicBoolean);
    }

    @Override
    public void onFailure(Exception exception) {
        WifiShareHandler.handleAuthFailure(this.owner, this.pendingCount, this.done, exception);
    }
}
