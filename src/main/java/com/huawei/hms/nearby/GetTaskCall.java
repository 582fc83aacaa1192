/*
 * call() passes the stored client, handler and option to NearbyMessages.getTask each time it runs
 * and returns that Task as is. The private constructor leaves create as the only way to build one,
 * and create returns the TaskCall interface rather than this class.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.MessageHandler;

/**
 * Defers a get until PendingResultImpl runs it. The client, handler and option are fixed at
 * creation.
 */
final class GetTaskCall
    implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;

    private final MessageHandler handler;

    private final GetOption option;

    private GetTaskCall(HuaweiApiClient client, MessageHandler handler, GetOption option) {
        this.client = client;
        this.handler = handler;
        this.option = option;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, MessageHandler handler, GetOption option) {
        return new GetTaskCall(client, handler, option);
    }

    @Override
    public Task call() {
        return NearbyMessages.getTask(this.client, this.handler, this.option);
    }
}
