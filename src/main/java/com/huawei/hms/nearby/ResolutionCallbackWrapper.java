/*
 * AvailableCallBack adapter given to AvailableAdapter.startResolution. Its onComplete sends the
 * result through HmsAvailabilityChecker.onResolutionComplete, which clears the checker's resolving
 * flag before forwarding the result to the caller's own callback.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.adapter.AvailableAdapter;

final class ResolutionCallbackWrapper
    implements AvailableAdapter.AvailableCallBack {
    private final HmsAvailabilityChecker availability;

    private final AvailableAdapter.AvailableCallBack callback;

    private ResolutionCallbackWrapper(HmsAvailabilityChecker availability, AvailableAdapter.AvailableCallBack callback) {
        this.availability = availability;
        this.callback = callback;
    }

    public static AvailableAdapter.AvailableCallBack wrap(HmsAvailabilityChecker availability,
        AvailableAdapter.AvailableCallBack callback) {
        return new ResolutionCallbackWrapper(availability, callback);
    }

    @Override
    public void onComplete(int result) {
        HmsAvailabilityChecker.onResolutionComplete(this.availability, this.callback, result);
    }
}
