package com.huawei.hms.nearby.transfer;

/**
 * Progress of one transfer. SUCCESS, FAILURE and CANCELED end it; IN_PROGRESS carries the byte
 * counts so far.
 */
public class TransferStateUpdate {
    public static final int STATUS_TRANSFER_SUCCESS = 1;

    public static final int STATUS_TRANSFER_FAILURE = 2;

    public static final int STATUS_TRANSFER_IN_PROGRESS = 3;

    public static final int STATUS_TRANSFER_CANCELED = 4;

    private final int status;

    private final long dataId;

    private final long totalBytes;

    private final long bytesTransferred;

    public TransferStateUpdate(int status, long dataId, long totalBytes, long bytesTransferred) {
        this.status = status;
        this.dataId = dataId;
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Id of the Data this update is about.
     */
    public long getDataId() {
        return dataId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
