/*
 * Client that asks the nearby service for authorization info, permission checks and the Wi-Fi
 * share authorization state, each returned as an asynchronous task. Each request is filled by
 * fillRequest and sent by doWrite as a task API call object. getAppAuthInfo builds its result
 * locally from values inherited from NearbyHuaweiApi and makes no service call.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Api;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.PermissionRequest;
import com.huawei.hms.nearby.common.StubServiceRequest;
import com.huawei.hms.nearby.common.internal.NearbyResponse;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;
import com.huawei.hms.nearby.message.BaseRequest;

import java.util.List;

public class ConnectionClient extends NearbyHuaweiApi<Api.ApiOptions.NoOptions> implements NearbyApiClient {
    /**
     * A single static Api descriptor shared by every instance. Both constructors pass it with null
     * options.
     */
    private static final Api API = new Api("nearby.connectin.api");

    public ConnectionClient(Activity activity) {
        super(activity, API, null);
    }

    public ConnectionClient(Context context) {
        super(context, API, null);
    }

    @Override
    public Task<ResolutionResult> requestAuthInfo(String apiName) {
        // apiName goes to the call object, not into the request.
        return doWrite(new BindServiceTaskApiCall(apiName, fillRequest(new StubServiceRequest(60200300))));
    }

    @Override
    public Task<NearbyResponse> checkPermissions(List<String> permissions) {
        return doWrite(new PermissionTaskApiCall(fillRequest(new PermissionRequest(permissions))));
    }

    @Override
    public Task<NearbyStatusResponse> checkAuthState() {
        // WifiShareHandler.waitForAuth calls this and blocks its thread until the returned task
        // succeeds or fails.
        return doWrite(new WifiShareAuthTaskApiCall(fillRequest(new BaseRequest())));
    }

    @Override
    public AppAuthInfo getAppAuthInfo() {
        // A new AppAuthInfo is built on each call, so changes to a returned object do not affect
        // later calls.
        AppAuthInfo appAuthInfo = new AppAuthInfo();
        appAuthInfo.setAppId(super.getAppID());
        appAuthInfo.setPackageName(this.packageName);
        appAuthInfo.setApiKey(this.apiKey);
        appAuthInfo.setRegion(this.region);
        appAuthInfo.setVersionName(this.versionName);
        appAuthInfo.setSdkVersion(String.valueOf(getKitSdkVersion()));
        return appAuthInfo;
    }
}
