/*
 * Runs at most one Wi-Fi share session at a time through NearbyServiceBinder, either broadcasting
 * (POLICY_SET) or scanning (POLICY_SHARE). startWifiShare registers and starts the session,
 * shareWifiConfig connects to a found endpoint and blocks for the result, and stopWifiShare tears
 * the session down; the running flag keeps these in order. When broadcasting, an established
 * connection is accepted at once and the app gets the auth code. When scanning, authorization is
 * checked before accepting. Results and errors reach the app through the WifiShareCallback given
 * at start.
 */
package com.huawei.hms.nearby;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.Policy;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiShareHandler {
    /**
     * Static, so shared by every handler. Its one thread means the blocking authorization waits
     * started from WifiShareConnectCallback never run in parallel.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * No-op data callback given to every accepted connection, so received data and transfer
     * updates are dropped.
     */
    static DataCallback dataCallback = new DataCallback() {
        @Override
        public void onReceived(String endpointId, Data data) {
        }

        @Override
        public void onTransferUpdate(String endpointId, TransferStateUpdate transferStateUpdate) {
        }
    };
    /**
     * Name used when broadcasting and sent with connect requests. shareWifiConfig also reports its
     * errors keyed by this name.
     */
    String deviceName;
    /**
     * Last endpoint seen in onEstablish. Callback threads write it, and handleConnectResult and
     * the 8010 paths read it, so it can differ from the endpoint a result callback is given.
     */
    String endpointId;
    NearbyServiceBinder nearbyService;
    /**
     * Set by startWifiShare and called without null checks by every callback and error path, so it
     * must be set before any session activity.
     */
    WifiShareCallback shareCallback;
    private Context context;
    /**
     * True from a claimed start until stopWifiShare. compareAndSet makes concurrent starts and
     * stops each take effect once.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Cleared when authorization ends with 8066. After that, 8010 connect results are no longer
     * reported; nothing shown sets it back to true.
     */
    AtomicBoolean canRetry = new AtomicBoolean(true);
    /**
     * Monitor shared by waitForAuth and the two auth handlers. Setting done and notifying under it
     * means a wakeup cannot be lost.
     */
    final Object authLock = new Object();
    /**
     * Given to the ConnectCallbackWrapper in shareWifiConfig and held there while waiting for the
     * request result.
     */
    private final Object requestLock = new Object();
    /**
     * Receives the final Wi-Fi share status for an endpoint, passes it to the app, then rejects
     * that connection. A RemoteException from the reject is only logged.
     */
    private WifiShareInnerCallback resultListener = new WifiShareInnerCallback() {
        @Override
        public void onStatus(String endpointId, int status) {
            shareCallback.onWifiShareResult(endpointId, status);
            NearbyLog.info("WifiShareHandler", "on wifi share result");
            try {
                nearbyService.rejectConnect2(endpointId);
            } catch (RemoteException e) {
                NearbyLog.error("WifiShareHandler", "Remote exception when reject connect");
            }
        }
    };
    private WifiSharePolicy policy;
    /**
     * Used when broadcasting. On establish, it accepts the connection, registers itself as the
     * endpoint's request callback and starts the Wi-Fi share exchange with resultListener.
     */
    private ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onEstablish(String endpointId, ConnectInfo connectInfo) {
            WifiShareHandler.this.endpointId = endpointId;
            try {
                DataCallbackWrapper dataCallbackWrapper = new DataCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), WifiShareHandler.dataCallback);
                nearbyService.acceptConnect2(endpointId, dataCallbackWrapper);
                nearbyService.getStateManager().putRequestCallback(endpointId, new ConnectCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), connectCallback, null));
                nearbyService.handleWifiShare(WifiShareHandler.this.endpointId, new WifiShareCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), resultListener));
            } catch (RemoteException e) {
                NearbyLog.error("WifiShareHandler", "RemoteException when acceptConnect");
            }
            // Runs after the try block, so the app gets the auth code even when a remote call
            // above threw.
            shareCallback.onFetchAuthCode(endpointId, connectInfo.getAuthCode());
        }

        @Override
        public void onDisconnected(String endpointId) {
            NearbyLog.debug("WifiShareHandler", deviceName + " disconnected");
        }

        @Override
        public void onResult(String endpointId, ConnectResult connectResult) {
            int statusCode = connectResult.getStatus().getStatusCode();
            // 8010 is reported as 8065 and keyed by the stored endpointId field, not by the given endpoint.
            if (statusCode == 8010) {
                shareCallback.onWifiShareResult(WifiShareHandler.this.endpointId, 8065);
            } else if (statusCode != 0) {
                shareCallback.onWifiShareResult(endpointId, statusCode);
            } else {
                NearbyLog.debug("WifiShareHandler", "Broadcast on result success");
            }
        }
    };
    /**
     * Used for connect requests made by shareWifiConfig. It checks authorization before accepting,
     * unlike connectCallback.
     */
    private ConnectCallback shareConnectCallback = new WifiShareConnectCallback(this);
    /**
     * Forwards found and lost endpoints unchanged to the app callback.
     */
    private ScanEndpointCallback scanCallback = new ScanEndpointCallback() {
        @Override
        public void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo) {
            shareCallback.onFound(endpointId, scanEndpointInfo);
        }

        @Override
        public void onLost(String endpointId) {
            shareCallback.onLost(endpointId);
        }
    };
    private String serviceId;

    public WifiShareHandler(Context context) {
        this.context = context;
        this.nearbyService = new NearbyServiceBinder(context, "nearby.getNearbyService");
        // Package name plus a fixed suffix, so broadcast and scan from the same app use the same
        // service ID.
        this.serviceId = context.getPackageName() + "NearbyWifiShare";
        this.deviceName = getDeviceName(context);
    }

    private String getDeviceName(Context context) {
        // Uses the unified_device_name global setting when present. Only when it is null does it
        // fall back to the default Bluetooth adapter's name.
        String name = Settings.Global.getString(context.getContentResolver(), "unified_device_name");
        if (name != null) {
            return name;
        }
        return BluetoothAdapter.getDefaultAdapter().getName();
    }

    /**
     * Handles scanning-side connect results. 0 starts the Wi-Fi share exchange with the stored
     * endpointId. 8010 is reported as 8065 for the stored endpointId, but only while canRetry is
     * still set. Any other code goes to the app keyed by the given endpoint.
     */
    void handleConnectResult(String endpointId, ConnectResult connectResult) {
        int statusCode = connectResult.getStatus().getStatusCode();
        if (statusCode == 0) {
            try {
                this.nearbyService.handleWifiShare(this.endpointId, new WifiShareCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), this.resultListener));
                NearbyLog.debug("WifiShareHandler", "Scan on result success");
            } catch (RemoteException e) {
                NearbyLog.error("WifiShareHandler", "RemoteException when requestWifiConfig");
            }
        } else if (statusCode == 8010) {
            if (this.canRetry.get()) {
                this.shareCallback.onWifiShareResult(this.endpointId, 8065);
            }
        } else {
            this.shareCallback.onWifiShareResult(endpointId, statusCode);
        }
    }

    /**
     * Blocks until checkAuthState calls back. authResult then holds 0 when authorized, or else
     * a status code. Interrupts are logged and the wait resumes, so it returns only after a
     * listener sets the flag.
     */
    void waitForAuth(AtomicInteger authResult) {
        NearbyLog.debug("WifiShareHandler", "syncDoWifiShareAuth");
        synchronized (this.authLock) {
            // A new flag for each call, so a late callback from an earlier wait sets its own flag
            // and cannot end this one.
            AtomicBoolean done = new AtomicBoolean(false);
            // Registered while holding authLock, so a listener that fires at once blocks in its
            // synchronized block until wait releases the monitor, and its notify cannot come
            // before the wait.
            NearbyClientFactory.createClient(this.context).checkAuthState().addOnSuccessListener(AuthSuccessListener.create(this, authResult, done)).addOnFailureListener(AuthFailureListener.create(this, authResult, done));
            // Rechecking the flag handles spurious wakeups and the interrupts caught below.
            while (!done.get()) {
                try {
                    this.authLock.wait();
                    NearbyLog.debug("WifiShareHandler", "Is wifi share auth ok: " + authResult.get());
                } catch (InterruptedException e) {
                    NearbyLog.warn("WifiShareHandler", "Syn do wifi share auth InterruptedException");
                }
            }
        }
    }

    // Stores the auth result (0 when authorized, else 8065) and wakes the waiting thread.
    static void handleAuthSuccess(WifiShareHandler handler, AtomicInteger authResult, AtomicBoolean done, NearbyStatusResponse response) {
        NearbyLog.debug("WifiShareHandler", "wifishare auth SUCCESS");
        // Example: a response that is not authorized stores 8065, and AuthContinuation then
        // disconnects because the value is not 0.
        authResult.set(response.isAuthorized() ? 0 : 8065);
        synchronized (handler.authLock) {
            // Setting done inside the lock means the waiter either sees true before waiting or is
            // woken by this notifyAll.
            done.set(true);
            handler.authLock.notifyAll();
        }
    }

    // Stores the API status code (8065 for other failures) and wakes the waiting thread.
    static void handleAuthFailure(WifiShareHandler handler, AtomicInteger authResult, AtomicBoolean done, Exception exception) {
        NearbyLog.error("WifiShareHandler", "wifishare auth fail");
        if (exception instanceof ApiException) {
            // The status code is passed through unchanged, so an 8066 here makes AuthContinuation
            // report it and clear canRetry.
            authResult.set(((ApiException) exception).getStatusCode());
        } else {
            authResult.set(8065);
        }
        synchronized (handler.authLock) {
            done.set(true);
            handler.authLock.notifyAll();
        }
    }

    private BroadcastOption buildBroadcastOption() {
        BroadcastOption.Builder builder = new BroadcastOption.Builder();
        // Broadcasting and scanning both use POLICY_STAR.
        builder.setPolicy(Policy.POLICY_STAR);
        return builder.build();
    }

    private ScanOption buildScanOption() {
        ScanOption.Builder builder = new ScanOption.Builder();
        builder.setPolicy(Policy.POLICY_STAR);
        return builder.build();
    }

    /**
     * Returns 0 on success, 8013 if a session is already running, the service's code if the start
     * call fails, or -1 for an unknown policy or a RemoteException. Any nonzero result is also
     * reported to the app keyed by serviceId.
     */
    public int startWifiShare(WifiShareCallback wifiShareCallback, WifiSharePolicy wifiSharePolicy) {
        NearbyLog.debug("WifiShareHandler", "startWifiShare");
        int result = -1;
        // The session is claimed before any work, so a second concurrent start gets 8013.
        if (!this.running.compareAndSet(false, true)) {
            result = 8013;
        } else {
            // Stored only after the claim, so a rejected start leaves the running session's
            // callback and policy in place.
            this.shareCallback = wifiShareCallback;
            this.policy = wifiSharePolicy;
            try {
                // Wi-Fi share is registered before starting, and stopWifiShare unregisters it.
                this.nearbyService.registerWifiShare2();
                if (wifiSharePolicy.equals(WifiSharePolicy.POLICY_SET)) {
                    result = this.nearbyService.startBroadcasting2(this.deviceName, this.serviceId, new ConnectCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), this.connectCallback, null), buildBroadcastOption());
                } else if (wifiSharePolicy.equals(WifiSharePolicy.POLICY_SHARE)) {
                    result = this.nearbyService.startScan2(this.serviceId, new ScanEndpointCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), this.scanCallback), buildScanOption());
                } else {
                    NearbyLog.error("WifiShareHandler", "Unknown wifi share policy");
                }
            } catch (RemoteException e) {
                NearbyLog.error("WifiShareHandler", "RemoteException when start wifi share");
            }
        }
        // Example: a RemoteException leaves result at -1; it is reported and running is cleared so
        // start can be retried. A duplicate start reports 8013 to the earlier session's callback.
        if (result != 0) {
            this.shareCallback.onWifiShareResult(this.serviceId, result);
            // An 8013 leaves the session already running as it is.
            this.running.set(result == 8013);
        }
        return result;
    }

    /**
     * Needs a started session and returns 8001 otherwise. Blocks the caller for up to 30 seconds
     * and returns the connect wrapper's result code, or -1 on RemoteException. The wrapper is given
     * requestLock, the monitor waited on below.
     */
    public int shareWifiConfig(String endpointId) {
        NearbyLog.debug("WifiShareHandler", "shareWifiConfig");
        int result = 8001;
        if (this.running.get()) {
            result = 0;
            try {
                // One wrapper is passed to requestConnect2 and, after a 0 result, also stored as
                // the endpoint's request callback.
                ConnectCallbackWrapper connectCallbackWrapper = new ConnectCallbackWrapper(DiscoveryEngineCallbackHandler.getInstance(), this.shareConnectCallback, this.requestLock);
                result = this.nearbyService.requestConnect2(this.deviceName, endpointId, connectCallbackWrapper);
                if (result != 0) {
                    // Errors here are keyed by the local deviceName, not the target endpoint.
                    this.shareCallback.onWifiShareResult(this.deviceName, result);
                    return result;
                }
                this.nearbyService.getStateManager().putRequestCallback(endpointId, connectCallbackWrapper);
                // Waits once, up to 30 seconds, for the connect request result.
                synchronized (this.requestLock) {
                    NearbyLog.debug("WifiShareHandler", "start wait request result.");
                    try {
                        connectCallbackWrapper.awaitRequestResult(30000L);
                    } catch (InterruptedException e) {
                        NearbyLog.error("WifiShareHandler", "Interrupted when wait request connect.");
                    }
                }
                // After a timeout or interrupt, this is whatever status the wrapper holds at that
                // moment.
                result = connectCallbackWrapper.getStatusCode();
                if (result != 0) {
                    this.shareCallback.onWifiShareResult(this.deviceName, result);
                }
            } catch (RemoteException e) {
                NearbyLog.error("WifiShareHandler", "RemoteException when requestConnect");
                return -1;
            }
        } else {
            NearbyLog.warn("WifiShareHandler", "please start wifi share first");
        }
        return result;
    }

    /**
     * Returns 0 when no session is running, and -1 only on RemoteException, by which point running
     * is already cleared. Stops broadcast or scan to match the policy given at start, then drops
     * all connections and unregisters Wi-Fi share.
     */
    public int stopWifiShare() {
        int result = 0;
        // running is cleared before teardown starts, so a concurrent or repeated stop does nothing
        // and returns 0.
        if (this.running.compareAndSet(true, false)) {
            NearbyLog.debug("WifiShareHandler", "stop wifi share");
            try {
                // policy is still the value stored by the start that set running.
                if (this.policy.equals(WifiSharePolicy.POLICY_SET)) {
                    this.nearbyService.stopBroadcasting2(this.serviceId);
                } else if (this.policy.equals(WifiSharePolicy.POLICY_SHARE)) {
                    this.nearbyService.stopScan2(this.serviceId);
                } else {
                    NearbyLog.error("WifiShareHandler", "unknown policy");
                }
                // Runs for either policy, after the broadcast or scan is stopped.
                this.nearbyService.disconnectAll2();
                this.nearbyService.unregisterWifiShare2();
            } catch (RemoteException e) {
                result = -1;
                NearbyLog.error("WifiShareHandler", "RemoteException when start wifi share");
            }
        }
        return result;
    }
}
