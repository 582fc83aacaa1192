/*
 * Static helpers for null-tolerant comparison, closing several Closeables while logging failures,
 * checking network availability through ConnectivityManager, UTF-8 Base64 encoding and a
 * power-of-ten scale factor.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

public class Utils {
    public static int getFlag(int value, int other) {
        return 1;
    }

    /**
     * Null sorts before any non-null value and two nulls compare equal, so compareNullable(null,
     * "a") is -1 and compareNullable("a", null) is 1.
     */
    public static int compareNullable(Comparable key1, Comparable key2) {
        if (key1 == null) {
            return key2 == null ? 0 : -1;
        }
        return key2 == null ? 1 : key1.compareTo(key2);
    }

    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return null;
        }
        // Any exception from the system call is logged and turned into null, which callers treat
        // the same as having no active network.
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            NearbyLog.warn("Utils", "getActiveNetworkInfo() exception: " + e.getMessage());
            return null;
        }
    }

    public static void closeQuietly(Closeable... args) {
        // Each Closeable is closed independently, so an IOException on one does not skip the rest;
        // null entries are skipped.
        for (Closeable closable : args) {
            if (closable != null) {
                try {
                    closable.close();
                } catch (IOException e) {
                    NearbyLog.warn("Utils", "close failed, " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns false for a null context, for no active network, or for a network that reports
     * itself unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        if (context == null) {
            return false;
        }
        NetworkInfo info = getActiveNetworkInfo((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (info != null && info.isAvailable()) {
            available = true;
        }
        return available;
    }

    public static byte[] encodeBase64(String key) {
        // Null or empty input gives an empty array rather than an encoding of nothing; NO_WRAP
        // keeps the output free of line breaks.
        if (TextUtils.isEmpty(key)) {
            return new byte[0];
        }
        return Base64.encode(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // 10^((y - x) / 25), rounded half-up to two decimals.
    public static double computeScale(int x, int y) {
        // Worked values: x = 0 and y = 25 give 10.0; y = x gives 1.0; x = 25 and y = 0 give 10^-1,
        // which rounds to 0.1.
        return new BigDecimal(Math.pow(10.0d, ((double) (y - x)) / 25.0d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
