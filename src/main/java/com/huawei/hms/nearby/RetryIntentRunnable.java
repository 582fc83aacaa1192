/*
 * Runnable that passes its NearbyServiceConnection to the static
 * NearbyServiceConnection.retryRequestIntent when run, letting the retry be scheduled as a task
 * object.
 */
package com.huawei.hms.nearby;

final class RetryIntentRunnable
    implements Runnable {
    private final NearbyServiceConnection service;

    private RetryIntentRunnable(NearbyServiceConnection service) {
        this.service = service;
    }

    public static Runnable create(NearbyServiceConnection service) {
        return new RetryIntentRunnable(service);
    }

    @Override
    public void run() {
        NearbyServiceConnection.retryRequestIntent(this.service);
    }
}
