package com.huawei.hms.nearby.discovery.internal;

import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;

/**
 * Holds the one active broadcast and the one active scan; a new start replaces the old one and a
 * stop clears it. Not synchronized: ConnectionStateManager changes it under its own lock.
 */
public class DiscoveryManager {
    private DiscoveryHandle handle;

    private DiscoveryListener listener;

    public void startBroadcast(String name, String serviceId, ConnectCallback callback, BroadcastOption option) {
        handle = new DiscoveryHandle(name, serviceId, callback, option);
    }

    public void startScan(String serviceId, ScanEndpointCallback callback, ScanOption option) {
        listener = new DiscoveryListener(serviceId, callback, option);
    }

    public void stopBroadcast() {
        handle = null;
    }

    public void stopScan() {
        listener = null;
    }

    /**
     * The active broadcast, or null when none is.
     */
    public DiscoveryHandle getHandle() {
        return handle;
    }

    /**
     * The active scan, or null when none is.
     */
    public DiscoveryListener getListener() {
        return listener;
    }
}
