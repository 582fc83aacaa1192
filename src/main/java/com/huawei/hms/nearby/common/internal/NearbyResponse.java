package com.huawei.hms.nearby.common.internal;

import java.util.List;

/**
 * Answer of the permission check: the result code and which of the asked permissions the host
 * holds. Read from the answer body with Gson, so the field names are the wire names.
 */
public class NearbyResponse {
    private int resultCode;

    private List<String> grantedPermissions;

    private List<String> deniedPermissions;

    public NearbyResponse(int resultCode, List<String> grantedPermissions, List<String> deniedPermissions) {
        this.resultCode = resultCode;
        this.grantedPermissions = grantedPermissions;
        this.deniedPermissions = deniedPermissions;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<String> getGrantedPermissions() {
        return grantedPermissions;
    }

    public List<String> getDeniedPermissions() {
        return deniedPermissions;
    }
}
