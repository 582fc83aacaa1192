/*
 * Wraps one StatusCallback so adding it can run as a Callable. The callback is captured at
 * create() and passed to MessageApiImpl only when call() runs.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.message.StatusCallback;

import java.util.concurrent.Callable;

/**
 * Defers MessageApiImpl.addStatusCallback with the callback until call() runs, and returns its value.
 */
final class StatusCallbackCallable implements Callable {

    private final StatusCallback callback;

    private StatusCallbackCallable(StatusCallback callback) {
        this.callback = callback;
    }

    public static Callable create(StatusCallback callback) {
        return new StatusCallbackCallable(callback);
    }

    @Override
    public Object call() throws Exception {
        return MessageApiImpl.addStatusCallback(callback);
    }
}
