package com.huawei.hms.nearby.discovery;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.nearby.transfer.DataCallback;

/**
 * Finds nearby devices and connects to them: broadcast or scan for a service id, then request,
 * accept or reject connections. Events reach the app's callbacks on the main thread.
 */
public abstract class DiscoveryEngine {
    /**
     * Accepts an established connection; data from the endpoint goes to the callback.
     */
    public abstract Task<Void> acceptConnect(String endpointId, DataCallback callback);

    public abstract Task<Void> rejectConnect(String endpointId);

    public abstract void disconnect(String endpointId);

    public abstract void disconnectAll();

    /**
     * Asks a found endpoint for a connection under the given name. The task ends when the
     * request's result arrives.
     */
    public abstract Task<Void> requestConnect(String name, String endpointId, ConnectCallback callback);

    public abstract Task<Void> requestConnectEx(String name, String endpointId, ConnectCallback callback,
        ConnectOption option);

    /**
     * Makes this device visible under the name to scanners of the service id.
     */
    public abstract Task<Void> startBroadcasting(String name, String serviceId, ConnectCallback callback,
        BroadcastOption option);

    public abstract Task<Void> startScan(String serviceId, ScanEndpointCallback callback, ScanOption option);

    public abstract void stopBroadcasting();

    public abstract void stopScan();
}
