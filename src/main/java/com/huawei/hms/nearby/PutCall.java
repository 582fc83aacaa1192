/*
 * Binds a client and a message so PendingResultImpl can publish later; call() hands both to
 * NearbyMessages.putTask and returns its Task<Void> unchanged.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.Message;

/**
 * Defers publishing a message until the pending result invokes call() with the bound client.
 */
final class PutCall implements PendingResultImpl.TaskCall {

    private final HuaweiApiClient client;

    private final Message message;

    private PutCall(HuaweiApiClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    /**
     * A factory in place of the private constructor; it keeps both references as given, without
     * checks.
     */
    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, Message message) {
        return new PutCall(client, message);
    }

    @Override
    public Task<Void> call() {
        return NearbyMessages.putTask(this.client, this.message);
    }
}
