package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards each status response to WifiShareHandler.handleAuthSuccess. The atomics are shared
 * by reference, so listeners given the same objects update the same count and flag.
 */
final class AuthSuccessListener implements OnSuccessListener {
    private final WifiShareHandler handler;
    private final AtomicInteger resultCount;
    private final AtomicBoolean completed;

    private AuthSuccessListener(WifiShareHandler handler, AtomicInteger resultCount, AtomicBoolean completed) {
        this.handler = handler;
        this.resultCount = resultCount;
        this.completed = completed;
    }

    public static OnSuccessListener create(WifiShareHandler handler, AtomicInteger resultCount, AtomicBoolean completed) {
        return new AuthSuccessListener(handler, resultCount, completed);
    }

    @Override
    public void onSuccess(Object result) {
        WifiShareHandler.handleAuthSuccess(handler, resultCount, completed, (NearbyStatusResponse) result);
    }
}
