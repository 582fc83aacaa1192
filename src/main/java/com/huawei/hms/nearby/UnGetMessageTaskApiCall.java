/*
 * Completes an unsubscribe request. A status code of 0 yields a successful null result. Any other
 * code fails the task with the API exception built by newApiException.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.UnGetMessageRequest;

public class UnGetMessageTaskApiCall extends FrameworkTaskApiCall<NearbyHmsClient, UnGetMessageRequest> {
    public UnGetMessageTaskApiCall(UnGetMessageRequest request) {
        super("nearby.unGetMessage", request);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode responseErrorCode, String responseText,
                                  TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLog.info("UnGetMessageTaskApiCall", "get result " + responseText);
        // The response text is only logged; the outcome is decided by the status code alone.
        if (responseErrorCode.getStatusCode() == 0) {
            taskCompletionSource.setResult(null);
        } else {
            taskCompletionSource.setException(newApiException(responseErrorCode.getStatusCode()));
        }
    }
}
