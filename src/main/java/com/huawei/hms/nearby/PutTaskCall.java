/*
 * call() passes the stored client, message and option to NearbyMessages.putTask each time it runs
 * and returns that Task unchanged. The private constructor leaves create as the only way to build
 * one, and create returns the TaskCall interface.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.PutOption;

/**
 * Defers a put until PendingResultImpl runs it. The client, message and option are fixed at
 * creation.
 */
final class PutTaskCall implements PendingResultImpl.TaskCall {
    private final HuaweiApiClient client;

    private final Message message;

    private final PutOption option;

    private PutTaskCall(HuaweiApiClient client, Message message, PutOption option) {
        this.client = client;
        this.message = message;
        this.option = option;
    }

    public static PendingResultImpl.TaskCall create(HuaweiApiClient client, Message message, PutOption option) {
        return new PutTaskCall(client, message, option);
    }

    @Override
    public Task call() {
        return NearbyMessages.putTask(this.client, this.message, this.option);
    }
}
