/*
 * Binds a client and a StatusCallback; call() passes both to
 * NearbyMessages.registerStatusCallbackTask and returns that task, so nothing is registered until
 * the pending result runs it.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.StatusCallback;

/**
 * Defers registering a status callback until the pending result invokes call() with the bound
 * client.
 */
final class RegisterStatusCallbackCall implements PendingResultImpl.TaskCall {

    private final HuaweiApiClient client;

    /**
     * Held strongly, so the callback stays reachable for as long as this object is.
     */
    private final StatusCallback callback;

    private RegisterStatusCallbackCall(HuaweiApiClient client, StatusCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, StatusCallback callback) {
        return new RegisterStatusCallbackCall(client, callback);
    }

    @Override
    public Task<Void> call() {
        return NearbyMessages.registerStatusCallbackTask(this.client, this.callback);
    }
}
