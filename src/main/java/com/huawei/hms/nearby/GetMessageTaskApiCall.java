/*
 * Subscribes to nearby messages through the "nearby.getMessage" call and routes each message the
 * service delivers to the caller's MessageHandler. Status-0 results that carry a parseable message
 * are dispatched by type: 1 goes to the handler callback as an app message, and 2, 4 and 5 go to
 * the dispatcher as beacon, iBeacon and Eddystone messages. Each dispatch happens only when
 * MessagePickerChecks says the picker wants that kind. A non-zero status or an error removes the
 * request record from the registry and fails the task.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.GetCallback;
import com.huawei.hms.nearby.message.GetMessageRequest;
import com.huawei.hms.nearby.message.GetMessageResponse;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessageHandlerCallback;
import com.huawei.hms.nearby.message.MessageHandlerDispatcher;
import com.huawei.hms.nearby.message.MessagePicker;

public class GetMessageTaskApiCall extends
        FrameworkTaskApiCall<NearbyHmsClient, GetMessageRequest> {
    /**
     * Read once at construction; all four MessagePickerChecks tests in handleResult use this copy.
     */
    private MessagePicker messagePicker;
    private MessageHandlerDispatcher handlerDispatcher;
    /**
     * The callback and the dispatcher wrap the same MessageHandler: the callback takes app
     * messages, and the dispatcher takes beacon, iBeacon and Eddystone messages.
     */
    private MessageHandlerCallback handlerCallback;
    /**
     * Kept so both failure paths can remove this request's record from the registry.
     */
    private GetMessageRequest getMessageRequest;

    public GetMessageTaskApiCall(GetMessageRequest getMessageRequest, GetCallback getCallback, MessageHandler messageHandler) {
        super("nearby.getMessage", getMessageRequest);
        this.getMessageRequest = getMessageRequest;
        // The picker is the request's picker. The same value supplies the message type for
        // app-message dispatch.
        this.messagePicker = getMessageRequest.getPicker();
        this.handlerCallback = new MessageHandlerCallback(messageHandler);
        this.handlerDispatcher = new MessageHandlerDispatcher(messageHandler);
    }

    @Override
    public void handleError(NearbyHmsClient binder,
                            ResponseErrorCode responseErrorCode,
                            TaskCompletionSource<Void> taskCompletionSource) {
        int errorCode = responseErrorCode.getErrorCode();
        NearbyLog.info("GetMessageTaskApiCall", "SDK get onRecv error code: " + errorCode
                + " error reason: " + StatusCode.getStatusCode(errorCode));
        // The record is removed before the parent handles the error, so the registry no longer
        // holds this subscription when the task fails.
        this.registry.removeRequestRecord(getMessageRequest);
        super.handleError(binder, responseErrorCode, taskCompletionSource);
    }

    @Override
    protected void handleResult(NearbyHmsClient client,
                                ResponseErrorCode responseErrorCode, String result,
                                TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLog.info("GetMessageTaskApiCall", "SDK onResult:" + responseErrorCode);
        // A status of 0 means a message or a start acknowledgement. Any other status removes the
        // request record and fails the task.
        if (responseErrorCode.getStatusCode() == 0) {
            GetMessageResponse getMessageResponse = JsonUtils.fromJson(result, GetMessageResponse.class);
            // A success with no parseable body is the acknowledgement that the subscription
            // started. This is the only path that completes the task with success.
            if (getMessageResponse == null) {
                NearbyLog.info("GetMessageTaskApiCall", "Get task start ok");
                taskCompletionSource.setResult(null);
                return;
            }
            // Dispatching a message leaves the task untouched; only the acknowledgement above
            // completes it, so a long-lived subscription keeps delivering through the handler.
            int type = getMessageResponse.getType();
            NearbyLog.info("GetMessageTaskApiCall", "isNeedAppMessage:"
                    + MessagePickerChecks.isNeedAppMessage(this.messagePicker)
                    + " -->>isNeedBeaconMessage:"
                    + MessagePickerChecks.isNeedBeaconMessage(this.messagePicker)
                    + " -->>isNeedIBeacon:"
                    + MessagePickerChecks.isNeedIBeacon(this.messagePicker)
                    + " -->>isNeedEddystone:"
                    + MessagePickerChecks.isNeedEddystone(this.messagePicker)
                    + " -->>type:" + type);
            // Each listed type maps to one dispatch. For example, type 4 reaches dispatchIBeacon
            // only if isNeedIBeacon(picker) is true, and otherwise the message is dropped. Type 3
            // and any unlisted value are only logged.
            switch (type) {
                case 1:
                    if (MessagePickerChecks.isNeedAppMessage(this.messagePicker)) {
                        // A null picker passes a null message type; otherwise the picker's own
                        // message type is handed to dispatchAppMessage.
                        if (this.getMessageRequest.getPicker() == null) {
                            handlerCallback.dispatchAppMessage(getMessageResponse, null);
                            break;
                        } else {
                            handlerCallback.dispatchAppMessage(getMessageResponse, this.getMessageRequest.getPicker().getMsgType());
                            break;
                        }
                    }
                    break;
                case 2:
                    if (MessagePickerChecks.isNeedBeaconMessage(this.messagePicker)) {
                        handlerDispatcher.dispatchBeacon(getMessageResponse);
                        break;
                    }
                    break;
                case 4:
                    if (MessagePickerChecks.isNeedIBeacon(this.messagePicker)) {
                        handlerDispatcher.dispatchIBeacon(getMessageResponse);
                        break;
                    }
                    break;
                case 5:
                    if (MessagePickerChecks.isNeedEddystone(this.messagePicker)) {
                        handlerDispatcher.dispatchEddystone(getMessageResponse);
                        break;
                    }
                    break;
                default:
                    NearbyLog.info("GetMessageTaskApiCall", "other type, no action.");
                    break;
            }
        } else {
            NearbyLog.error("GetMessageTaskApiCall", "something wrong when get");
            this.registry.removeRequestRecord(getMessageRequest);
            // The exception is built from the status code, not the error code logged in
            // handleError.
            taskCompletionSource.setException(newApiException(responseErrorCode.getStatusCode()));
        }
    }
}
