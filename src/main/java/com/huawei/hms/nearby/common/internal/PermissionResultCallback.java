package com.huawei.hms.nearby.common.internal;

import java.util.List;

/**
 * Receives the outcome of a permission check: the granted and the denied permissions and the
 * result code.
 */
public interface PermissionResultCallback {
    void onResult(List<String> grantedPermissions, List<String> deniedPermissions, int resultCode);
}
