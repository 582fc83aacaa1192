package com.huawei.hms.nearby;

/**
 * Lets a connection step be posted as a Runnable. It keeps a strong reference to the connection
 * until it runs.
 */
final class DelegateRunnable
    implements Runnable {
    private final NearbyServiceConnection service;

    private DelegateRunnable(NearbyServiceConnection service) {
        this.service = service;
    }

    public static Runnable create(NearbyServiceConnection service) {
        return new DelegateRunnable(service);
    }

    @Override
    public void run() {
        NearbyServiceConnection.access$10300(this.service);
    }
}
