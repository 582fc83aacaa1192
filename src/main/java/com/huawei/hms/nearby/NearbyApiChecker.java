/*
 * Works out once, when the class loads, whether the device runs API 21 or newer; checkSdkSupported
 * throws IllegalArgumentException when it does not.
 */
package com.huawei.hms.nearby;

import android.os.Build;

public class NearbyApiChecker {
  public static final boolean isSdkSupported = Build.VERSION.SDK_INT >= 21 ? true : false;

  public static void checkSdkSupported() {
    if (!isSdkSupported) {
      throw new IllegalArgumentException("Nearby Need Min API must be 21.");
    }
  }
}
