package com.huawei.hms.nearby;

import java.util.concurrent.Callable;

/**
 * Defers TransferEngineImpl.doCancelDataTransfer with the given transfer id until call() runs,
 * and returns its value unchanged.
 */
final class TimeoutCallableFactory implements Callable {

    private final TransferEngineImpl client;

    private final long timeoutMillis;

    private TimeoutCallableFactory(TransferEngineImpl client, long timeoutMillis) {
        this.client = client;
        this.timeoutMillis = timeoutMillis;
    }

    public static Callable create(TransferEngineImpl client, long timeoutMillis) {
        return new TimeoutCallableFactory(client, timeoutMillis);
    }

    @Override
    public Object call() throws Exception {
        return TransferEngineImpl.doCancelDataTransfer(client, timeoutMillis);
    }
}
