/*
 * Static lookups of app and device facts from the Android PackageManager, the Bluetooth adapter
 * and the AGConnect services config. Most of them fall back to a fixed value on failure: 1 for the
 * API level, -1 for the uid, "" for the version name and "UNKNOWN" for the region. The API key and
 * package name are instead passed through ArgumentChecks.checkNotEmpty. NearbyHuaweiApi reads them
 * all once per client.
 */
package com.huawei.hms.nearby;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.nearby.common.internal.ArgumentChecks;

public final class NearbyUtil {

    public NearbyUtil() {
    }

    /**
     * Prefers a key already held by NearbyApiContext. Only when that is null or empty does it read
     * "client/api_key" from the AGConnect config.
     */
    public static String getApiKey(Context context) {
        String apiKey = NearbyApiContext.getInstance().getApiKey();
        if (TextUtils.isEmpty(apiKey)) {
            NearbyLog.info("StatusUtil", "can't get api key from api context, try agc.");
            apiKey = getAgcConfigString(context, "client/api_key");
        }
        return apiKey;
    }

    /**
     * The value goes through ArgumentChecks.checkNotEmpty with a message pointing at
     * agconnect-services.json.
     */
    private static String getAgcConfigString(Context context, String key) {
        String value = AGConnectServicesConfig.fromContext(context).getString(key);
        ArgumentChecks.checkNotEmpty(value, "Please check whether the agconnect-services.json file is added to your app project. This file can be downloaded from developer.huawei.com. If you continue receiving this error, please check whether the file needs update.");
        return value;
    }

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth, which is treated the same
        // as a disabled adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

    /**
     * Reads an int from the manifest meta-data. If the meta-data Bundle exists but lacks the key,
     * Bundle.getInt gives 0, not the fallback.
     */
    public static int getMinApiLevel(Context context) {
        String message = "Get package info failed";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getInt("com.huawei.hms.min_api_level:nearby:nearby");
        } catch (PackageManager.NameNotFoundException e) {
            message = "Not Found PkgName, use default value.";
        } catch (RuntimeException e) {
        }
        NearbyLog.info("StatusUtil", message);
        return 1;
    }

    public static String getPackageName(Context context) {
        String packageName = context.getPackageName();
        ArgumentChecks.checkNotEmpty(packageName, "can't get package name.");
        return packageName;
    }

    /**
     * getPackageName runs first, so an empty package name is rejected before any PackageManager
     * call; a lookup failure returns "".
     */
    public static String getVersionName(Context context) {
        String packageName = getPackageName(context);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            NearbyLog.info("StatusUtil", "packageName: " + packageName + ", version: " + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NearbyLog.info("StatusUtil", "Package name not found");
            return "";
        }
    }

    /**
     * An empty or null config value becomes the literal "UNKNOWN", so callers always get a
     * non-empty region string.
     */
    public static String getRegion(Context context) {
        String region = AGConnectServicesConfig.fromContext(context).getString("region");
        if (TextUtils.isEmpty(region)) {
            region = "UNKNOWN";
        }
        return region;
    }

    /**
     * Returns -1 both for a null context and for a failed lookup, so -1 cannot tell these two
     * cases apart.
     */
    public static int getUid(Context context) {
        if (context != null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                return applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                NearbyLog.warn("StatusUtil", "can't get package name");
                return -1;
            }
        } else {
            return -1;
        }
    }

}
