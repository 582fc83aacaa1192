/*
 * Starts an activity and reports the outcome as a boolean rather than an exception.
 * ActivityNotFoundException and every other exception are logged and give false.
 */
package com.huawei.hms.nearby;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class SafeActivityStarter {
  public static boolean safeStartActivity(Context context, Intent intent) {
    try {
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      NearbyLog.info("IntentUtils", "safeStartActivity: ActivityNotFoundException");
      return false;
    } catch (Exception e) {
      NearbyLog.info("IntentUtils", "safeStartActivityForResult: Exception");
      return false;
    }
  }
}
