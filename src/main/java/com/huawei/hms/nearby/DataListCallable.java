/*
 * Wraps the two-or-more-endpoint send as a Callable so it can be handed to an executor or task
 * API. The engine, data and id list are fixed at create() and read only when call() runs.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.transfer.Data;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Defers TransferEngineImpl.doSendDataToEndpoints with the data and endpoint ids until call()
 * runs, and returns its value.
 */
final class DataListCallable implements Callable {

    private final TransferEngineImpl client;

    private final Data data;

    /**
     * Raw List, handed unchanged to doSendDataToEndpoints.
     */
    private final List endpointIds;

    private DataListCallable(TransferEngineImpl client, Data data, List endpointIds) {
        this.client = client;
        this.data = data;
        this.endpointIds = endpointIds;
    }

    public static Callable create(TransferEngineImpl client, Data data, List endpointIds) {
        return new DataListCallable(client, data, endpointIds);
    }

    @Override
    public Object call() throws Exception {
        return TransferEngineImpl.doSendDataToEndpoints(client, data, endpointIds);
    }
}
