package com.huawei.hms.nearby.framework.internal;

import com.huawei.hms.nearby.NearbyServiceConnection;

/**
 * Tells whether HMS Core is there to serve the features that only it offers, such as Wi-Fi
 * sharing.
 */
public final class HmsCoreChecker {
    private HmsCoreChecker() {
    }

    /**
     * Answered by the service connection: a bound host service, or else a usable host package.
     */
    public static boolean isHmsCoreAvailable() {
        return NearbyServiceConnection.isHostAvailable();
    }
}
