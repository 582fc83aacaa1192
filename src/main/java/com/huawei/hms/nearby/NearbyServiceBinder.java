/*
 * Serves the Nearby service interface by forwarding each call, except the bound and unbound
 * notifications, to an engine fetched once from NearbyServiceConnection in the constructor. Return
 * codes and RemoteExceptions from the engine pass through unchanged. The binder holds no state of
 * its own beyond that engine. getStateManager exposes the engine's connection state manager only
 * when the engine is a NearbyServiceProxy.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;

import java.util.List;

/**
 * Nearby Service Binder.
 */
public class NearbyServiceBinder extends INearbyService.Stub {
    /**
     * Target of every forwarded call. It is set only in the constructor, so all calls on one
     * binder go to the same engine.
     */
    private INearbyService client;

    /**
     * Create Nearby Service Binder.
     *
     * @param context     Context
     * @param apiName     name of the call that asks for the service intent
     */
    public NearbyServiceBinder(Context context, String apiName) {
        // The engine is fetched here, not on each call, so later calls on this binder keep using
        // it.
        this.client = NearbyServiceConnection.getInstance(context, apiName).getEngine();
    }

    /**
     * Ignored by this binder.
     */
    @Override
    public void onServiceBound(IBinder binder, AppAuthInfo appAuthInfo) throws RemoteException {
    }

    /**
     * Ignored by this binder.
     */
    @Override
    public void onServiceUnbound(IBinder binder) throws RemoteException {
    }

    /**
     * Cancel a binary data transfer.
     *
     * @param taskID binary data transfer task ID.
     */
    @Override
    public int cancelDataTransfer2(long taskID) throws RemoteException {
        // The int returned is the engine's status code, passed back as is.
        return client.cancelDataTransfer2(taskID);
    }

    /**
     * start Scan
     */
    @Override
    public int startScan2(String serviceId, IScanEndpointCallback callback, ScanOption scanOption) throws RemoteException {
        // The callback object is handed to the engine unchanged, so scan events reach it without
        // passing through this binder.
        return client.startScan2(serviceId, callback, scanOption);
    }

    @Override
    public int acceptConnect2(String endpoint, IDataCallback payloadCallback) throws RemoteException {
        // The data callback is passed through, so received data goes straight to it.
        return client.acceptConnect2(endpoint, payloadCallback);
    }

    @Override
    public void handleWifiShare(String endpoint, WifiShareCallback wifiShareCallback) throws RemoteException {
        client.handleWifiShare(endpoint, wifiShareCallback);
    }

    /**
     * request Connect
     */
    @Override
    public int requestConnect2(String name, String endpoint, IConnectCallback callback) throws RemoteException {
        return client.requestConnect2(name, endpoint, callback);
    }

    /**
     * Reject a connection request to a remote device
     */
    @Override
    public int rejectConnect2(String endpoint) throws RemoteException {
        return client.rejectConnect2(endpoint);
    }

    /**
     * start Broadcasting with callback
     */
    @Override
    public int startBroadcasting2(String name, String serviceId, IConnectCallback connectCallback, BroadcastOption broadcastOption) throws RemoteException {
        // Both the connect callback and the broadcast options go to the engine untouched.
        return client.startBroadcasting2(name, serviceId, connectCallback, broadcastOption);
    }

    /**
     * register WifiShare
     */
    @Override
    public void registerWifiShare2() throws RemoteException {
        client.registerWifiShare2();
    }

    /**
     * unregister WifiShare
     */
    @Override
    public void unregisterWifiShare2() throws RemoteException {
        client.unregisterWifiShare2();
    }

    @Override
    public void disconnectAll2() throws RemoteException {
        client.disconnectAll2();
    }

    @Override
    public int requestConnectWithOption(String name, String endpoint, IConnectCallback callback, ConnectOption option) throws RemoteException {
        // Same forwarding as requestConnect2, with the extra ConnectOption passed along.
        return client.requestConnectWithOption(name, endpoint, callback, option);
    }

    @Override
    public int sendData2(List<String> endPoint, Data data) throws RemoteException {
        // The endpoint list is forwarded as given, so the engine handles an empty or null list.
        return client.sendData2(endPoint, data);
    }

    /**
     * stop discover devices.
     */
    @Override
    public void stopScan2(String pkgName) throws RemoteException {
        // The package name is forwarded unchanged to the engine.
        client.stopScan2(pkgName);
    }

    @Override
    public void disconnect2(String endpoint) throws RemoteException {
        client.disconnect2(endpoint);
    }

    @Override
    public void stopBroadcasting2(String pkgName) throws RemoteException {
        client.stopBroadcasting2(pkgName);
    }

    /**
     * Get nearby service connection state manager
     */
    public ConnectionStateManager getStateManager() {
        // An engine of any other type, or a null one, fails this check, so the method returns
        // null. Callers must handle null.
        if (client instanceof NearbyServiceProxy) {
            return ((NearbyServiceProxy) client).getServiceManager();
        }
        return null;
    }
}
