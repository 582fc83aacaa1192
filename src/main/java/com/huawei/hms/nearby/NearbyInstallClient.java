/*
 * Client with no options that sends one request carrying the app's identity to the service
 * registered under the "nearby.install.api" name.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Api;
import com.huawei.hms.nearby.message.BaseRequest;

public class NearbyInstallClient extends NearbyHuaweiApi<Api.ApiOptions.NoOptions> {

    private static final Api INSTALL_API = new Api<>("nearby.install.api");

    public NearbyInstallClient(Activity activity) {
        super(activity, INSTALL_API, null);
    }

    public NearbyInstallClient(Context context) {
        super(context, INSTALL_API, null);
    }

    public Task<Integer> writeInstallRequest() {
        // A fresh BaseRequest is filled with the cached key, region, uid, app id, package and
        // version, then written through doWrite wrapped in HeartBeatTaskApiCall.
        return this.doWrite(new HeartBeatTaskApiCall(this.fillRequest(new BaseRequest())));
    }

}
