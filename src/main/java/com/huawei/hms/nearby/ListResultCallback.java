/*
 * Bridges a permission check back into a task. The granted list, denied list and result code are
 * forwarded, with the TaskCompletionSource captured at creation, to
 * PermissionTaskApiCall.handlePermissionResult.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.nearby.common.internal.PermissionResultCallback;

import java.util.List;

final class ListResultCallback implements PermissionResultCallback {
    private final TaskCompletionSource taskSource;

    private ListResultCallback(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }

    public static PermissionResultCallback create(TaskCompletionSource taskCompletionSource) {
        return new ListResultCallback(taskCompletionSource);
    }

    @Override
    public void onResult(List grantedPermissions, List deniedPermissions, int resultCode) {
        // Both lists and the code are passed as received, with no null or empty checks here.
        PermissionTaskApiCall.handlePermissionResult(this.taskSource, grantedPermissions, deniedPermissions, resultCode);
    }
}
