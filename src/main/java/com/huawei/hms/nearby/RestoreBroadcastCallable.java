/*
 * Packs a ConnectionStateManager, a DiscoveryHandle and a ConnectCallbackWrapper into a
 * Callable<Void>; call() passes the three to startRestoredBroadcast in that order and returns its
 * result.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryHandle;

import java.util.concurrent.Callable;

/**
 * Binds the arguments of the static ConnectionStateManager.startRestoredBroadcast so the broadcast
 * can run as a Callable, for example on a background executor.
 */
final class RestoreBroadcastCallable implements Callable<Void> {

    private final ConnectionStateManager owner;

    private final DiscoveryHandle discoveryHandle;

    private final ConnectCallbackWrapper options;

    private RestoreBroadcastCallable(ConnectionStateManager owner, DiscoveryHandle discoveryHandle, ConnectCallbackWrapper options) {
        this.owner = owner;
        this.discoveryHandle = discoveryHandle;
        this.options = options;
    }

    public static Callable<Void> create(ConnectionStateManager owner, DiscoveryHandle discoveryHandle, ConnectCallbackWrapper options) {
        return new RestoreBroadcastCallable(owner, discoveryHandle, options);
    }

    /**
     * There is no try here, so any exception from startRestoredBroadcast leaves call() and reaches
     * whatever runs this Callable, such as a Future.
     */
    @Override
    public Void call() throws Exception {
        return ConnectionStateManager.startRestoredBroadcast(this.owner, this.discoveryHandle, this.options);
    }

}
