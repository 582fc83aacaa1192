package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.internal.DiscoveryHandle;

import java.util.concurrent.Callable;

/**
 * Binds the arguments of the static ConnectionStateManager.access$6700 (the broadcast restore) so
 * it can run as a Callable, for example on a background executor.
 */
final class ServiceCallCallable implements Callable<Void> {

    private final ConnectionStateManager owner;

    private final DiscoveryHandle discoveryHandle;

    private final ConnectCallbackWrapper options;

    private ServiceCallCallable(ConnectionStateManager owner, DiscoveryHandle discoveryHandle, ConnectCallbackWrapper options) {
        this.owner = owner;
        this.discoveryHandle = discoveryHandle;
        this.options = options;
    }

    public static Callable<Void> create(ConnectionStateManager owner, DiscoveryHandle discoveryHandle, ConnectCallbackWrapper options) {
        return new ServiceCallCallable(owner, discoveryHandle, options);
    }

    @Override
    public Void call() throws Exception {
        return (Void) ConnectionStateManager.access$6700(this.owner, this.discoveryHandle, this.options);
    }

}
