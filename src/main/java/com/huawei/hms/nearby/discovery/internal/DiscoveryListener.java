/*
 * Fixed record of one call's arguments to DiscoveryEngine.startScan; DiscoveryManager.startScan
 * replaces the held one with a new instance and stopScan sets it to null.
 */
package com.huawei.hms.nearby.discovery.internal;

import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;

/**
 * The active scan, kept so it can be started again after the service reconnects.
 */
public class DiscoveryListener {
    private final String serviceId;

    private final ScanEndpointCallback callback;

    private final ScanOption option;

    /**
     * No argument is checked, so a null service id, callback or option is kept as given.
     */
    public DiscoveryListener(String serviceId, ScanEndpointCallback callback, ScanOption option) {
        this.serviceId = serviceId;
        this.callback = callback;
        this.option = option;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ScanEndpointCallback getCallback() {
        return callback;
    }

    public ScanOption getOption() {
        return option;
    }
}
