/*
 * Completes the Wi-Fi share task with a NearbyStatusResponse carrying the allow flag.
 * WifiShareAuthTaskApiCall creates one per request and registers it with the proxy activity, which
 * is what calls onResult.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.nearby.common.internal.BooleanResultCallback;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;

final class WifiShareResultCallback implements BooleanResultCallback {
  private final TaskCompletionSource source;

  private WifiShareResultCallback(TaskCompletionSource source) {
    this.source = source;
  }

  public static BooleanResultCallback create(TaskCompletionSource source) {
    return new WifiShareResultCallback(source);
  }

  @Override
  public void onResult(boolean isWifiShareAllowed) {
    source.setResult(new NearbyStatusResponse(isWifiShareAllowed));
    NearbyLog.info("WifiShareAuthTaskApiCall", "isWifiShareAllowed:" + isWifiShareAllowed);
  }
}
