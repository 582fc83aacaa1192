/*
 * Completes the put-message request. On success it records the server-assigned message id and
 * expiry in the shared registry. If the PutOption carries a callback, it also schedules a
 * PutMessageTimeoutTask on the main thread. On error it drops the message record first. Code 8061
 * is then turned into a successful null result, while other codes go to the base error handling.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageRecord;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.PutMessageRequest;
import com.huawei.hms.nearby.message.PutMessageResponse;
import com.huawei.hms.nearby.message.PutOption;

import java.util.concurrent.TimeUnit;

public class PutMessageTaskApiCall extends FrameworkTaskApiCall<NearbyHmsClient, PutMessageRequest> {

    private long timeoutMillis;
    /**
     * Package-private so PutMessageTimeoutTask can remove this message's record and reach its
     * callback.
     */
    Message message;
    PutOption putOption;

    public PutMessageTaskApiCall(PutMessageRequest putMessageRequest, PutOption option) {
        super("nearby.putMessage", putMessageRequest);
        message = putMessageRequest.getMessage();
        putOption = option;
        // Converts the request's seconds to the delay used for the timeout task. For example, 30 s
        // becomes 30000 ms.
        timeoutMillis = TimeUnit.SECONDS.toMillis(putMessageRequest.getTimeoutSeconds());
    }

    @Override
    public void handleError(NearbyHmsClient client, ResponseErrorCode responseErrorCode, TaskCompletionSource<Void> taskCompletionSource) {
        int errorCode = responseErrorCode.getErrorCode();
        // The record is removed before the code is inspected, so every error path leaves no
        // registry entry for the message.
        registry.removeRecord(message);
        if (errorCode == 8061) {
            NearbyLog.info("PutMessageTaskApiCall", "Policy FindingMode limited!");
        } else {
            NearbyLog.info("PutMessageTaskApiCall", "SDK onRecv err code: " + errorCode
                    + " status reason: " + StatusCode.getStatusCode(errorCode));
            super.handleError(client, responseErrorCode, taskCompletionSource);
            // The base handler completes the task, so this return skips the success result below.
            return;
        }
        taskCompletionSource.setResult(null);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode responseErrorCode, String responseText,
                                  TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLog.info("PutMessageTaskApiCall", "SDK onResult:" + responseErrorCode + " onRecv msg= " + responseText);
        PutMessageResponse response = JsonUtils.fromJson(responseText, PutMessageResponse.class);
        // If the JSON does not parse, the record keeps its earlier fields, but the task still
        // succeeds.
        if (response != null) {
            MessageRecord messageRecord = registry.getMessageRecord(message);
            if (messageRecord != null) {
                messageRecord.setMessageId(response.getMessageId()).setExpireTime(response.getExpireTime()).setState(2);
            }
        }
        // The timeout is scheduled only when a callback exists, because the timeout task calls it
        // without a null check.
        if (putOption != null && putOption.getCallback() != null) {
            // set timeout task
            MainThreadExecutor.getInstance()
                .postDelayed(PutMessageTimeoutTask.create(this), timeoutMillis);
        }
        taskCompletionSource.setResult(null);
    }
}
