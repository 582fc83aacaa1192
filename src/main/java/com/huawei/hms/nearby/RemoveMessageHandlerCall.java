/*
 * Wraps unsubscribing a MessageHandler as a TaskCall that PendingResultImpl can run later, holding
 * the client and handler until then.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.MessageHandler;

/**
 * Deferred call that runs NearbyMessages.ungetTask only when call() is invoked.
 */
final class RemoveMessageHandlerCall implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;
    private final MessageHandler handler;

    private RemoveMessageHandlerCall(HuaweiApiClient client, MessageHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, MessageHandler handler) {
        return new RemoveMessageHandlerCall(client, handler);
    }

    @Override
    public Task call() {
        // The MessageHandler argument picks this ungetTask overload rather than the PendingIntent
        // one.
        return NearbyMessages.ungetTask(client, handler);
    }
}
