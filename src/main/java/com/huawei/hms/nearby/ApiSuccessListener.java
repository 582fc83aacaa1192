/*
 * Turns a task-success event into a call to PendingResultImpl.handleSuccess, using the pending
 * result, result handler and caller callback captured when the listener was made. Instances come
 * only from the static create method.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.ResultCallback;

final class ApiSuccessListener implements OnSuccessListener {
    private final PendingResultImpl pendingResult;
    private final PendingResultImpl.ResultHandler resultHandler;
    private final ResultCallback callback;

    private ApiSuccessListener(PendingResultImpl pendingResultImpl, PendingResultImpl.ResultHandler resultHandler, ResultCallback resultCallback) {
        this.pendingResult = pendingResultImpl;
        this.resultHandler = resultHandler;
        this.callback = resultCallback;
    }

    public static OnSuccessListener create(PendingResultImpl pendingResultImpl, PendingResultImpl.ResultHandler resultHandler, ResultCallback resultCallback) {
        return new ApiSuccessListener(pendingResultImpl, resultHandler, resultCallback);
    }

    @Override
    public void onSuccess(Object result) {
        // The success value arrives as Object and is cast to Result here, so a task whose result
        // is of another type throws ClassCastException on this callback.
        PendingResultImpl.handleSuccess(this.pendingResult, this.resultHandler, this.callback, (Result) result);
    }
}
