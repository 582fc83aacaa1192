/*
 * Wraps the single-endpoint send as a Callable so it can run later on another thread. The engine,
 * data and id are captured at create() and used unchanged when call() runs.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.transfer.Data;

import java.util.concurrent.Callable;

/**
 * Defers TransferEngineImpl.doSendDataToEndpoint with the data and endpoint id until call() runs;
 * its exceptions propagate from call().
 */
final class DataStringCallable implements Callable {

    private final TransferEngineImpl client;

    private final Data data;

    private final String endpointId;

    private DataStringCallable(TransferEngineImpl client, Data data, String endpointId) {
        this.client = client;
        this.data = data;
        this.endpointId = endpointId;
    }

    public static Callable create(TransferEngineImpl client, Data data, String endpointId) {
        return new DataStringCallable(client, data, endpointId);
    }

    @Override
    public Object call() throws Exception {
        return TransferEngineImpl.doSendDataToEndpoint(client, data, endpointId);
    }
}
