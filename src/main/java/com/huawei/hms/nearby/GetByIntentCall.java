/*
 * Binds a HuaweiApiClient and a PendingIntent so PendingResultImpl can start the get later; call()
 * passes both to NearbyMessages.getTask and returns that task.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;

/**
 * Deferred call that runs NearbyMessages.getTask only when call() is invoked.
 */
final class GetByIntentCall implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;
    private final PendingIntent intent;

    private GetByIntentCall(HuaweiApiClient client, PendingIntent intent) {
        this.client = client;
        this.intent = intent;
    }

    /**
     * The only way to build one, since the constructor is private; both arguments are stored as
     * given, without checks.
     */
    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, PendingIntent intent) {
        return new GetByIntentCall(client, intent);
    }

    @Override
    public Task call() {
        return NearbyMessages.getTask(client, intent);
    }
}
