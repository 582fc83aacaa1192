package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.MessageHandler;

/**
 * Defers registering a message handler until PendingResultImpl runs it. The client and handler are
 * fixed at creation.
 */
final class HandlerTaskCall
    implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;

    private final MessageHandler handler;

    private HandlerTaskCall(HuaweiApiClient client, MessageHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, MessageHandler handler) {
        return new HandlerTaskCall(client, handler);
    }

    @Override
    public Task call() {
        return NearbyMessages.getTask(this.client, this.handler);
    }
}
