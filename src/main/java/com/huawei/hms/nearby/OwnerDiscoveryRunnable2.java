package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryHandle;

/**
 * Binds the arguments of the static ConnectionStateManager.access$7000 (the broadcast restart) so
 * the call can be queued and run later.
 */
final class OwnerDiscoveryRunnable2 implements Runnable {

    private final ConnectionStateManager owner;

    private final DiscoveryHandle discoveryHandle;

    private OwnerDiscoveryRunnable2(ConnectionStateManager owner, DiscoveryHandle discoveryHandle) {
        this.owner = owner;
        this.discoveryHandle = discoveryHandle;
    }

    public static Runnable create(ConnectionStateManager owner, DiscoveryHandle discoveryHandle) {
        return new OwnerDiscoveryRunnable2(owner, discoveryHandle);
    }

    @Override
    public void run() {
        ConnectionStateManager.access$7000(this.owner, this.discoveryHandle);
    }
}
