package com.huawei.hms.nearby.common;

import com.huawei.hms.nearby.message.BaseRequest;

import java.util.List;

/**
 * Asks the host which of the given permissions it holds.
 */
public class PermissionRequest extends BaseRequest {
    private List<String> permissions;

    public PermissionRequest(List<String> permissions) {
        this.permissions = permissions;
    }
}
