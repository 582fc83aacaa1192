/*
 * Completes a trigger request for one message engine, keyed by the request's engine key in the
 * inherited registry. On success it sets that record's state to 1. On error it removes the record
 * and leaves completion to the base error handling.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageEngineRecord;
import com.huawei.hms.nearby.message.TriggerMessageEngineRequest;

public class TriggerMessageEngineTaskApiCall
    extends FrameworkTaskApiCall<NearbyHmsClient, TriggerMessageEngineRequest> {

    private TriggerMessageEngineRequest request;

    public TriggerMessageEngineTaskApiCall(TriggerMessageEngineRequest request) {
        super("nearby.onTriggerMessageEngine", request);
        this.request = request;
    }

    @Override
    protected void handleError(NearbyHmsClient client, ResponseErrorCode responseErrorCode,
        TaskCompletionSource<Void> taskCompletionSource) {
        // Removal comes before delegation, so a failed trigger leaves no record behind.
        registry.removeRecord(request.getEngineKey());
        super.handleError(client, responseErrorCode, taskCompletionSource);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode responseErrorCode,
        String responseText, TaskCompletionSource<Void> taskCompletionSource) {
        final MessageEngineRecord record = registry.getMessageEngineRecord(request.getEngineKey());
        // A missing record is only logged, and the task still completes successfully.
        if (record != null) {
            NearbyLog.info("TriggerMessageEngineTaskApiCall", "MsgEngine Trigger success");
            record.setState(1);
        } else {
            NearbyLog.error("TriggerMessageEngineTaskApiCall", "Can not find the record.");
        }
        taskCompletionSource.setResult(null);
    }
}
