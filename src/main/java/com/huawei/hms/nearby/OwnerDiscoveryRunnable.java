package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryListener;

/**
 * Binds the arguments of the static ConnectionStateManager.access$7100 (the scan restart) so that
 * call can be posted and run later as a Runnable.
 */
final class OwnerDiscoveryRunnable implements Runnable {

    private final ConnectionStateManager owner;

    private final DiscoveryListener discoveryListener;

    private OwnerDiscoveryRunnable(ConnectionStateManager owner, DiscoveryListener discoveryListener) {
        this.owner = owner;
        this.discoveryListener = discoveryListener;
    }

    public static Runnable create(ConnectionStateManager owner, DiscoveryListener discoveryListener) {
        return new OwnerDiscoveryRunnable(owner, discoveryListener);
    }

    @Override
    public void run() {
        ConnectionStateManager.access$7100(this.owner, this.discoveryListener);
    }
}
