/*
 * Picks the best Context for building a connection client. A real Activity is preferred: the
 * argument itself if it is one, otherwise the activity ActivityMgr reports as current. Failing
 * both, the plain Context is used.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.support.common.ActivityMgr;

public class NearbyClientFactory {

    public NearbyClientFactory() {
    }

    /**
     * Returns null only when the argument is not an Activity and ActivityMgr has no current
     * activity. That case is logged.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            Activity activity = ActivityMgr.INST.getCurrentActivity();
            if (activity != null) {
                return activity;
            } else {
                NearbyLog.info("NearbyClientFactory", "use normal context init API");
                return null;
            }
        }
    }

    /**
     * A null context yields null. An application Context while an activity is in front gives a
     * ConnectionClient built on that activity.
     */
    public static NearbyApiClient createClient(Context context) {
        if (context != null) {
            Activity contextActivity = getActivity(context);
            if (contextActivity != null) {
                return new ConnectionClient(contextActivity);
            } else {
                return new ConnectionClient(context);
            }
        } else {
            return null;
        }
    }
}
