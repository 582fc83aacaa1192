// Stands in for the platform's bound nearby service (INearbyService), written for this project; it
// is not the real service. Each instance is one simulated device; the devices of a test share one Air.
package com.huawei.hms.host;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hms.nearby.NearbyLog;
import com.huawei.hms.nearby.StatusCode;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One device's nearby service. Broadcasting makes the device visible to the scanners of the same
 * service id on the air; a connection request reaches the broadcasting device and both sides then
 * answer it; accepted links carry data. Every event but a requester's own answer reaches its
 * callback on the air's own thread, in order, as binder calls from the service would. Unknown
 * endpoints and calls out of order answer a StatusCode.
 */
public class NearbyServiceHost extends INearbyService.Stub {
    private static final String TAG = "NearbyServiceHost";

    private final Air air;

    private final String endpointId;

    // The fields below are guarded by air.
    private IBinder client;

    private String broadcastName;

    private String broadcastServiceId;

    private IConnectCallback broadcastCallback;

    private String scanServiceId;

    private IScanEndpointCallback scanCallback;

    private final Map<String, Link> links = new HashMap<>();

    private boolean wifiShareRegistered;

    private String wifiConfig;

    public NearbyServiceHost(Air air, String endpointId) {
        this.air = air;
        this.endpointId = endpointId;
        synchronized (air) {
            air.devices.put(endpointId, this);
        }
    }

    /**
     * This device's Wi-Fi setting: what it shares, or what a share has set on it.
     */
    public String getWifiConfig() {
        synchronized (air) {
            return wifiConfig;
        }
    }

    public void setWifiConfig(String wifiConfig) {
        synchronized (air) {
            this.wifiConfig = wifiConfig;
        }
    }

    @Override
    public void onServiceBound(IBinder binder, AppAuthInfo appAuthInfo) {
        synchronized (air) {
            client = binder;
        }
    }

    /**
     * The bound client leaves: the device stops broadcasting and scanning and its links drop. Only
     * the other devices hear of it; the client is gone.
     */
    @Override
    public void onServiceUnbound(IBinder binder) {
        synchronized (air) {
            if (binder != client) {
                return;
            }
            client = null;
            stopBroadcast();
            scanCallback = null;
            for (String peerId : new ArrayList<>(links.keySet())) {
                dropLink(peerId, false);
            }
            wifiShareRegistered = false;
        }
    }

    @Override
    public int startBroadcasting2(String name, String serviceId, IConnectCallback callback, BroadcastOption option) {
        synchronized (air) {
            if (broadcastCallback != null) {
                return StatusCode.STATUS_ALREADY_BROADCASTING;
            }
            broadcastName = name;
            broadcastServiceId = serviceId;
            broadcastCallback = callback;
            ScanEndpointInfo info = new ScanEndpointInfo(serviceId, name);
            for (NearbyServiceHost device : air.devices.values()) {
                IScanEndpointCallback scanner = device.scanCallback;
                if (device != this && scanner != null && serviceId.equals(device.scanServiceId)) {
                    air.send(() -> scanner.onEndpointFound(endpointId, info));
                }
            }
            return StatusCode.STATUS_SUCCESS;
        }
    }

    @Override
    public int startScan2(String serviceId, IScanEndpointCallback callback, ScanOption option) {
        synchronized (air) {
            if (scanCallback != null) {
                return StatusCode.STATUS_ALREADY_SCANNING;
            }
            scanServiceId = serviceId;
            scanCallback = callback;
            for (NearbyServiceHost device : air.devices.values()) {
                if (device != this && device.broadcastCallback != null && serviceId.equals(device.broadcastServiceId)) {
                    ScanEndpointInfo info = new ScanEndpointInfo(serviceId, device.broadcastName);
                    air.send(() -> callback.onEndpointFound(device.endpointId, info));
                }
            }
            return StatusCode.STATUS_SUCCESS;
        }
    }

