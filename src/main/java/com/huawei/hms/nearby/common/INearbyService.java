package com.huawei.hms.nearby.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;

import java.util.List;

/**
 * The bound Nearby service. Calls that return an int answer 0 on success and a StatusCode
 * otherwise; events come back through the callback binders handed in.
 */
public interface INearbyService extends IInterface {
    /**
     * Registers a client with the service.
     *
     * @param binder      token that identifies the client
     * @param appAuthInfo the client's app identity
     * @throws RemoteException IPC failure
     */
    void onServiceBound(IBinder binder, AppAuthInfo appAuthInfo) throws RemoteException;

    /**
     * Unregisters a client registered with onServiceBound.
     *
     * @param binder token given to onServiceBound
     * @throws RemoteException IPC failure
     */
    void onServiceUnbound(IBinder binder) throws RemoteException;

    int cancelDataTransfer2(long dataId) throws RemoteException;

    int startScan2(String serviceId, IScanEndpointCallback callback, ScanOption scanOption) throws RemoteException;

    int acceptConnect2(String endpointId, IDataCallback dataCallback) throws RemoteException;

    /**
     * Joins the Wi-Fi share with a connected endpoint (both sides call it): the sharing side's
     * setting goes to the other, and the outcome comes back through WifiShareCallback.Stub.onStatus.
     *
     * @param endpointId peer endpoint
     * @param callback   a WifiShareCallback.Stub
     * @throws RemoteException IPC failure
     */
    void handleWifiShare(String endpointId, WifiShareCallback callback) throws RemoteException;

    /**
     * Asks a found endpoint for a connection under the caller's name; onRequestResult tells how the
     * request went, onEstablish and onResult follow.
     */
    int requestConnect2(String name, String endpointId, IConnectCallback callback) throws RemoteException;

    int rejectConnect2(String endpointId) throws RemoteException;

    /**
     * Makes the caller visible under the name to scanners of the service id; connections other
     * devices ask for are reported to the callback.
     */
    int startBroadcasting2(String name, String serviceId, IConnectCallback callback, BroadcastOption broadcastOption)
        throws RemoteException;

    void registerWifiShare2() throws RemoteException;

    void unregisterWifiShare2() throws RemoteException;

    void disconnectAll2() throws RemoteException;

    int requestConnectWithOption(String name, String endpointId, IConnectCallback callback, ConnectOption option)
        throws RemoteException;

    /**
     * Sends the data to each connected endpoint of the list; both sides hear of the transfer
     * through their IDataCallback.
     */
    int sendData2(List<String> endpointIds, Data data) throws RemoteException;

    /**
     * Stops the caller's scan. The argument names the caller, not a service id: DiscoveryEngineImpl
     * passes "nearby", WifiShareHandler its session's service id.
     */
    void stopScan2(String name) throws RemoteException;

    void disconnect2(String endpointId) throws RemoteException;

    /**
     * Stops the caller's broadcast; the argument is as for stopScan2.
     */
    void stopBroadcasting2(String name) throws RemoteException;

    /**
     * Base of a service implementation. The service runs in the caller's process, so asInterface
     * hands back the local object and no call is marshalled.
     */
    abstract class Stub extends Binder implements INearbyService {
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.common.INearbyService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder or one that holds no local INearbyService.
         */
        public static INearbyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof INearbyService ? (INearbyService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
