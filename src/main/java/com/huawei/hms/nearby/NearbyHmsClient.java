/*
 * HmsClient that reports a fixed minimum APK version and inherits all connection behaviour and
 * callbacks from its superclass.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;

public class NearbyHmsClient extends HmsClient {

    public NearbyHmsClient(Context context, ClientSettings settings
            , BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callbacks) {
        super(context, settings, listener, callbacks);
    }

    @Override
    public int getMinApkVersion() {
        return 40002300;
    }
}
