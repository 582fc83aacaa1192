package com.huawei.hms.nearby.common.internal;

/**
 * Outcome of the Wi-Fi share authorization: whether the user allowed it.
 */
public class NearbyStatusResponse {
    private final boolean authorized;

    public NearbyStatusResponse(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
