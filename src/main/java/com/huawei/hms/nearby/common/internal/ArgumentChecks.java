package com.huawei.hms.nearby.common.internal;

import android.text.TextUtils;

/**
 * Argument checks of the public entry points. A failed check throws at once, on the caller's
 * thread, before any work is queued.
 */
public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /**
     * Throws NullPointerException for null and returns the reference otherwise.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /**
     * Throws IllegalArgumentException with the given message for a null or empty string, and
     * returns the string otherwise.
     */
    public static String checkNotEmpty(String value, String errorMessage) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }
}
