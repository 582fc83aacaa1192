/*
 * Turns a task-completion event into a call to PendingResultImpl.handleComplete, using the pending
 * result, result handler and caller callback captured when the listener was made. The constructor
 * is private, so instances come only from the static create method.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.client.ResultCallback;

final class ApiCompleteListener implements OnCompleteListener {
    private final PendingResultImpl pendingResult;
    private final PendingResultImpl.ResultHandler resultHandler;
    private final ResultCallback callback;

    private ApiCompleteListener(PendingResultImpl pendingResultImpl, PendingResultImpl.ResultHandler resultHandler, ResultCallback resultCallback) {
        this.pendingResult = pendingResultImpl;
        this.resultHandler = resultHandler;
        this.callback = resultCallback;
    }

    public static OnCompleteListener create(PendingResultImpl pendingResultImpl, PendingResultImpl.ResultHandler resultHandler, ResultCallback resultCallback) {
        return new ApiCompleteListener(pendingResultImpl, resultHandler, resultCallback);
    }

    @Override
    public void onComplete(Task task) {
        // Passes the finished task on unchanged with the three captured values, so how the task is
        // read is decided in PendingResultImpl, not here.
        PendingResultImpl.handleComplete(this.pendingResult, this.resultHandler, this.callback, task);
    }
}
