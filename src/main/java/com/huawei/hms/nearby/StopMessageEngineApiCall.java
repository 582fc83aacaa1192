/*
 * Asks the service to stop the message engine under the nearby.onStopMessageEngine call name, with
 * no value in the reply.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.StopEngineRequest;

public class StopMessageEngineApiCall extends VoidTaskApiCall<NearbyHmsClient, StopEngineRequest> {
    public StopMessageEngineApiCall(StopEngineRequest stopEngineRequest) {
        super("nearby.onStopMessageEngine", stopEngineRequest);
    }

    @Override
    protected void handleResult(NearbyHmsClient nearbyHmsClient, ResponseErrorCode responseErrorCode, String result, TaskCompletionSource<Void> taskCompletionSource) {
        // Only logs the error and status codes. Nothing else is done with the response string or
        // the completion source.
        NearbyLog.debug("MessageEngineOnStopTaskApiCall", "get result errorCode=" + responseErrorCode.getErrorCode() + " statusCode=" + responseErrorCode.getStatusCode());
    }
}
