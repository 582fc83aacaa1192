/*
 * Handles the result of the nearby.doWifiShareAuth call. On status 0 it expects a PendingIntent in
 * the response and starts WifiShareAlertActivityProxy with it. Before that, it registers a
 * WifiShareResultCallback under a random proxy id so that the proxy can complete the task later. A
 * missing intent, a missing current activity or a failed start fails the task with 8060, and a
 * nonzero status fails it with the response's own error code.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;
import com.huawei.hms.nearby.common.internal.WifiShareAlertActivityProxy;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.support.common.ActivityMgr;

import java.util.UUID;

public class WifiShareAuthTaskApiCall
    extends BaseTaskApiCall<NearbyHmsClient, BaseRequest, NearbyStatusResponse> {
  public WifiShareAuthTaskApiCall(BaseRequest req) {
    super("nearby.doWifiShareAuth", req);
  }

  @Override
  protected void handleResult(
      NearbyHmsClient client,
      ResponseErrorCode responseErrorCode,
      String body,
      TaskCompletionSource<NearbyStatusResponse> source) {
    NearbyLog.info("WifiShareAuthTaskApiCall", "SDK onResult:" + responseErrorCode);

    if (responseErrorCode.getStatusCode() == 0) {
      PendingIntent intent;
      Parcelable parcelable = responseErrorCode.getParcelable();
      if (!(parcelable instanceof PendingIntent)) {
        NearbyLog.info("WifiShareAuthTaskApiCall", "intent is null.");
        source.setException(newApiException(8060));
        return;
      }

      intent = (PendingIntent) parcelable;
      Activity activity = ActivityMgr.INST.getCurrentActivity();
      if (activity == null) {
        NearbyLog.info("WifiShareAuthTaskApiCall", "current activity is null");
        source.setException(newApiException(8060));
        return;
      }
      Context context = activity.getApplicationContext();
      // A fresh UUID for each call gives every pending auth its own key in the proxy registry.
      final String proxyId = UUID.randomUUID().toString();
      WifiShareAlertActivityProxy.register(proxyId, WifiShareResultCallback.create(source));
      Intent proxyIntent = new Intent(context, WifiShareAlertActivityProxy.class);
      proxyIntent.putExtra(WifiShareAlertActivityProxy.EXTRA_PENDING_INTENT, intent);
      proxyIntent.putExtra(WifiShareAlertActivityProxy.EXTRA_PROXY_ID, proxyId);
      // NEW_TASK is required because the start uses the application context, not an Activity.
      proxyIntent.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
              | Intent.FLAG_ACTIVITY_NO_ANIMATION);

      boolean result = SafeActivityStarter.safeStartActivity(context, proxyIntent);
      NearbyLog.info("WifiShareAuthTaskApiCall", "startActivity, result: " + result);
      // After a successful start the task stays open until the proxy reports through the
      // registered callback.
      if (result) {
        return;
      }
      source.setException(newApiException(8060));
    } else {
      source.setException(newApiException(responseErrorCode.getErrorCode()));
    }
  }
}
