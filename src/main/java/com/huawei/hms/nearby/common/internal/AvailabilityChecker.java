package com.huawei.hms.nearby.common.internal;

import android.content.Context;

import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.nearby.StatusCode;

/**
 * Checks, before a call is sent, that the host can serve it.
 */
public final class AvailabilityChecker {
    private AvailabilityChecker() {
    }

    /**
     * Returns 0 when the host is installed and at least minApkVersion. Otherwise it returns 1212
     * when the user can resolve it by updating, and 10 when the API is unavailable.
     */
    public static int checkAvailability(Context context, int minApkVersion) {
        AvailableAdapter adapter = new AvailableAdapter(minApkVersion);
        int result = adapter.isHuaweiMobileServicesAvailable(context);
        if (result == 0) {
            return StatusCode.STATUS_SUCCESS;
        }
        return adapter.isUserResolvableError(result) ? StatusCode.STATUS_KIT_UPDATE_NEEDED
            : StatusCode.STATUS_API_UNAVAILABLE;
    }
}
