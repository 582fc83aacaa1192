package com.huawei.hms.nearby;

/**
 * Lets another connection step be posted as a Runnable. It keeps the connection until it runs.
 */
final class DelegateRunnable2
    implements Runnable {
    private final NearbyServiceConnection service;

    private DelegateRunnable2(NearbyServiceConnection service) {
        this.service = service;
    }

    public static Runnable create(NearbyServiceConnection service) {
        return new DelegateRunnable2(service);
    }

    @Override
    public void run() {
        NearbyServiceConnection.access$10400(this.service);
    }
}
