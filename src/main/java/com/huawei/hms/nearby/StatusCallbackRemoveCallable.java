/*
 * Wraps one StatusCallback so its removal can run later as a Callable. The callback is captured at
 * create(), and MessageApiImpl is reached only once call() executes.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.message.StatusCallback;

import java.util.concurrent.Callable;

/**
 * Defers MessageApiImpl.removeStatusCallback with the callback until call() runs, and returns its value.
 */
final class StatusCallbackRemoveCallable implements Callable {

    private final StatusCallback callback;

    private StatusCallbackRemoveCallable(StatusCallback callback) {
        this.callback = callback;
    }

    public static Callable create(StatusCallback callback) {
        return new StatusCallbackRemoveCallable(callback);
    }

    @Override
    public Object call() throws Exception {
        return MessageApiImpl.removeStatusCallback(callback);
    }
}
