package com.huawei.hms.nearby.transfer;

/**
 * The app's callback for data of an accepted connection. DiscoveryEngineCallbackHandler calls it
 * on the main thread.
 */
public abstract class DataCallback {
    /**
     * Data from the endpoint has arrived.
     *
     * @param endpointId endpoint id
     * @param data       the data
     */
    public abstract void onReceived(String endpointId, Data data);

    /**
     * A transfer to or from the endpoint has progressed or ended.
     *
     * @param endpointId endpoint id
     * @param update     status and byte counts of the transfer
     */
    public abstract void onTransferUpdate(String endpointId, TransferStateUpdate update);
}
