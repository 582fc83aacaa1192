package com.huawei.hms.nearby.wifishare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.ScanEndpointInfo;

/**
 * The app's callback for a Wi-Fi share session. Its nested Stub is the binder form the service
 * reports to: a Stub must be both a WifiShareCallback and a Binder, so this class extends Binder.
 */
public abstract class WifiShareCallback extends Binder {
    /**
     * A device that sets its Wi-Fi through sharing was found (POLICY_SHARE).
     *
     * @param endpointId       endpoint id
     * @param scanEndpointInfo service id and name of the device
     */
    public abstract void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo);

    /**
     * A found device is gone.
     *
     * @param endpointId endpoint id
     */
    public abstract void onLost(String endpointId);

    /**
     * The auth code of a connection, for the user to compare with the peer's.
     *
     * @param endpointId endpoint id
     * @param authCode   auth code
     */
    public abstract void onFetchAuthCode(String endpointId, String authCode);

    /**
     * The outcome of the share with an endpoint; 0 means success.
     *
     * @param endpointId endpoint id; a failed start reports the session's service id, a failed
     *                   shareWifiConfig this device's name
     * @param statusCode status code
     */
    public abstract void onWifiShareResult(String endpointId, int statusCode);

    /**
     * Binder base the service reports share status to through onStatus. The app methods above do
     * not apply to it and do nothing. Caller and service share a process, so asInterface returns
     * the local object.
     */
    public abstract static class Stub extends WifiShareCallback implements IInterface {
        private static final String DESCRIPTOR = "com.huawei.hms.nearby.wifishare.WifiShareCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Stub asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof Stub ? (Stub) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The share status of an endpoint; 0 means the Wi-Fi setting was passed on.
         *
         * @param name endpoint id
         * @param code status code
         * @throws RemoteException IPC failure
         */
        public abstract void onStatus(String name, int code) throws RemoteException;

        @Override
        public void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo) {
            // Not an event of the binder form.
        }

        @Override
        public void onLost(String endpointId) {
            // Not an event of the binder form.
        }

        @Override
        public void onFetchAuthCode(String endpointId, String authCode) {
            // Not an event of the binder form.
        }

        @Override
        public void onWifiShareResult(String endpointId, int statusCode) {
            // Not an event of the binder form.
        }
    }
}
