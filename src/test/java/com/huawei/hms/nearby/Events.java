/*
 * Records what one phone's callbacks heard as text lines in one synchronized list, so tests can
 * wait for events and compare them as strings. It builds both the public callback types that A's
 * engines take and the service-side stubs that peer hosts take; both kinds share the found,
 * establish, received and update helpers, so the same event reads alike on either side. establish
 * also stores each endpoint's auth code, so the two ends of a connection can be compared.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What one phone's callbacks heard, one line per event ("found B Bob", "result B 0", ...).
 */
final class Events {
    /**
     * Synchronized, since tests read this list while callbacks add to it; iteration such as
     * stream() is not locked by the wrapper.
     */
    final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    /**
     * Keyed by the other side's endpoint id; a later establish from the same endpoint overwrites
     * the earlier code.
     */
    final Map<String, String> authCodes = new ConcurrentHashMap<>();

    void found(String endpointId, ScanEndpointInfo info) {
        // For example "found B Bob": endpoint id, then the broadcast name.
        lines.add("found " + endpointId + " " + info.getName());
    }

    void establish(String endpointId, ConnectInfo info) {
        authCodes.put(endpointId, info.getAuthCode());
        lines.add("establish " + endpointId + " " + info.getEndpointName());
    }

    void received(String endpointId, Data data) {
        // Decodes the payload with the platform default charset and appends the data id, e.g.
        // "received A hi bob <id>"; it reads the payload with asBytes.
        lines.add("received " + endpointId + " " + new String(data.asBytes()) + " " + data.getId());
    }

    void update(String endpointId, TransferStateUpdate update) {
        // Prints the status as its number, e.g. "update B 1 <id>".
        lines.add("update " + endpointId + " " + update.getStatus() + " " + update.getDataId());
    }

    ConnectCallback connectCallback() {
        return new ConnectCallback() {
            @Override
            public void onEstablish(String endpointId, ConnectInfo connectInfo) {
                establish(endpointId, connectInfo);
            }

            @Override
            public void onResult(String endpointId, ConnectResult connectResult) {
                // Takes the code out of ConnectResult's Status, so the line reads "result B 0"
                // just as connectStub's raw int code does.
                lines.add("result " + endpointId + " " + connectResult.getStatus().getStatusCode());
            }

            @Override
            public void onDisconnected(String endpointId) {
                lines.add("disconnected " + endpointId);
            }
        };
    }

    ScanEndpointCallback scanCallback() {
        return new ScanEndpointCallback() {
            @Override
            public void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo) {
                found(endpointId, scanEndpointInfo);
            }

            @Override
            public void onLost(String endpointId) {
                lines.add("lost " + endpointId);
            }
        };
    }

    DataCallback dataCallback() {
        return new DataCallback() {
            @Override
            public void onReceived(String endpointId, Data data) {
                received(endpointId, data);
            }

            @Override
            public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
                update(endpointId, update);
            }
        };
    }

    /**
     * Service-side connect callbacks for a peer host; only this form hears onRequestResult,
     * written as "request A 0".
     */
    IConnectCallback connectStub() {
        return new IConnectCallback.Stub() {
            @Override
            public void onEstablish(String endpointId, ConnectInfo info) {
                establish(endpointId, info);
            }

            @Override
            public void onResult(String endpointId, int code, ChannelPolicy policy) {
                // The ChannelPolicy is ignored; only the endpoint and the code are recorded.
                lines.add("result " + endpointId + " " + code);
            }

            @Override
            public void onDisconnected(String endpointId) {
                lines.add("disconnected " + endpointId);
            }

            @Override
            public void onRequestResult(String endpointId, int code) {
                lines.add("request " + endpointId + " " + code);
            }
        };
    }

    IScanEndpointCallback scanStub() {
        // The service-side scan stub writes the same found and lost lines as scanCallback.
        return new IScanEndpointCallback.ScanEndpointCallbackStub() {
            @Override
            public void onEndpointFound(String endpointId, ScanEndpointInfo info) {
                found(endpointId, info);
            }

            @Override
            public void onEndpointLost(String endpointId) {
                lines.add("lost " + endpointId);
            }
        };
    }

    IDataCallback dataStub() {
        return new IDataCallback.Stub() {
            @Override
            public void onReceived(String endpointId, Data data) {
                received(endpointId, data);
            }

            @Override
            public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
                update(endpointId, update);
            }
        };
    }

    /**
     * Wi-Fi share callbacks; onResult here records onWifiShareResult in the same "result" form as
     * connections, and auth codes go into lines, not into authCodes.
     */
    WifiShareCallback callback() {
        return new WifiShareCallback() {
            @Override
            public void onFound(String endpointId, ScanEndpointInfo info) {
                lines.add("found " + endpointId + " " + info.getName());
            }

            @Override
            public void onLost(String endpointId) {
                lines.add("lost " + endpointId);
            }

            @Override
            public void onFetchAuthCode(String endpointId, String authCode) {
                lines.add("auth " + endpointId + " " + authCode);
            }

            @Override
            public void onWifiShareResult(String endpointId, int statusCode) {
                lines.add("result " + endpointId + " " + statusCode);
            }
        };
    }

    /**
     * Records each status as "status <name> <code>".
     */
    WifiShareCallback.Stub wifiStub() {
        return new WifiShareCallback.Stub() {
            @Override
            public void onStatus(String name, int code) {
                lines.add("status " + name + " " + code);
            }
        };
    }
}
