// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

import android.content.Context;

/**
 * A client of the platform service, built for one app context. The stand-in host answers in the
 * app's own process, so no connection is made or lost and the two listener kinds are never called.
 */
public class BaseHmsClient {
    private final Context context;

    public BaseHmsClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Would hear that the connection to the platform service is up or suspended.
     */
    public interface ConnectionCallbacks {
    }

    /**
     * Would hear that connecting to the platform service failed.
     */
    public interface OnConnectionFailedListener {
    }
}
