/*
 * Acts on the authorization outcome produced by ConnectAuthCallable after a scanning-side
 * connection is established. A result of 0 accepts the connection with the handler's no-op data
 * callback. Any other result disconnects the endpoint. 8066 also reports 8066 to the app and turns
 * off retry. The handler is reached through the owning WifiShareConnectCallback.
 */
package com.huawei.hms.nearby;

import android.os.RemoteException;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;

final class AuthContinuation implements Continuation {
    private final String endpointId;
    private final WifiShareConnectCallback owner;

    private AuthContinuation(WifiShareConnectCallback wifiShareConnectCallback, String endpointId) {
        this.owner = wifiShareConnectCallback;
        this.endpointId = endpointId;
    }

    public static Continuation create(WifiShareConnectCallback wifiShareConnectCallback, String endpointId) {
        return new AuthContinuation(wifiShareConnectCallback, endpointId);
    }

    @Override
    public Object then(Task task) throws Exception {
        try {
            // The task result is the Integer returned by ConnectAuthCallable: 0 when authorized,
            // otherwise a status code set by handleAuthSuccess or handleAuthFailure.
            if ((Integer) task.getResult() == 0) {
                this.owner.handler.nearbyService.acceptConnect2(this.endpointId, new DataCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), WifiShareHandler.dataCallback));
            } else {
                this.owner.handler.nearbyService.disconnect2(this.endpointId);
                if ((Integer) task.getResult() == 8066) {
                    this.owner.handler.shareCallback.onWifiShareResult(this.endpointId, 8066);
                    // Clearing canRetry makes handleConnectResult stop reporting a later 8010
                    // result as 8065 to the app.
                    this.owner.handler.canRetry.set(false);
                }
            }
        } catch (RemoteException e) {
            NearbyLog.error("WifiShareHandler", "RemoteException when acceptConnect");
        }
        // onEstablish ignores the task this continuation yields, so the null result is never read.
        return null;
    }
}