    /**
     * Stops this device's broadcast, whatever name the caller gives.
     */
    @Override
    public void stopBroadcasting2(String name) {
        synchronized (air) {
            stopBroadcast();
        }
    }

    /**
     * Stops this device's scan, whatever name the caller gives.
     */
    @Override
    public void stopScan2(String name) {
        synchronized (air) {
            scanCallback = null;
        }
    }

    @Override
    public int requestConnect2(String name, String endpointId, IConnectCallback callback) {
        synchronized (air) {
            NearbyServiceHost peer = air.devices.get(endpointId);
            if (peer == null || peer == this || peer.broadcastCallback == null) {
                return StatusCode.STATUS_ENDPOINT_UNKNOWN;
            }
            if (links.containsKey(endpointId)) {
                return StatusCode.STATUS_ALREADY_CONNECTED;
            }
            String authCode = String.format("%04d", air.random.nextInt(10000));
            links.put(endpointId, new Link(callback, true));
            IConnectCallback peerCallback = peer.broadcastCallback;
            peer.links.put(this.endpointId, new Link(peerCallback, false));
            ConnectInfo toPeer = new ConnectInfo(name, authCode, true);
            ConnectInfo toSelf = new ConnectInfo(peer.broadcastName, authCode, false);
            air.send(() -> peerCallback.onEstablish(this.endpointId, toPeer));
            // The requester hears of its request before this call returns, as one-way binder
            // calls may come in ahead of the reply.
            try {
                callback.onEstablish(endpointId, toSelf);
                callback.onRequestResult(endpointId, StatusCode.STATUS_SUCCESS);
            } catch (RemoteException e) {
                NearbyLog.error(TAG, "event failed: " + e);
            }
            return StatusCode.STATUS_SUCCESS;
        }
    }

    @Override
    public int requestConnectWithOption(String name, String endpointId, IConnectCallback callback,
        ConnectOption option) {
        return requestConnect2(name, endpointId, callback);
    }

    /**
     * This side's yes to a link; once both sides said yes, both hear onResult 0.
     */
    @Override
    public int acceptConnect2(String endpointId, IDataCallback dataCallback) {
        synchronized (air) {
            Link link = links.get(endpointId);
            if (link == null) {
                return StatusCode.STATUS_ENDPOINT_UNKNOWN;
            }
            link.dataCallback = dataCallback;
            Link peerLink = air.devices.get(endpointId).links.get(this.endpointId);
            if (peerLink.dataCallback != null) {
                link.connected = true;
                peerLink.connected = true;
                air.send(() -> link.callback.onResult(endpointId, StatusCode.STATUS_SUCCESS, ChannelPolicy.CHANNEL_AUTO));
                air.send(() -> peerLink.callback.onResult(this.endpointId, StatusCode.STATUS_SUCCESS,
                    ChannelPolicy.CHANNEL_AUTO));
                shareWifi(endpointId);
            }
            return StatusCode.STATUS_SUCCESS;
        }
    }

    /**
     * Refuses a link not yet connected (both sides hear onResult 8010); a connected link ends as by
     * disconnect2.
     */
    @Override
    public int rejectConnect2(String endpointId) {
        synchronized (air) {
            Link link = links.get(endpointId);
            if (link == null) {
                return StatusCode.STATUS_ENDPOINT_UNKNOWN;
            }
            if (link.connected) {
                disconnect2(endpointId);
                return StatusCode.STATUS_SUCCESS;
            }
            links.remove(endpointId);
            Link peerLink = air.devices.get(endpointId).links.remove(this.endpointId);
            int code = StatusCode.STATUS_CONNECT_REJECTED;
            air.send(() -> link.callback.onResult(endpointId, code, ChannelPolicy.CHANNEL_AUTO));
            air.send(() -> peerLink.callback.onResult(this.endpointId, code, ChannelPolicy.CHANNEL_AUTO));
            return StatusCode.STATUS_SUCCESS;
        }
    }

