/*
 * Sends a "nearby.hmsCoreHeartBeat" call and reports the response's error code as the task's
 * Integer result.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.BaseRequest;

public class HeartBeatTaskApiCall extends
        BaseTaskApiCall<NearbyHmsClient, BaseRequest, Integer> {
    public HeartBeatTaskApiCall(BaseRequest request) {
        super("nearby.hmsCoreHeartBeat", request);
    }

    @Override
    protected void handleError(NearbyHmsClient client,
                               ResponseErrorCode responseErrorCode,
                               TaskCompletionSource<Integer> taskCompletionSource) {
        // Only error code 1212 skips the parent's error handling, so 1212 reaches the caller as an
        // ordinary result. For other codes the parent runs first, and setResult is then called as
        // well.
        if (responseErrorCode.getErrorCode() != 1212) {
            super.handleError(client, responseErrorCode, taskCompletionSource);
        }
        taskCompletionSource.setResult(responseErrorCode.getErrorCode());
    }

    @Override
    protected void handleResult(NearbyHmsClient client,
                                ResponseErrorCode responseErrorCode, String result,
                                TaskCompletionSource<Integer> taskCompletionSource) {
        // A successful answer also yields the error code, so callers read the outcome from the
        // number.
        taskCompletionSource.setResult(responseErrorCode.getErrorCode());
    }
}
