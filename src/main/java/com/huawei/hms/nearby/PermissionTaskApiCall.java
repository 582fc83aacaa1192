/*
 * Sends the nearby.checkPermission call and turns its JSON answer into the task's NearbyResponse.
 * handleResult parses the body and passes the two lists and the code on through
 * ListResultCallback, and handlePermissionResult rebuilds the response and completes the task.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.common.PermissionRequest;
import com.huawei.hms.nearby.common.internal.NearbyResponse;

import java.util.List;

/**
 * Asks the host which of the listed permissions it holds. The answer body is a NearbyResponse; a
 * body that cannot be read fails the task with code 8.
 */
public class PermissionTaskApiCall extends BaseTaskApiCall<NearbyHmsClient, PermissionRequest, NearbyResponse> {
    private static final String TAG = "PermissionTaskApiCall";

    public PermissionTaskApiCall(PermissionRequest request) {
        super("nearby.checkPermission", request);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode errorCode, String body,
        TaskCompletionSource<NearbyResponse> source) {
        // The error code is only logged; the task's outcome here depends on whether the body
        // parses.
        NearbyLog.info(TAG, "onResult:" + errorCode.getErrorCode());
        NearbyResponse response = JsonUtils.fromJson(body, NearbyResponse.class);
        if (response == null) {
            // 8 is StatusCode.STATUS_INTERNAL_ERROR. Returning keeps the getters from being called
            // on a null response.
            source.setException(newApiException(8));
            return;
        }
        ListResultCallback.create(source).onResult(response.getGrantedPermissions(),
            response.getDeniedPermissions(), response.getResultCode());
    }

    /**
     * The lists come first here, but the code comes first in the NearbyResponse constructor: ([a],
     * [b], 0) yields resultCode 0, granted [a], denied [b].
     */
    static void handlePermissionResult(TaskCompletionSource<NearbyResponse> source, List<String> grantedPermissions,
        List<String> deniedPermissions, int resultCode) {
        source.setResult(new NearbyResponse(resultCode, grantedPermissions, deniedPermissions));
    }
}
