/*
 * Fixed record of one call's arguments to DiscoveryEngine.startBroadcasting;
 * DiscoveryManager.startBroadcast makes a new one each time, replacing the one held, and
 * stopBroadcast drops it.
 */
package com.huawei.hms.nearby.discovery.internal;

import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;

/**
 * The active broadcast, kept so it can be started again after the service reconnects.
 */
public class DiscoveryHandle {
    private final String name;

    private final String serviceId;

    private final ConnectCallback callback;

    private final BroadcastOption option;

    /**
     * Nothing is checked or copied: null arguments are stored as given, and the callback and
     * option stay the caller's objects.
     */
    public DiscoveryHandle(String name, String serviceId, ConnectCallback callback, BroadcastOption option) {
        this.name = name;
        this.serviceId = serviceId;
        this.callback = callback;
        this.option = option;
    }

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ConnectCallback getCallback() {
        return callback;
    }

    public BroadcastOption getOption() {
        return option;
    }
}
