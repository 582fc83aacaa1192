package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryListener;

/**
 * Binds the arguments of the static ConnectionStateManager.restoreScanInBackground so that call can
 * be posted and run later as a Runnable.
 */
final class RestoreScanRunnable implements Runnable {

    private final ConnectionStateManager owner;

    private final DiscoveryListener discoveryListener;

    private RestoreScanRunnable(ConnectionStateManager owner, DiscoveryListener discoveryListener) {
        this.owner = owner;
        this.discoveryListener = discoveryListener;
    }

    public static Runnable create(ConnectionStateManager owner, DiscoveryListener discoveryListener) {
        return new RestoreScanRunnable(owner, discoveryListener);
    }

    @Override
    public void run() {
        ConnectionStateManager.restoreScanInBackground(this.owner, this.discoveryListener);
    }
}
