/*
 * Carries scan discovery events, an endpoint found with optional info or an endpoint lost, across
 * a Binder boundary. The sending side wraps a remote IBinder in the private proxy, which writes
 * the descriptor, the arguments and a presence flag into a Parcel and sends transaction 1 or 2.
 * The receiving side subclasses the abstract stub, whose onTransact checks the descriptor, reads
 * the same fields in the same order and calls the matching abstract method. asInterface chooses
 * between the two: the stub itself when it is registered in this process, otherwise a new proxy.
 */
package com.huawei.hms.nearby.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IScanEndpointCallback
 */
public interface IScanEndpointCallback extends IInterface {
    /**
     * onEndpointFound
     *
     * @param endpointId endpoint id
     * @param info endpoint info
     * @throws RemoteException exception
     */
    void onEndpointFound(String endpointId, ScanEndpointInfo info) throws RemoteException;

    /**
     * onEndpointLost
     *
     * @param endpointId endpoint id
     * @throws RemoteException exception
     */
    void onEndpointLost(String endpointId) throws RemoteException;

    /**
     * ScanEndpointCallbackStub
     */
    public abstract static class ScanEndpointCallbackStub extends Binder implements com.huawei.hms.nearby.discovery.IScanEndpointCallback {
        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * return this same object instead of a proxy when sender and receiver share a process.
         */
        public ScanEndpointCallbackStub() {
            this.attachInterface(this, "com.huawei.hms.nearby.discovery.IScanEndpointCallback");
        }

        public static com.huawei.hms.nearby.discovery.IScanEndpointCallback getDefaultImpl() {
            return ScanEndpointCallbackProxy.defaultImpl;
        }

        /**
         * A null binder gives null; when no local object is registered under the descriptor, every
         * call wraps the binder in a new proxy.
         */
        public static com.huawei.hms.nearby.discovery.IScanEndpointCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                return (com.huawei.hms.nearby.discovery.IScanEndpointCallback)(iin != null && iin instanceof com.huawei.hms.nearby.discovery.IScanEndpointCallback ? (com.huawei.hms.nearby.discovery.IScanEndpointCallback)iin : new ScanEndpointCallbackProxy(binder));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The reads mirror the proxy's writes field for field: descriptor, endpoint id, then for
         * code 1 an int flag and the info. Changing the order on one side breaks the other.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    String foundEndpointId = data.readString();
                    ScanEndpointInfo info;
                    // The proxy writes 1 when info is present and 0 when it is null, so any
                    // nonzero value means a ScanEndpointInfo follows and 0 delivers null to
                    // onEndpointFound.
                    if (0 != data.readInt()) {
                        info = ScanEndpointInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }

                    this.onEndpointFound(foundEndpointId, info);
                    // Writes the empty exception header that the proxy's readException expects
                    // before it returns normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    String lostEndpointId = data.readString();
                    this.onEndpointLost(lostEndpointId);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    return true;
                default:
                    // Codes other than 1, 2 and the descriptor request fall through to Binder's
                    // default handling. When the transaction is not handled, the sender's transact
                    // gets false, which is what triggers the proxy's default-implementation
                    // fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call fills a pooled Parcel and makes a blocking transact with flags 0, so it
         * returns only after the receiver has handled the call and written its reply.
         */
        private static class ScanEndpointCallbackProxy implements com.huawei.hms.nearby.discovery.IScanEndpointCallback {
            public static com.huawei.hms.nearby.discovery.IScanEndpointCallback defaultImpl;
            private IBinder remote;

            ScanEndpointCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public void onEndpointFound(String endpointId, ScanEndpointInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    data.writeString(endpointId);
                    // The flag is written before the info so the stub can tell a null info from a
                    // present one.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean status = this.remote.transact(1, data, reply, 0);
                    // If the remote did not handle the code and a default implementation is set,
                    // the call goes to it locally. Otherwise readException rethrows any exception
                    // the receiver recorded in the reply.
                    if (!status && com.huawei.hms.nearby.discovery.IScanEndpointCallback.ScanEndpointCallbackStub.getDefaultImpl() != null) {
                        com.huawei.hms.nearby.discovery.IScanEndpointCallback.ScanEndpointCallbackStub.getDefaultImpl().onEndpointFound(endpointId, info);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels are returned to the pool on every path, including when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onEndpointLost(String endpointId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.huawei.hms.nearby.discovery.IScanEndpointCallback");
                    data.writeString(endpointId);
                    boolean status = this.remote.transact(2, data, reply, 0);
                    if (!status && com.huawei.hms.nearby.discovery.IScanEndpointCallback.ScanEndpointCallbackStub.getDefaultImpl() != null) {
                        com.huawei.hms.nearby.discovery.IScanEndpointCallback.ScanEndpointCallbackStub.getDefaultImpl().onEndpointLost(endpointId);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
