package com.huawei.hms.nearby;

/**
 * Posts requestHmsIntent as a Runnable. It holds the connection until run.
 */
final class FlushRunnable
    implements Runnable {
    private final NearbyServiceConnection service;

    private FlushRunnable(NearbyServiceConnection service) {
        this.service = service;
    }

    public static Runnable create(NearbyServiceConnection service) {
        return new FlushRunnable(service);
    }

    @Override
    public void run() {
        this.service.requestHmsIntent();
    }
}
