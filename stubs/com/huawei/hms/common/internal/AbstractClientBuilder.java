// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

import android.content.Context;

/**
 * Builds a kit's client; HuaweiApi asks for it on first use.
 */
public abstract class AbstractClientBuilder<TClient extends AnyClient, TOption> {
    public abstract TClient buildClient(Context context, ClientSettings clientSettings,
        BaseHmsClient.OnConnectionFailedListener onConnectionFailedListener,
        BaseHmsClient.ConnectionCallbacks connectionCallbacks);
}
