/*
 * Packs a ConnectionStateManager and a DiscoveryHandle into a Runnable whose run() calls
 * restoreBroadcastInBackground with them. Unlike RestoreBroadcastCallable, it takes no
 * ConnectCallbackWrapper and returns nothing.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryHandle;

/**
 * Binds the arguments of the static ConnectionStateManager.restoreBroadcastInBackground so the call can be
 * queued and run later.
 */
final class RestoreBroadcastRunnable implements Runnable {

    private final ConnectionStateManager owner;

    private final DiscoveryHandle discoveryHandle;

    private RestoreBroadcastRunnable(ConnectionStateManager owner, DiscoveryHandle discoveryHandle) {
        this.owner = owner;
        this.discoveryHandle = discoveryHandle;
    }

    public static Runnable create(ConnectionStateManager owner, DiscoveryHandle discoveryHandle) {
        return new RestoreBroadcastRunnable(owner, discoveryHandle);
    }

    /**
     * Both references are final and fixed at creation, so each run uses the same manager and
     * handle.
     */
    @Override
    public void run() {
        ConnectionStateManager.restoreBroadcastInBackground(this.owner, this.discoveryHandle);
    }
}
