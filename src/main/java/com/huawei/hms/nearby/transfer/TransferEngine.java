package com.huawei.hms.nearby.transfer;

import com.huawei.hmf.tasks.Task;

import java.util.List;

/**
 * Sends data to connected endpoints and cancels transfers.
 */
public abstract class TransferEngine {
    /**
     * Largest size, in bytes, of TYPE_BYTES data; larger content goes as a file or stream.
     */
    public static final int MAX_SIZE_DATA = 32 * 1024;

    public abstract Task<Void> sendData(String endpointId, Data data);

    /**
     * Succeeds when at least one of the endpoints took the data.
     */
    public abstract Task<Void> sendData(List<String> endpointIds, Data data);

    /**
     * Cancels the transfer of the Data with this id.
     */
    public abstract Task<Void> cancelDataTransfer(long dataId);
}