    /**
     * Ends a link; one not yet connected is refused as by rejectConnect2.
     */
    @Override
    public void disconnect2(String endpointId) {
        synchronized (air) {
            Link link = links.get(endpointId);
            if (link != null && !link.connected) {
                rejectConnect2(endpointId);
            } else if (link != null) {
                dropLink(endpointId, true);
            }
        }
    }

    @Override
    public void disconnectAll2() {
        synchronized (air) {
            for (String peerId : new ArrayList<>(links.keySet())) {
                dropLink(peerId, true);
            }
        }
    }

    /**
     * Puts the data on the air to each endpoint, all of which must be connected. On arrival the
     * peer receives it and both sides hear the transfer's end.
     */
    @Override
    public int sendData2(List<String> endpointIds, Data data) {
        synchronized (air) {
            for (String peerId : endpointIds) {
                Link link = links.get(peerId);
                if (link == null) {
                    return StatusCode.STATUS_ENDPOINT_UNKNOWN;
                }
                if (!link.connected) {
                    return StatusCode.STATUS_NOT_CONNECTED;
                }
            }
            long size = data.getType() == Data.TYPE_BYTES ? data.asBytes().length
                : data.getType() == Data.TYPE_FILE ? data.asFile().asParcelFileDescriptor().getStatSize() : -1;
            for (String peerId : endpointIds) {
                Transfer transfer = new Transfer(data.getId(), endpointId, peerId);
                air.inFlight.add(transfer);
                IDataCallback own = links.get(peerId).dataCallback;
                IDataCallback peer = air.devices.get(peerId).links.get(endpointId).dataCallback;
                TransferStateUpdate done = new TransferStateUpdate(TransferStateUpdate.STATUS_TRANSFER_SUCCESS,
                    data.getId(), size, size);
                air.send(() -> {
                    synchronized (air) {
                        if (!air.inFlight.remove(transfer)) {
                            return;
                        }
                    }
                    peer.onReceived(endpointId, data);
                    peer.onTransferUpdate(endpointId, done);
                    own.onTransferUpdate(peerId, done);
                });
            }
            return StatusCode.STATUS_SUCCESS;
        }
    }

    /**
     * Cancels the transfers of the data still in flight from or to this device; both sides hear
     * the cancel.
     */
    @Override
    public int cancelDataTransfer2(long dataId) {
        synchronized (air) {
            int code = StatusCode.STATUS_TRANSFER_UNKNOWN;
            for (Iterator<Transfer> it = air.inFlight.iterator(); it.hasNext();) {
                Transfer transfer = it.next();
                if (transfer.dataId != dataId || !(endpointId.equals(transfer.from) || endpointId.equals(transfer.to))) {
                    continue;
                }
                it.remove();
                code = StatusCode.STATUS_SUCCESS;
                TransferStateUpdate canceled = new TransferStateUpdate(TransferStateUpdate.STATUS_TRANSFER_CANCELED,
                    dataId, 0, 0);
                IDataCallback sender = air.devices.get(transfer.from).links.get(transfer.to).dataCallback;
                IDataCallback receiver = air.devices.get(transfer.to).links.get(transfer.from).dataCallback;
                air.send(() -> sender.onTransferUpdate(transfer.to, canceled));
                air.send(() -> receiver.onTransferUpdate(transfer.from, canceled));
            }
            return code;
        }
    }

    @Override
    public void registerWifiShare2() {
        synchronized (air) {
            wifiShareRegistered = true;
        }
    }

    @Override
    public void unregisterWifiShare2() {
        synchronized (air) {
            wifiShareRegistered = false;
        }
    }

