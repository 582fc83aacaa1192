package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.Message;

/**
 * Defers an unpublish until TaskCallExecutor runs it, with the client and message fixed at
 * creation.
 */
final class UnpublishTaskCall implements TaskCallExecutor.TaskCall {
    private final HuaweiApiClient client;

    private final Message message;


    private UnpublishTaskCall(HuaweiApiClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    public static TaskCallExecutor.TaskCall create(HuaweiApiClient client, Message message) {
        return new UnpublishTaskCall(client, message);
    }

    @Override
    public Task call() {
        return NearbyMessages.access$7800(this.client, this.message);
    }
}
