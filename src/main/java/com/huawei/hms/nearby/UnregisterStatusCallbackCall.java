/*
 * Binds a client and a StatusCallback; call() passes both to
 * NearbyMessages.unregisterStatusCallbackTask and returns that task, so removal starts only when
 * the pending result runs it.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.StatusCallback;

/**
 * Defers unregistering a status callback until the pending result invokes call() with the bound
 * client.
 */
final class UnregisterStatusCallbackCall implements PendingResultImpl.TaskCall {

    private final HuaweiApiClient client;

    private final StatusCallback callback;

    private UnregisterStatusCallbackCall(HuaweiApiClient client, StatusCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    /**
     * Stores both arguments as given. A null client or callback is not rejected here and only
     * reaches NearbyMessages when call() runs.
     */
    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, StatusCallback callback) {
        return new UnregisterStatusCallbackCall(client, callback);
    }

    @Override
    public Task<Void> call() {
        return NearbyMessages.unregisterStatusCallbackTask(this.client, this.callback);
    }
}
