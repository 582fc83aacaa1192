// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hms.utils.HMSPackageManager;

/**
 * Tells whether the platform service's package is installed in at least the version a kit needs,
 * and lets the user install or update it.
 */
public class AvailableAdapter {
    /**
     * The host package is not installed.
     */
    public static final int SERVICE_MISSING = 1;

    /**
     * The host package is older than the minimum version.
     */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private final int minVersion;

    public AvailableAdapter(int minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * 0 when the host package is installed with a version code of at least the minimum, otherwise
     * SERVICE_MISSING or SERVICE_VERSION_UPDATE_REQUIRED.
     */
    public int isHuaweiMobileServicesAvailable(Context context) {
        String hostPackage = HMSPackageManager.getInstance(context).getHMSPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(hostPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
        return packageInfo.getLongVersionCode() >= minVersion ? 0 : SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * Both a missing and an outdated host package can be fixed by the user.
     */
    public boolean isUserResolvableError(int resultCode) {
        return resultCode == SERVICE_MISSING || resultCode == SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * Shows the store page of the host package. When the user comes back to the activity (or it is
     * destroyed meanwhile), the package is checked again and the callback hears the new code.
     * Without a store to show, the callback hears the current code at once.
     */
    public void startResolution(Activity activity, AvailableCallBack callback) {
        String hostPackage = HMSPackageManager.getInstance(activity).getHMSPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + hostPackage));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onComplete(isHuaweiMobileServicesAvailable(activity));
            return;
        }
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    report();
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    report();
                }
            }

            private void report() {
                application.unregisterActivityLifecycleCallbacks(this);
                callback.onComplete(isHuaweiMobileServicesAvailable(activity));
            }

            // Only the end of the user's visit elsewhere matters here.
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }
        });
    }

    /**
     * Hears the outcome of a resolution: 0 when the host package is now usable.
     */
    public interface AvailableCallBack {
        void onComplete(int result);
    }
}
