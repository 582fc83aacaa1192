/*
 * Checks whether HMS Core reports a problem the user can fix, and if so starts the fix from the
 * current Activity. One process-wide instance holds a resolving flag, so a second resolution is
 * not started while one is running. ResolutionCallbackWrapper clears the flag through
 * onResolutionComplete before passing the result on.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.support.common.ActivityMgr;

import java.util.concurrent.atomic.AtomicBoolean;

public class HmsAvailabilityChecker {
    private static volatile HmsAvailabilityChecker instance;

    final AtomicBoolean resolving = new AtomicBoolean(false);

    public static HmsAvailabilityChecker getInstance() {
        if (instance == null) {
            synchronized (HmsAvailabilityChecker.class) {
                if (instance == null) {
                    instance = new HmsAvailabilityChecker();
                }
            }
        }
        return instance;
    }

    private HmsAvailabilityChecker() {
    }

    /**
     * The flag is cleared before the callback runs, so the callback can itself start a new
     * resolution.
     */
    static void onResolutionComplete(HmsAvailabilityChecker checker, AvailableAdapter.AvailableCallBack callback, int result) {
        checker.resolving.set(false);
        callback.onComplete(result);
    }

    public boolean canResolveHms(Context context) {
        AvailableAdapter availableAdapter = new AvailableAdapter(40002300);

        int result = availableAdapter.isHuaweiMobileServicesAvailable(context);
        // Result 0 needs no resolution; any other code counts only if the adapter reports it as
        // user-resolvable.
        return (result != 0)
            && (availableAdapter.isUserResolvableError(result));
    }

    public synchronized boolean resolveHms(Context context, AvailableAdapter.AvailableCallBack callback) {
        if (!canResolveHms(context)) {
            return false;
        }

        Activity activity = ActivityMgr.INST.getCurrentActivity();
        if (activity != null) {
            // Returns true even while a resolution is already running, without starting a second
            // one; it returns false only when nothing is resolvable or no Activity is current.
            if (this.resolving.compareAndSet(false, true)) {
                AvailableAdapter availableAdapter = new AvailableAdapter(40002300);

                availableAdapter.startResolution(activity, ResolutionCallbackWrapper.wrap(this, callback));
            }

            return true;
        }

        return false;
    }
}
