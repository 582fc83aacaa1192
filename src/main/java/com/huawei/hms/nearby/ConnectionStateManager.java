/*
 * Tracks the connections and transfers the app has in flight with the Nearby service. When the
 * service connection drops, each pending callback is told the outcome, and discovery can be
 * restarted. The class registers itself as listener of the shared DiscoveryEngineCallbackHandler.
 * Its events move a ConnectCallback through three maps: requestCallbacks for outgoing requests,
 * connectCallbacks while a connection is being established, and disconnectCallbacks once it has
 * succeeded. Found endpoints and per-endpoint transfer records are kept alongside. One lock guards
 * this state; onServiceDisconnected reports and clears it, and restoreActiveOperations reposts the
 * saved scan and broadcast through the handler.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.nearby.discovery.internal.DiscoveryHandle;
import com.huawei.hms.nearby.discovery.internal.DiscoveryListener;
import com.huawei.hms.nearby.discovery.internal.DiscoveryManager;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionStateManager implements DiscoveryEngineCallbackHandler.DiscoveryEngineListener {
    /**
     * Passed to NearbyTasks when restore work runs in the background.
     */
    Context context;

    DiscoveryEngineCallbackHandler discoveryInternal;

    /**
     * Remote service interface used to restart broadcasting and scanning.
     */
    INearbyService connector;

    /**
     * Guards every collection below and the DiscoveryManager. The app callbacks made by the report
     * methods run while it is held.
     */
    private final Object lock = new Object();

    /**
     * Holds the current broadcast handle and scan listener, which the restore and report steps
     * read back.
     */
    private DiscoveryManager discoveryManager = new DiscoveryManager();

    /**
     * Holds endpoints reported found and not yet reported lost. An endpoint found twice is listed
     * twice and needs two losses to leave the list.
     */
    private List<String> lostEndpoints = new ArrayList<String>();

    /**
     * Outgoing connection requests keyed by endpoint ID, waiting for onStatusChanged.
     */
    private Map<String, ConnectCallbackWrapper> requestCallbacks = new HashMap<String, ConnectCallbackWrapper>();

    /**
     * Connections being established, waiting for onConnectResult. Entries come from
     * requestCallbacks, or from the broadcast handle's callback for endpoints onEstablish sees
     * without a request.
     */
    private Map<String, ConnectCallback> connectCallbacks = new HashMap<String, ConnectCallback>();

    /**
     * Connected endpoints, whose callback is told onDisconnected if the service goes away.
     */
    private Map<String, ConnectCallback> disconnectCallbacks = new HashMap<String, ConnectCallback>();

    /**
     * Per-endpoint data callbacks; each gets a failure update for every unfinished transfer when
     * the service disconnects.
     */
    private Map<String, DataCallbackWrapper> transferCallbacks = new HashMap<String, DataCallbackWrapper>();

    /**
     * Sent and acknowledged progress of each unfinished payload, looked up by endpoint and data
     * ID.
     */
    private TransferStateTracker transferRecords = new TransferStateTracker();

    public ConnectionStateManager(Context context, INearbyService connector) {
        this.context = context;
        this.discoveryInternal = DiscoveryEngineCallbackHandler.getInstance();
        this.connector = connector;
        // From here on, discovery and transfer events from the shared handler arrive through the
        // listener methods below.
        discoveryInternal.setListener(this);
    }

    /**
     * Body of the background broadcast restore: it re-registers the saved name, service ID and
     * option with a new wrapper. A non-zero result is only logged, and null is returned either
     * way; exceptions from the remote call propagate through throws Exception.
     */
    static Void startRestoredBroadcast(ConnectionStateManager manager, DiscoveryHandle handle,
        ConnectCallbackWrapper wrapper) throws Exception {
        int result = manager.connector.startBroadcasting2(handle.getName(), handle.getServiceId(), wrapper,
            handle.getOption());
        if (result != 0) {
            NearbyLog.error("NearbyConnectionState", "Restore Broadcasting failure. " + result);
        }
        return null;
    }

    /**
     * Same pattern for scanning, using the saved listener's service ID and option.
     */
    static Object startRestoredScan(ConnectionStateManager manager, DiscoveryListener listener,
        ScanEndpointCallbackWrapper wrapper) throws Exception {
        int result = manager.connector.startScan2(listener.getServiceId(), wrapper, listener.getOption());
        if (result != 0) {
            NearbyLog.error("NearbyConnectionState", "Restore Scanning failure. " + result);
        }
        return null;
    }

    /**
     * Gives each connection still being established a result of status 8060 on
     * ChannelPolicy.CHANNEL_AUTO. A fresh ConnectCallbackWrapper is built for each, because only
     * the bare ConnectCallback was stored.
     */
    private void reportConnectFailures() {
        for (Map.Entry<String, ConnectCallback> entry : connectCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            ConnectCallback callback = entry.getValue();
            ConnectCallbackWrapper wrapper = new ConnectCallbackWrapper(discoveryInternal, callback, null);

            try {
                NearbyLog.info("NearbyConnectionState", "Service disconnected. ConnectCallback onResult " + endpointId);
                wrapper.onResult(endpointId, 8060, ChannelPolicy.CHANNEL_AUTO);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyConnectionState", "Failed to report onResult event");
            }
        }
    }

    /**
     * Restarts the saved broadcast with a fresh wrapper around the app's callback. The remote call
     * happens inside the callable handed to NearbyTasks.
     */
    static void restoreBroadcastInBackground(ConnectionStateManager manager, DiscoveryHandle handle) {
        NearbyLog.info("NearbyConnectionState", "restore startBroadcasting");
        ConnectCallbackWrapper wrapper = new ConnectCallbackWrapper(manager.discoveryInternal, handle.getCallback(),
            null);
        NearbyTasks.callInBackgroundWithCheck(manager.context, 1, RestoreBroadcastCallable.create(manager, handle, wrapper));
    }

    /**
     * Scan counterpart of restoreBroadcastInBackground: wraps the listener's callback in a
     * ScanEndpointCallbackWrapper and hands a RestoreScanCallable to NearbyTasks.
     */
    static void restoreScanInBackground(ConnectionStateManager manager, DiscoveryListener listener) {
        ScanEndpointCallbackWrapper wrapper = new ScanEndpointCallbackWrapper(manager.discoveryInternal,
            listener.getCallback());
        NearbyLog.info("NearbyConnectionState", "restart startScan");
        NearbyTasks.callInBackgroundWithCheck(manager.context, 1, RestoreScanCallable.create(manager, listener, wrapper));
    }

    /**
     * Reports each remaining found endpoint as lost to the current scan callback, and does nothing
     * without a scan listener or with an empty list. It only reads the list, so
     * onServiceDisconnected clears it afterwards.
     */
    private void reportLostEndpoints() {
        DiscoveryListener listener = discoveryManager.getListener();
        if (listener == null) {
            return;
        }

        if (this.lostEndpoints.size() == 0) {
            return;
        }

        ScanEndpointCallbackWrapper wrapper = new ScanEndpointCallbackWrapper(discoveryInternal,
            listener.getCallback());
        // A RemoteException for one endpoint is logged and the loop continues, so the rest are
        // still reported; the other report loops work the same way.
        for (String endpointId : lostEndpoints) {
            try {
                NearbyLog.info("NearbyConnectionState", "Service disconnected. Endpoint lost: " + endpointId);
                wrapper.onEndpointLost(endpointId);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyConnectionState", "Failed to report onLost event");
            }
        }
    }

    /**
     * Fails each outstanding connection request with status 8060 through the wrapper stored for
     * it.
     */
    private void reportRequestFailures() {
        for (Map.Entry<String, ConnectCallbackWrapper> entry : requestCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            ConnectCallbackWrapper wrapper = entry.getValue();

            try {
                NearbyLog.info("NearbyConnectionState", "Service disconnected. onRequestResult " + endpointId);
                wrapper.onRequestResult(endpointId, 8060);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyConnectionState", "Failed to report requestConnect result");
            }
        }
    }

    /**
     * Tells each connected endpoint's callback that it has been disconnected.
     */
    private void reportDisconnects() {
        for (Map.Entry<String, ConnectCallback> entry : disconnectCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            ConnectCallback callback = entry.getValue();
            ConnectCallbackWrapper wrapper = new ConnectCallbackWrapper(discoveryInternal, callback, null);

            try {
                NearbyLog.info("NearbyConnectionState", "Service disconnected. ConnectCallback onDisconnected "
                    + endpointId);
                wrapper.onDisconnected(endpointId);
            } catch (RemoteException e) {
                NearbyLog.error("NearbyConnectionState", "Failed to report onDisconnected event");
            }
        }
    }

    /**
     * For each endpoint with a data callback, sends a STATUS_TRANSFER_FAILURE update for every
     * unfinished payload, carrying its data ID and its last sent and acked counts. Endpoints
     * without records are skipped, and records for endpoints without a callback are never
     * reported.
     */
    private void reportTransferFailures() {
        for (Map.Entry<String, DataCallbackWrapper> entry : transferCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            DataCallbackWrapper callback = entry.getValue();
            Map<Long, TransferStateTracker.TransferState> records = transferRecords.getStates(endpointId);
            if (records == null) {
                continue;
            }
            for (Map.Entry<Long, TransferStateTracker.TransferState> datum : records.entrySet()) {
                Long dataId = datum.getKey();
                TransferStateTracker.TransferState transferState = datum.getValue();
                TransferStateUpdate update = new TransferStateUpdate(TransferStateUpdate.STATUS_TRANSFER_FAILURE, dataId, transferState.getSent(),
                    transferState.getAcked());
                try {
                    callback.onTransferUpdate(endpointId, update);
                } catch (RemoteException e) {
                    NearbyLog.error("NearbyConnectionState", "Failed to report onTransferUpdate failure event");
                }
            }
        }
    }

    /**
     * Posts the broadcast restore through the callback handler with delay 10 instead of calling
     * the service inline. Without a saved handle nothing is posted.
     */
    private void restoreBroadcasting() {
        DiscoveryHandle handle = discoveryManager.getHandle();
        if (handle == null) {
            return;
        }

        Runnable runnable = RestoreBroadcastRunnable.create(this, handle);
        discoveryInternal.postDelayed(runnable, 10);
    }

    /**
     * Scan counterpart; nothing is posted when no scan listener is saved.
     */
    private void restoreScanning() {
        DiscoveryListener listener = discoveryManager.getListener();
        if (listener == null) {
            return;
        }

        Runnable runnable = RestoreScanRunnable.create(this, listener);
        discoveryInternal.postDelayed(runnable, 10);
    }

    /**
     * Removes one occurrence of the endpoint; an unknown ID leaves the list unchanged.
     */
    @Override
    public void onEndpointLost(String endpointId) {
        synchronized (lock) {
            lostEndpoints.remove(endpointId);
        }
    }

    /**
     * A status reply ends the request stage whatever its outcome, so the request callback is
     * removed first. Only status 0 with a known request moves its ConnectCallback into
     * connectCallbacks; a non-zero status leaves nothing to report for that endpoint.
     */
    @Override
    public void onStatusChanged(String endpointId, int status) {
        synchronized (lock) {
            ConnectCallbackWrapper requestCallback = requestCallbacks.remove(endpointId);
            if (status != 0) {
                return;
            }

            if (requestCallback == null) {
                return;
            }

            connectCallbacks.put(endpointId, requestCallback.getCallback());
        }
    }

    /**
     * Ends the connecting stage. A failed result also drops the endpoint's data callback. A
     * success moves the callback to disconnectCallbacks, so a later service loss can report
     * onDisconnected. A success with no stored callback is logged and ignored.
     */
    @Override
    public void onConnectResult(String endpointId, ConnectResult result) {
        synchronized (lock) {
            ConnectCallback callback = connectCallbacks.remove(endpointId);
            if (!result.getStatus().isSuccess()) {
                transferCallbacks.remove(endpointId);
                return;
            }

            if (callback == null) {
                NearbyLog.error("NearbyConnectionState", "Cannot find ConnectCallback for onResult event");
                return;
            }

            disconnectCallbacks.put(endpointId, callback);
        }
    }

    /**
     * Records the scan through DiscoveryManager, whose listener restoreScanning and
     * reportLostEndpoints read back.
     */
    public void startScan(String serviceId, ScanEndpointCallback callback, ScanOption scanOption) {
        synchronized (lock) {
            discoveryManager.startScan(serviceId, callback, scanOption);
        }
    }

    /**
     * Registers the data callback that reportTransferFailures notifies; a second call for the same
     * endpoint replaces the first.
     */
    public void putTransferCallback(String endpointId, DataCallbackWrapper callback) {
        synchronized (lock) {
            transferCallbacks.put(endpointId, callback);
        }
    }

    /**
     * Starts the request stage for an outgoing connection. onEstablish sees this entry and leaves
     * the endpoint to onStatusChanged.
     */
    public void putRequestCallback(String endpointId, ConnectCallbackWrapper callback) {
        synchronized (lock) {
            requestCallbacks.put(endpointId, callback);
        }
    }

    /**
     * Incoming data is recorded, so an unfinished transfer can be reported as failed if the
     * service is lost.
     */
    @Override
    public void onDataReceived(String endpointId, Data data) {
        synchronized (lock) {
            transferRecords.add(endpointId, data);
        }
    }

    /**
     * Success, failure and cancel drop the payload's record. In-progress updates pass the total
     * and transferred byte counts to the tracker, and any other status is ignored. For example, an
     * IN_PROGRESS update for data ID 7 with 4096 of 10000 bytes calls update with 10000 and 4096,
     * and a later SUCCESS for ID 7 removes that record.
     */
    @Override
    public void onTransferStateUpdated(String endpointId, TransferStateUpdate update) {
        synchronized (lock) {
            int status = update.getStatus();
            switch (status) {
                case TransferStateUpdate.STATUS_TRANSFER_CANCELED:
                case TransferStateUpdate.STATUS_TRANSFER_SUCCESS:
                case TransferStateUpdate.STATUS_TRANSFER_FAILURE:
                    transferRecords.remove(endpointId, update.getDataId());
                    break;

                case TransferStateUpdate.STATUS_TRANSFER_IN_PROGRESS:
                    transferRecords.update(endpointId, update.getDataId(), update.getTotalBytes(),
                        update.getBytesTransferred());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Records the broadcast through DiscoveryManager. Its handle supplies the callback onEstablish
     * uses for unrequested connections, and the name, service ID and option a restore replays.
     */
    public void startBroadcast(String name, String serviceId, ConnectCallback callback, BroadcastOption options) {
        synchronized (lock) {
            discoveryManager.startBroadcast(name, serviceId, callback, options);
        }
    }

    /**
     * A closed connection needs no more reporting, so its disconnect and data callbacks are
     * dropped; its transfer records stay in the tracker.
     */
    @Override
    public void onDisconnected(String endpointId) {
        synchronized (lock) {
            this.disconnectCallbacks.remove(endpointId);
            this.transferCallbacks.remove(endpointId);
        }
    }

    /**
     * Public entry to the same record as onDataReceived, so payloads given here are also reported
     * if the service drops mid-transfer.
     */
    public void storeData(String endpointId, Data data) {
        synchronized (lock) {
            transferRecords.add(endpointId, data);
        }
    }

    /**
     * An endpoint with a pending request is left to onStatusChanged. Any other established
     * endpoint gets the broadcast callback; without a broadcast handle or callback, the event is
     * logged and dropped.
     */
    @Override
    public void onEstablish(String endpointId) {
        synchronized (lock) {
            if (requestCallbacks.containsKey(endpointId)) {
                return;
            }

            DiscoveryHandle handle = discoveryManager.getHandle();
            if (handle == null || handle.getCallback() == null) {
                NearbyLog.error("NearbyConnectionState", "Cannot find ConnectCallback for onEstablish event");
                return;
            }

            ConnectCallback callback = handle.getCallback();
            connectCallbacks.put(endpointId, callback);
        }
    }

    /**
     * Found endpoints are appended, duplicates included, and are reported as lost if the service
     * disconnects.
     */
    @Override
    public void onEndpointFound(String endpointId) {
        synchronized (lock) {
            lostEndpoints.add(endpointId);
        }
    }

    /**
     * Same removal as onDisconnected, for callers outside the listener interface.
     */
    public void removeEndpointCallbacks(String endpointId) {
        synchronized (lock) {
            this.disconnectCallbacks.remove(endpointId);
            this.transferCallbacks.remove(endpointId);
        }
    }

    /**
     * Posts the scan restore, then the broadcast restore; each posts nothing when DiscoveryManager
     * holds no listener or handle.
     */
    public void restoreActiveOperations() {
        restoreScanning();
        restoreBroadcasting();
    }

    /**
     * Each report runs before its collection is cleared because it reads that collection; transfer
     * failures also read transferRecords, so those are cleared only after that report. Running
     * under the lock keeps listener events from changing the maps mid-report. DiscoveryManager is
     * left as it is, so restoreActiveOperations can restart discovery later.
     */
    public void onServiceDisconnected() {
        synchronized (lock) {
            reportLostEndpoints();
            lostEndpoints.clear();
            reportTransferFailures();
            transferCallbacks.clear();
            transferRecords.clear();
            reportRequestFailures();
            requestCallbacks.clear();
            reportConnectFailures();
            connectCallbacks.clear();
            reportDisconnects();
            disconnectCallbacks.clear();
        }
    }

    /**
     * Unlike onServiceDisconnected, this stops discovery and clears all state without telling any
     * callback.
     */
    public void resetState() {
        synchronized (lock) {
            discoveryManager.stopBroadcast();
            discoveryManager.stopScan();
            lostEndpoints.clear();
            requestCallbacks.clear();
            connectCallbacks.clear();
            disconnectCallbacks.clear();
            transferCallbacks.clear();
            transferRecords.clear();
        }
    }

    public void stopBroadcast() {
        synchronized (lock) {
            discoveryManager.stopBroadcast();
        }
    }

    public void stopScan() {
        synchronized (lock) {
            discoveryManager.stopScan();
        }
    }
}
