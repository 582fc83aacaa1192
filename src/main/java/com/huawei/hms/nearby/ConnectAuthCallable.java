/*
 * Runs WifiShareHandler.waitForAuth as a background Callable and returns the authorization outcome
 * as an Integer, which AuthContinuation then reads.
 */
package com.huawei.hms.nearby;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

final class ConnectAuthCallable implements Callable {
    private final WifiShareConnectCallback owner;

    private ConnectAuthCallable(WifiShareConnectCallback wifiShareConnectCallback) {
        this.owner = wifiShareConnectCallback;
    }

    public static Callable create(WifiShareConnectCallback wifiShareConnectCallback) {
        return new ConnectAuthCallable(wifiShareConnectCallback);
    }

    @Override
    public Object call() throws Exception {
        // The initial 0 is only a placeholder: waitForAuth returns after a listener marks
        // completion, and the handlers set the value first.
        AtomicInteger authResult = new AtomicInteger(0);
        this.owner.handler.waitForAuth(authResult);
        return authResult.get();
    }
}
