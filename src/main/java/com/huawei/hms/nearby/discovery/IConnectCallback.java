package com.huawei.hms.nearby.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Connection events the service reports for one connect request or broadcast.
 */
public interface IConnectCallback extends IInterface {
    /**
     * A connection with the endpoint is set up and waits to be accepted or rejected.
     *
     * @param endpointId endpoint id
     * @param info       peer name and auth code
     * @throws RemoteException IPC failure
     */
    void onEstablish(String endpointId, ConnectInfo info) throws RemoteException;

    /**
     * Both sides have answered; code 0 means connected.
     *
     * @param endpointId endpoint id
     * @param code       status code
     * @param policy     channel used
     * @throws RemoteException IPC failure
     */
    void onResult(String endpointId, int code, ChannelPolicy policy) throws RemoteException;

    /**
     * The connection with the endpoint has ended.
     *
     * @param endpointId endpoint id
     * @throws RemoteException IPC failure
     */
    void onDisconnected(String endpointId) throws RemoteException;

    /**
     * The outcome of sending a connect request; code 0 means the request reached the endpoint.
     *
     * @param endpointId endpoint id
     * @param code       status code
     * @throws RemoteException IPC failure
     */
    void onRequestResult(String endpointId, int code) throws RemoteException;

    /**
     * Binder base of a connect callback. Caller and service share a process, so asInterface
     * returns the local object.
     */
    abstract class Stub extends Binder implements IConnectCallback {
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.discovery.IConnectCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConnectCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IConnectCallback ? (IConnectCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
