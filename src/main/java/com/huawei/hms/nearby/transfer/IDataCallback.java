package com.huawei.hms.nearby.transfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Data events the service reports for one accepted connection.
 */
public interface IDataCallback extends IInterface {
    /**
     * Data from the endpoint has arrived.
     *
     * @param endpointId endpoint id
     * @param data       the data
     * @throws RemoteException IPC failure
     */
    void onReceived(String endpointId, Data data) throws RemoteException;

    /**
     * A transfer has progressed or ended.
     *
     * @param endpointId endpoint id
     * @param update     status and byte counts of the transfer
     * @throws RemoteException IPC failure
     */
    void onTransferUpdate(String endpointId, TransferStateUpdate update) throws RemoteException;

    /**
     * Binder base of a data callback. Caller and service share a process, so asInterface returns
     * the local object.
     */
    abstract class Stub extends Binder implements IDataCallback {
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.transfer.IDataCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IDataCallback ? (IDataCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
