package com.huawei.hms.nearby;

import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;

import java.util.concurrent.Callable;

/**
 * Wraps a Wi-Fi share start as a Callable so NearbyTasks can run it. The callback and policy
 * are fixed at creation.
 */
final class WifiShareCallable
    implements Callable {
    private final WifiShareEngineImpl service;
    private final WifiShareCallback callback;
    private final WifiSharePolicy policy;

    private WifiShareCallable(WifiShareEngineImpl service, WifiShareCallback callback, WifiSharePolicy policy) {
        this.service = service;
        this.callback = callback;
        this.policy = policy;
    }

    public static Callable create(WifiShareEngineImpl service, WifiShareCallback callback, WifiSharePolicy policy) {
        return new WifiShareCallable(service, callback, policy);
    }

    @Override
    public Object call()
        throws Exception {
        // Any exception propagates to whatever runs this callable.
        return WifiShareEngineImpl.runStartWifiShare(this.service, this.callback, this.policy);
    }
}
