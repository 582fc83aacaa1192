/*
 * Packages a Wi-Fi config share as a Callable for the background task runner, which defers to
 * WifiShareEngineImpl.runShareWifiConfig.
 */
package com.huawei.hms.nearby;

import java.util.concurrent.Callable;

final class ShareWifiConfigCallable implements Callable {
    private final WifiShareEngineImpl engine;
    private final String config;

    private ShareWifiConfigCallable(WifiShareEngineImpl engine, String config) {
        this.engine = engine;
        this.config = config;
    }

    public static Callable create(WifiShareEngineImpl engine, String config) {
        return new ShareWifiConfigCallable(engine, config);
    }

    @Override
    public Object call() throws Exception {
        // Exceptions from the helper, including its ApiException on a non-zero code, propagate to
        // the runner.
        return WifiShareEngineImpl.runShareWifiConfig(engine, config);
    }
}
