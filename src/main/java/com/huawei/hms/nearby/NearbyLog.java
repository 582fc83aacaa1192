package com.huawei.hms.nearby;

import android.util.Log;

/**
 * Log helpers of the Nearby kit. Every line goes to android.util.Log under the given tag.
 */
public class NearbyLog {
    private NearbyLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
