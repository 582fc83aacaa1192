/*
 * Wraps a PendingIntent message subscription as a TaskCall, so PendingResultImpl can start it when
 * needed; the client, intent and option are held unchanged until then.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.GetOption;

/**
 * Deferred call: it keeps its arguments and runs NearbyMessages.getTask only when call()
 * is invoked.
 */
final class PendingGetMessageCall implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;
    private final PendingIntent intent;
    private final GetOption option;

    private PendingGetMessageCall(HuaweiApiClient client, PendingIntent intent, GetOption option) {
        this.client = client;
        this.intent = intent;
        this.option = option;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, PendingIntent intent, GetOption option) {
        return new PendingGetMessageCall(client, intent, option);
    }

    @Override
    public Task call() {
        // Each call() starts a new getTask with the same three arguments.
        return NearbyMessages.getTask(client, intent, option);
    }
}
