/*
 * Connection callback that shareWifiConfig hands to requestConnect2 on the scanning side. When a
 * connection is established, it stores the endpoint on the handler. It then runs the authorization
 * wait on the handler's single-thread executor, and AuthContinuation accepts or drops the
 * connection. Connect results go to WifiShareHandler.handleConnectResult.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;

class WifiShareConnectCallback extends ConnectCallback {
    final WifiShareHandler handler;

    WifiShareConnectCallback(WifiShareHandler wifiShareHandler) {
        this.handler = wifiShareHandler;
    }

    @Override
    public void onEstablish(String endpointId, ConnectInfo connectInfo) {
        // Stored first because handleConnectResult later sends the Wi-Fi share request to this
        // stored endpoint, not to the one it is given.
        this.handler.endpointId = endpointId;
        // The blocking wait runs off the callback thread. The shared single-thread executor runs
        // queued authorization checks one at a time.
        Tasks.callInBackground(WifiShareHandler.executor, ConnectAuthCallable.create(this)).continueWithTask(AuthContinuation.create(this, endpointId));
    }

    @Override
    public void onDisconnected(String endpointId) {
        NearbyLog.debug("WifiShareHandler", this.handler.deviceName + " disconnected");
    }

    @Override
    public void onResult(String endpointId, ConnectResult connectResult) {
        this.handler.handleConnectResult(endpointId, connectResult);
    }
}
