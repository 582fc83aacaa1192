/*
 * Completes a bind request with a ResolutionResult built from the reply: it carries the attached
 * Intent when there is one, and the decompressed body otherwise.
 */
package com.huawei.hms.nearby;

import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.common.StubServiceRequest;

public class BindServiceTaskApiCall
    extends BaseTaskApiCall<NearbyHmsClient, StubServiceRequest, ResolutionResult> {
    public BindServiceTaskApiCall(String apiName, StubServiceRequest request) {
        super(apiName, request);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode errorCode, String body,
        TaskCompletionSource<ResolutionResult> source) {
        NearbyLog.info(BindServiceTaskApiCall.class.getSimpleName(), "onResult:" + errorCode);
        // Through doExecute this is reached only for code 0, so on that path the code stored in
        // the result is 0.
        int errorCodeInt = errorCode.getErrorCode();
        Parcelable parcelable = errorCode.getParcelable();
        if ((parcelable instanceof Intent)) {
            source.setResult(new ResolutionResult(errorCodeInt, (Intent)parcelable));
        } else {
            source.setResult(new ResolutionResult(errorCodeInt, body));
        }
    }
}
