/*
 * Implements the Wi-Fi share API by handing each operation to
 * NearbyTasks.callInBackgroundWithCheck as a small Callable, which calls back into one of the
 * static run helpers here. Each helper first requires HMS Core and fails with status 8060
 * otherwise. It then calls the shared WifiShareHandler and turns any non-zero return code into an
 * ApiException carrying that code and its StatusCode text. Every public method returns Task<Void>,
 * and the start and share methods check their arguments for null before any task is started.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.ArgumentChecks;
import com.huawei.hms.nearby.framework.internal.HmsCoreChecker;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.nearby.wifishare.WifiShareEngine;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;
import com.huawei.hms.support.api.client.Status;

public class WifiShareEngineImpl extends WifiShareEngine {
    private Context context;
    /**
     * One handler per engine, shared by all three operations.
     */
    WifiShareHandler shareHandler;

    public WifiShareEngineImpl(Context context) {
        this.context = context;
        this.shareHandler = new WifiShareHandler(context);
    }

    static Void runStopWifiShare(WifiShareEngineImpl engine) throws Exception {
        engine.checkHmsCore();
        int ret = engine.shareHandler.stopWifiShare();
        // Zero is the only success code; any other value, for example 5, becomes an ApiException
        // with status 5.
        if (ret != 0) {
            throw new ApiException(new Status(ret, StatusCode.getStatusCode(ret)));
        }
        return null;
    }

    static Void runStartWifiShare(WifiShareEngineImpl engine, WifiShareCallback wifiShareCallback,
                                  WifiSharePolicy wifiSharePolicy) throws Exception {
        engine.checkHmsCore();
        int ret = engine.shareHandler.startWifiShare(wifiShareCallback, wifiSharePolicy);
        if (ret != 0) {
            throw new ApiException(new Status(ret, StatusCode.getStatusCode(ret)));
        }
        return null;
    }

    static Void runShareWifiConfig(WifiShareEngineImpl engine, String wifiConfig) throws Exception {
        engine.checkHmsCore();
        int ret = engine.shareHandler.shareWifiConfig(wifiConfig);
        if (ret != 0) {
            throw new ApiException(new Status(ret, StatusCode.getStatusCode(ret)));
        }
        return null;
    }

    /**
     * Throws rather than returning a flag, so the run helpers stop before they reach the handler.
     */
    final void checkHmsCore() throws ApiException {
        if (!HmsCoreChecker.isHmsCoreAvailable()) {
            throw new ApiException(new Status(8060, "wifi share support just for hms core"));
        }
    }

    @Override
    public Task<Void> shareWifiConfig(String wifiConfig) {
        // The config is checked on the calling thread, before any background work is scheduled.
        ArgumentChecks.checkNotNull(wifiConfig);
        return NearbyTasks.callInBackgroundWithCheck(this.context, 0, ShareWifiConfigCallable.create(this, wifiConfig));
    }

    @Override
    public Task<Void> startWifiShare(WifiShareCallback wifiShareCallback, WifiSharePolicy wifiSharePolicy) {
        ArgumentChecks.checkNotNull(wifiShareCallback);
        ArgumentChecks.checkNotNull(wifiSharePolicy);
        return NearbyTasks.callInBackgroundWithCheck(this.context, 0, WifiShareCallable.create(this, wifiShareCallback, wifiSharePolicy));
    }

    @Override
    public Task<Void> stopWifiShare() {
        return NearbyTasks.callInBackgroundWithCheck(this.context, 0, StopWifiShareCallable.create(this));
    }
}
