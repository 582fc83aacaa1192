// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * UI state checks.
 */
public final class UIUtil {
    private UIUtil() {
    }

    /**
     * True unless the app's process is in the foreground, that is, shows an activity the user
     * sees. The process asks the system about itself, so the context is not needed.
     */
    public static boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
