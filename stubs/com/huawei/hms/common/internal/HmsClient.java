// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

import android.content.Context;

/**
 * Base of a kit's client. Each kit names the lowest host package version it works with.
 */
public abstract class HmsClient extends BaseHmsClient implements AnyClient {
    public HmsClient(Context context, ClientSettings clientSettings,
        BaseHmsClient.OnConnectionFailedListener onConnectionFailedListener,
        BaseHmsClient.ConnectionCallbacks connectionCallbacks) {
        super(context);
    }

    public abstract int getMinApkVersion();
}
