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

    private final List outputStreams;

    private DataListCallable(TransferEngineImpl client, Data data, List outputStreams) {
        this.client = client;
        this.data = data;
        this.outputStreams = outputStreams;
    }

    public static Callable create(TransferEngineImpl client, Data data, List outputStreams) {
        return new DataListCallable(client, data, outputStreams);
    }

    @Override
    public Object call() throws Exception {
        return TransferEngineImpl.doSendDataToEndpoints(client, data, outputStreams);
    }
}
