/*
 * Makes the framework call "nearby.unPutMessage" and completes a Void task from the response. The
 * record for the request's message is removed from the inherited registry whatever the outcome.
 * Status 0 completes the task with null; any other status fails it with an ApiException.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.UnPutMessageRequest;

public class UnPutMessageTaskApiCall extends FrameworkTaskApiCall<NearbyHmsClient, UnPutMessageRequest> {
    private final UnPutMessageRequest request;

    public UnPutMessageTaskApiCall(UnPutMessageRequest request) {
        super("nearby.unPutMessage", request);
        this.request = request;
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode errorCode, String rsp, TaskCompletionSource<Void> taskSource) {
        NearbyLog.info("UnputMessageTaskApiCall", "SDK onResult:" + errorCode + " body:" + rsp);
        // Runs before the status check, so a failed unput still forgets the local record of the
        // message.
        this.registry.removeRecord(this.request.getMessage());
        if (errorCode.getStatusCode() == 0) {
            taskSource.setResult(null);
        } else {
            taskSource.setException(newApiException(errorCode.getStatusCode()));
        }
    }
}
