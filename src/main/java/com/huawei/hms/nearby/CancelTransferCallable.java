package com.huawei.hms.nearby;

import java.util.concurrent.Callable;

/**
 * Defers TransferEngineImpl.doCancelDataTransfer with the given transfer id until call() runs,
 * and returns its value unchanged.
 */
final class CancelTransferCallable implements Callable {

    private final TransferEngineImpl client;

    private final long transferId;

    private CancelTransferCallable(TransferEngineImpl client, long transferId) {
        this.client = client;
        this.transferId = transferId;
    }

    public static Callable create(TransferEngineImpl client, long transferId) {
        return new CancelTransferCallable(client, transferId);
    }

    @Override
    public Object call() throws Exception {
        return TransferEngineImpl.doCancelDataTransfer(client, transferId);
    }
}
