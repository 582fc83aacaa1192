/*
 * Packages stopping Wi-Fi sharing as a Callable that runs WifiShareEngineImpl's stop helper in the
 * background.
 */
package com.huawei.hms.nearby;

import java.util.concurrent.Callable;

final class StopWifiShareCallable implements Callable {
    private final WifiShareEngineImpl engine;

    private StopWifiShareCallable(WifiShareEngineImpl engine) {
        this.engine = engine;
    }

    public static Callable create(WifiShareEngineImpl engine) {
        return new StopWifiShareCallable(engine);
    }

    @Override
    public Object call() throws Exception {
        // Returns null on success; a non-zero stop code surfaces as the helper's ApiException.
        return WifiShareEngineImpl.runStopWifiShare(engine);
    }
}
