package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.BaseRequest;

/**
 * Asks the host to stop the nearby service; the task completes with the answer code. Like
 * binding, stopping does not start the heartbeat.
 */
public class StopServiceTaskApiCall extends BaseTaskApiCall<NearbyHmsClient, BaseRequest, Integer> {
    public StopServiceTaskApiCall(BaseRequest request) {
        super("nearby.stopService", request);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode errorCode, String body,
        TaskCompletionSource<Integer> source) {
        source.setResult(errorCode.getErrorCode());
    }
}
