/*
 * Ties a MessageApiImpl to one activity's lifecycle. Lifecycle events for every activity in the
 * application arrive here, and only those for the stored activity act: a stop calls onStop(1), and
 * a destroy calls onStop(2) and then removes this listener from the application.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MessageActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

  private final MessageApiImpl messageApi;
  private final Activity activity;

  public MessageActivityLifecycleCallbacks(Activity activity, MessageApiImpl messageApi) {
    this.activity = activity;
    this.messageApi = messageApi;
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Identity comparison, so events from other activities of the same application are ignored.
    if (this.activity == activity) {
      NearbyLog.info("MessageActivityLifecycleCallbacks", "onActivityDestroyed");
      this.messageApi.onStop(2);
      // Unregistering ends the registration made by MessageApiImpl's Activity constructor, so a
      // destroyed activity is not kept by the application's callback list.
      this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (this.activity == activity) {
      NearbyLog.info("MessageActivityLifecycleCallbacks", "onActivityStopped");
      this.messageApi.onStop(1);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }
}
