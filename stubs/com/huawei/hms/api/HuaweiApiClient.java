// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.api;

import android.content.Context;

/**
 * The legacy client handle an app passes to the older API entry points; those only read its
 * context.
 */
public class HuaweiApiClient {
    private final Context context;

    public HuaweiApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