    /**
     * Joins the Wi-Fi share on a link. Once both sides joined and the link is connected, the
     * requesting side's Wi-Fi setting is set on the other, and both hear onStatus.
     */
    @Override
    public void handleWifiShare(String endpointId, WifiShareCallback callback) {
        WifiShareCallback.Stub stub = (WifiShareCallback.Stub) callback;
        synchronized (air) {
            Link link = links.get(endpointId);
            int refusal = !wifiShareRegistered ? StatusCode.STATUS_NOT_STARTED
                : link == null ? StatusCode.STATUS_ENDPOINT_UNKNOWN : StatusCode.STATUS_SUCCESS;
            if (refusal != StatusCode.STATUS_SUCCESS) {
                air.send(() -> stub.onStatus(endpointId, refusal));
                return;
            }
            link.wifiShare = stub;
            shareWifi(endpointId);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private void shareWifi(String peerId) {
        NearbyServiceHost peer = air.devices.get(peerId);
        Link link = links.get(peerId);
        Link peerLink = peer.links.get(endpointId);
        if (!link.connected || link.wifiShare == null || peerLink.wifiShare == null) {
            return;
        }
        NearbyServiceHost sharer = link.requester ? this : peer;
        NearbyServiceHost receiver = sharer == this ? peer : this;
        int code = StatusCode.STATUS_SUCCESS;
        if (sharer.wifiConfig == null) {
            code = StatusCode.STATUS_WIFI_SHARE_FAILED;
        } else {
            receiver.wifiConfig = sharer.wifiConfig;
        }
        int status = code;
        WifiShareCallback.Stub own = link.wifiShare;
        WifiShareCallback.Stub other = peerLink.wifiShare;
        air.send(() -> own.onStatus(peerId, status));
        air.send(() -> other.onStatus(endpointId, status));
    }

    private void stopBroadcast() {
        if (broadcastCallback == null) {
            return;
        }
        for (NearbyServiceHost device : air.devices.values()) {
            IScanEndpointCallback scanner = device.scanCallback;
            if (device != this && scanner != null && broadcastServiceId.equals(device.scanServiceId)) {
                air.send(() -> scanner.onEndpointLost(endpointId));
            }
        }
        broadcastCallback = null;
    }

    private void dropLink(String peerId, boolean tellSelf) {
        Link link = links.remove(peerId);
        Link peerLink = air.devices.get(peerId).links.remove(endpointId);
        air.inFlight.removeIf(transfer -> transfer.between(endpointId, peerId));
        if (tellSelf) {
            air.send(() -> link.callback.onDisconnected(peerId));
        }
        air.send(() -> peerLink.callback.onDisconnected(endpointId));
    }

    /**
     * One side of a link between two devices.
     */
    private static final class Link {
        final IConnectCallback callback;

        final boolean requester;

        IDataCallback dataCallback;

        boolean connected;

        WifiShareCallback.Stub wifiShare;

        Link(IConnectCallback callback, boolean requester) {
            this.callback = callback;
            this.requester = requester;
        }
    }

    private static final class Transfer {
        final long dataId;

        final String from;

        final String to;

        Transfer(long dataId, String from, String to) {
            this.dataId = dataId;
            this.from = from;
            this.to = to;
        }

        boolean between(String one, String other) {
            return from.equals(one) && to.equals(other) || from.equals(other) && to.equals(one);
        }
    }

    /**
     * What the devices of one test share: who is there, the transfers in flight and the thread
     * that carries every event. Hold it to keep events (and the data in flight) back until release.
     */
    public static final class Air {
        private final Map<String, NearbyServiceHost> devices = new HashMap<>();

        private final List<Transfer> inFlight = new ArrayList<>();

        private final Random random = new Random();

        private final List<Event> held = new ArrayList<>();

        private boolean holding;

        private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
            Thread air = new Thread(runnable, "air");
            air.setDaemon(true);
            return air;
        });

        public synchronized void hold() {
            holding = true;
        }

        public synchronized void release() {
            holding = false;
            for (Event event : held) {
                send(event);
            }
            held.clear();
        }

        synchronized void send(Event event) {
            if (holding) {
                held.add(event);
                return;
            }
            thread.execute(() -> {
                try {
                    event.run();
                } catch (RemoteException | InterruptedException | RuntimeException e) {
                    NearbyLog.error(TAG, "event failed: " + e);
                }
            });
        }
    }

    /**
     * One event on the air: a call into a device's callback.
     */
    interface Event {
        void run() throws RemoteException, InterruptedException;
    }
}
