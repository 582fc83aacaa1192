/*
 * Runnable that, when run, passes its NearbyServiceConnection to the static
 * NearbyServiceConnection.onIntentTimeout, so that step can be handed around as a task object.
 */
package com.huawei.hms.nearby;

final class IntentTimeoutRunnable
    implements Runnable {
    private final NearbyServiceConnection service;

    private IntentTimeoutRunnable(NearbyServiceConnection service) {
        this.service = service;
    }

    public static Runnable create(NearbyServiceConnection service) {
        return new IntentTimeoutRunnable(service);
    }

    @Override
    public void run() {
        NearbyServiceConnection.onIntentTimeout(this.service);
    }
}
