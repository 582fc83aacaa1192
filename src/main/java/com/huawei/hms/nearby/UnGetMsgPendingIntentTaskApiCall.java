/*
 * Makes the framework call "nearby.unGetPendingMessage" and completes a Void task from the service
 * response. The request is removed from the inherited registry on every result. Only on status 0
 * is the request's PendingIntent also unregistered from the NearbyRegistry singleton and the task
 * completed with null. Any other status fails the task with an ApiException built from the status
 * code.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.NearbyRegistry;
import com.huawei.hms.nearby.message.UnGetMsgPendingIntentRequest;

public class UnGetMsgPendingIntentTaskApiCall extends FrameworkTaskApiCall<NearbyHmsClient, UnGetMsgPendingIntentRequest> {
    private UnGetMsgPendingIntentRequest request;

    public UnGetMsgPendingIntentTaskApiCall(UnGetMsgPendingIntentRequest request) {
        super("nearby.unGetPendingMessage", request);
        this.request = request;
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode errorCode, String rsp, TaskCompletionSource<Void> taskSource) {
        NearbyLog.info("UnGetMsgPendingIntentTaskApiCall", "get result " + rsp);
        // Removal happens before the status check, so a failed call also leaves the request
        // unregistered here.
        this.registry.remove(this.request);
        if (errorCode.getStatusCode() == 0) {
            // The PendingIntent stays registered in NearbyRegistry when the call fails.
            NearbyRegistry.getInstance().unregister(this.request.getPendingIntent());
            taskSource.setResult(null);
            return;
        }
        taskSource.setException(newApiException(errorCode.getStatusCode()));
    }
}
