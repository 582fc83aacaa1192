/*
 * Registers a PendingIntent to receive nearby messages through the "nearby.getPendingMessage" call
 * and completes the task from the service's answer. A status of 0 succeeds with null, and any
 * other status fails with an ApiException built from that status. Errors are logged with their
 * error code and the reason text looked up for it, then handled by the parent.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.GetMsgPendingIntentRequest;

public class GetMsgPendingIntentTaskApiCall extends
        FrameworkTaskApiCall<NearbyHmsClient, GetMsgPendingIntentRequest> {
    public GetMsgPendingIntentTaskApiCall(GetMsgPendingIntentRequest getMsgPendingIntentRequest, PendingIntent pendingIntent) {
        super("nearby.getPendingMessage", getMsgPendingIntentRequest);
        // The PendingIntent travels as the call's parcelable, separately from the request object.
        setParcelable(pendingIntent);
    }

    @Override
    public void handleError(NearbyHmsClient client,
                            ResponseErrorCode responseErrorCode,
                            TaskCompletionSource<Void> taskCompletionSource) {
        int status = responseErrorCode.getErrorCode();
        NearbyLog.info("GetMsgPendingIntentTaskApiCall", "SDK onRecv err code: "
                + status + " status reason: " + StatusCode.getStatusCode(status));
        super.handleError(client, responseErrorCode, taskCompletionSource);
    }

    @Override
    protected void handleResult(NearbyHmsClient client,
                                ResponseErrorCode responseErrorCode, String result,
                                TaskCompletionSource<Void> taskCompletionSource) {
        if (responseErrorCode.getStatusCode() == 0) {
            taskCompletionSource.setResult(null);
        } else {
            taskCompletionSource.setException(newApiException(responseErrorCode.getStatusCode()));
        }
    }
}
