/*
 * Base for Nearby remote calls: it turns the request into JSON, compresses it into the call's
 * payload, and later completes a TaskCompletionSource from the reply. doExecute receives each
 * reply. A zero error code decompresses a non-empty body, makes sure HmsCoreHeartBeat is running,
 * and passes control to the subclass's handleResult. Any other code goes to handleError, which
 * turns the ResponseErrorCode into an ApiException or ResolvableApiException on the source.
 * Subclasses only decide how a successful body becomes ResultT.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.nearby.framework.internal.HmsCoreHeartBeat;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.UIUtil;

public abstract class BaseTaskApiCall<ClientT extends AnyClient, RequestT extends BaseRequest, ResultT>
    extends TaskApiCall<ClientT, ResultT> {
    public BaseTaskApiCall(String apiName, RequestT request) {
        // The payload is serialized here, once, at construction, so what is sent reflects the
        // request as it stood when the call object was built.
        super(apiName, CompressionUtils.compress(JsonUtils.toJson(request)));
    }

    /**
     * Builds an ApiException whose Status pairs the code with the message StatusCode.getStatusCode
     * returns for it.
     */
    protected ApiException newApiException(int code) {
        return new ApiException(new Status(code, StatusCode.getStatusCode(code)));
    }

    /**
     * Code 0 leaves the source untouched. With a resolution, a PendingIntent is sent while a
     * NearbyHmsClient's context is in the foreground, and reported as a ResolvableApiException
     * while it is in the background.
     */
    protected void handleError(ClientT client, ResponseErrorCode errorCode, TaskCompletionSource<ResultT> source) {
        if (errorCode.getErrorCode() == 0) {
            return;
        }

        if (errorCode.hasResolution()) {
            Parcelable parcelable = errorCode.getParcelable();
            if (parcelable instanceof PendingIntent) {
                PendingIntent pendingIntent = (PendingIntent) parcelable;
                try {
                    if (client instanceof NearbyHmsClient) {
                        NearbyHmsClient nearbyHmsClient = (NearbyHmsClient) client;
                        if (UIUtil.isBackground(nearbyHmsClient.getContext())) {
                            source.setException(new ResolvableApiException(errorCode));
                        } else {
                            pendingIntent.send();
                        }
                    }
                } catch (PendingIntent.CanceledException e) {
                    // A PendingIntent that throws CanceledException cannot be sent, so the task
                    // fails with a plain ApiException carrying the reply's code and reason.
                    NearbyLog.error(BaseTaskApiCall.class.getSimpleName(),
                        "Failed to resolve, " + e.getMessage());
                    source.setException(
                        new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason())));
                }
            }

            // Only an Intent resolution goes on to fail the task as a ResolvableApiException,
            // which carries the error code so the caller can act on the Intent.
            if (!(parcelable instanceof Intent)) {
                return;
            }

            source.setException(new ResolvableApiException(errorCode));
            return;
        }

        // Without a resolution, the failure carries the reply's own code and reason.
        source.setException(new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason())));
    }

    @Override
    protected void doExecute(ClientT client, ResponseErrorCode errorCode, String body,
        TaskCompletionSource<ResultT> source) {
        try {
            // Only a success reaches handleResult. Any exception thrown here is logged and fails
            // the task.
            if (errorCode.getErrorCode() == 0) {
                // A null or empty body is passed on unchanged.
                if (!TextUtils.isEmpty(body)) {
                    body = CompressionUtils.decompress(body);
                }

                // Replies to BindServiceTaskApiCall and StopServiceTaskApiCall never start the
                // heartbeat; every other successful reply starts it when isRunning reports false.
                if ((!(this instanceof BindServiceTaskApiCall)) && (!(this instanceof StopServiceTaskApiCall))
                    && (!HmsCoreHeartBeat.getInstance().isRunning())) {
                    NearbyLog.info(BaseTaskApiCall.class.getSimpleName(), "start HmsCoreHeartBeat.");
                    HmsCoreHeartBeat.getInstance().start();
                }

                handleResult(client, errorCode, body, source);
            } else {
                handleError(client, errorCode, source);
            }
        } catch (Exception e) {
            NearbyLog.error(BaseTaskApiCall.class.getSimpleName(), "Exception when doExecute: " + e.getMessage());
            source.setException(e);
        }
    }

    /**
     * Called only from doExecute's success branch, after decompression, with a body that may still
     * be empty; implementations must complete the source themselves.
     */
    protected abstract void handleResult(ClientT client, ResponseErrorCode errorCode,
        String body,
        TaskCompletionSource<ResultT> source);
}
