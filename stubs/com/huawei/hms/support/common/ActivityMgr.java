// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.support.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the app's current activity: the last one an API was built with, created or resumed, until
 * it is destroyed. It follows the activities through lifecycle callbacks on the Application.
 */
public enum ActivityMgr {
    INST;

    private volatile WeakReference<Activity> current = new WeakReference<>(null);

    private Application application;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (getCurrentActivity() == activity) {
                setCurrentActivity(null);
            }
        }

        // The other lifecycle steps do not change which activity is current.
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /**
     * Follows the activities of the context's Application from now on (registering once per
     * Application), and records the context itself when it is an activity.
     */
    public synchronized void register(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application && appContext != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(callbacks);
            }
            application = (Application) appContext;
            application.registerActivityLifecycleCallbacks(callbacks);
        }
        if (context instanceof Activity) {
            setCurrentActivity((Activity) context);
        }
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    private void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
