/*
 * Packs a ConnectionStateManager, a DiscoveryListener and a ScanEndpointCallbackWrapper into a
 * Callable<DiscoveryHandle>; call() passes the three to startRestoredScan in that order.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryHandle;
import com.huawei.hms.nearby.discovery.internal.DiscoveryListener;

import java.util.concurrent.Callable;

/**
 * Binds the arguments of the static ConnectionStateManager.startRestoredScan so the scan can run as a
 * Callable; it yields null.
 */
final class RestoreScanCallable implements Callable<DiscoveryHandle> {

    private final ConnectionStateManager owner;

    private final DiscoveryListener listener;

    private final ScanEndpointCallbackWrapper options;

    private RestoreScanCallable(ConnectionStateManager owner, DiscoveryListener listener, ScanEndpointCallbackWrapper options) {
        this.owner = owner;
        this.listener = listener;
        this.options = options;
    }

    public static Callable<DiscoveryHandle> create(ConnectionStateManager owner, DiscoveryListener listener, ScanEndpointCallbackWrapper options) {
        return new RestoreScanCallable(owner, listener, options);
    }

    @Override
    public DiscoveryHandle call() throws Exception {
        // A result of any other type fails here with ClassCastException, while null passes the
        // cast unchanged. Exceptions from startRestoredScan leave call() as they are.
        return (DiscoveryHandle) ConnectionStateManager.startRestoredScan(this.owner, this.listener, this.options);
    }

}
