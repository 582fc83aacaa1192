package com.huawei.hms.nearby.framework.internal;

import android.content.Intent;

import com.huawei.hms.nearby.NearbyLog;

/**
 * Reads the extras of an Intent that came from outside the app. An extra that cannot be read (a
 * malformed or foreign parcel) reads as missing instead of throwing.
 */
public class SafeIntent {
    private static final String TAG = "SafeIntent";

    private final Intent intent;

    public SafeIntent(Intent intent) {
        this.intent = intent;
    }

    public String getStringExtra(String name) {
        try {
            return intent.getStringExtra(name);
        } catch (RuntimeException e) {
            NearbyLog.error(TAG, "getStringExtra failed: " + e.getMessage());
            return null;
        }
    }
}
