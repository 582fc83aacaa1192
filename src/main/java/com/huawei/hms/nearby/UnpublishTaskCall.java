/*
 * call() passes the stored client and message to NearbyMessages.unputTask on each run and returns
 * that Task. The only way to build one is create, which returns the TaskCall interface.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.Message;

/**
 * Defers an unpublish until PendingResultImpl runs it, with the client and message fixed at
 * creation.
 */
final class UnpublishTaskCall implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;

    private final Message message;


    private UnpublishTaskCall(HuaweiApiClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, Message message) {
        return new UnpublishTaskCall(client, message);
    }

    @Override
    public Task call() {
        return NearbyMessages.unputTask(this.client, this.message);
    }
}
