/*
 * Cancels a message engine through the "nearby.onCancelMessageEngine" call and cleans up local
 * state once the call answers. On an error it logs the error code, status code and reason, then
 * defers to the parent's error handling. On a result it cancels the record's pending expire task
 * on the main-thread executor and removes the record from the registry. It then completes the task
 * with null whether or not a record was found.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageEngineRecord;
import com.huawei.hms.nearby.message.CancelMessageEngineRequest;

import java.util.Locale;

public class CancelMessageEngineTaskApiCall
        extends FrameworkTaskApiCall<NearbyHmsClient, CancelMessageEngineRequest> {
    /**
     * Kept so handleResult can look up and remove the record by the same engine key that was sent.
     */
    private CancelMessageEngineRequest cancelMessageEngineRequest;

    public CancelMessageEngineTaskApiCall(CancelMessageEngineRequest cancelMessageEngineRequest) {
        super("nearby.onCancelMessageEngine", cancelMessageEngineRequest);
        this.cancelMessageEngineRequest = cancelMessageEngineRequest;
    }

    @Override
    protected void handleError(NearbyHmsClient client,
                               ResponseErrorCode errorCode, TaskCompletionSource<Void> taskCompletionSource) {
        String format = "Cancel message engine fail, errorCode[%d], statusCode[%d], errorReason[%s]";
        NearbyLog.error("CancelMessageEngineTaskApiCall", String.format(Locale.ENGLISH, format,
                errorCode.getErrorCode(), errorCode.getStatusCode(), errorCode.getErrorReason()));
        super.handleError(client, errorCode, taskCompletionSource);
    }

    @Override
    protected void handleResult(NearbyHmsClient client,
                                ResponseErrorCode errorCode, String result,
                                TaskCompletionSource<Void> taskCompletionSource) {
        // The record is keyed by the request's engine key. A missing record is only logged.
        MessageEngineRecord messageEngineRecord = registry.getMessageEngineRecord(cancelMessageEngineRequest.getEngineKey());
        if (messageEngineRecord != null) {
            NearbyLog.info("CancelMessageEngineTaskApiCall", "Cancel messageEngine task success");
            // The expire callback is removed before the record, so that task does not run later
            // for a record that has already been dropped.
            MainThreadExecutor.getInstance().removeCallbacks(messageEngineRecord.getExpireTask());
            registry.removeRecord(cancelMessageEngineRequest.getEngineKey());
        } else {
            NearbyLog.error("CancelMessageEngineTaskApiCall", "Can not find the record.");
        }
        // Both branches reach this line, so the cancel task succeeds even when no record matched
        // the key.
        taskCompletionSource.setResult(null);
    }
}
