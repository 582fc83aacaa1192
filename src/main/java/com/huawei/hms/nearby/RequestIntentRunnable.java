/*
 * Runnable that calls requestHmsIntent on its NearbyServiceConnection when run, letting that
 * request be posted as a task object.
 */
package com.huawei.hms.nearby;

final class RequestIntentRunnable
    implements Runnable {
    private final NearbyServiceConnection service;

    private RequestIntentRunnable(NearbyServiceConnection service) {
        this.service = service;
    }

    public static Runnable create(NearbyServiceConnection service) {
        return new RequestIntentRunnable(service);
    }

    @Override
    public void run() {
        this.service.requestHmsIntent();
    }
}
