// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.utils;

import android.content.Context;

/**
 * Names the package of the platform service on this device.
 */
public final class HMSPackageManager {
    private static final String HMS_PACKAGE_NAME = "com.huawei.hwid";

    private static volatile HMSPackageManager instance;

    private HMSPackageManager() {
    }

    /**
     * The context is not needed to name the package; one instance serves every context.
     */
    public static HMSPackageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HMSPackageManager.class) {
                if (instance == null) {
                    instance = new HMSPackageManager();
                }
            }
        }
        return instance;
    }

    public String getHMSPackageName() {
        return HMS_PACKAGE_NAME;
    }
}
