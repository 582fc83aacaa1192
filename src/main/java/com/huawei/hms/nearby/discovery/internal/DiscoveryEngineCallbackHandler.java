/*
 * Delivers nearby-service events on the main thread and passes each one to an internal engine
 * listener and to the caller's own callback. handleMessage reads what to choose the event family
 * (1 connect, 2 data, 3 scan, 4 Wi-Fi share), arg1 to choose the event within that family, and obj
 * for the event object, which also carries the target callback. For connect, data and scan events
 * the listener set by setListener is told first and the caller's callback second. Wi-Fi share
 * events reach only the callback, and connect status changes reach only the listener. Unknown
 * codes at either level are logged and dropped.
 */
package com.huawei.hms.nearby.discovery.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.nearby.ConnectCallbackWrapper;
import com.huawei.hms.nearby.DataCallbackWrapper;
import com.huawei.hms.nearby.NearbyLog;
import com.huawei.hms.nearby.ScanEndpointCallbackWrapper;
import com.huawei.hms.nearby.WifiShareCallbackWrapper;
import com.huawei.hms.nearby.WifiShareInnerCallback;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

public class DiscoveryEngineCallbackHandler extends Handler {

    /**
     * Declared volatile so the double-checked lazy initialisation in getInstance publishes a fully
     * constructed handler to other threads.
     */
    private static volatile DiscoveryEngineCallbackHandler instance;

    /**
     * One listener serves every user of the singleton. The connect, data and scan handlers call it
     * directly, so a listener has to be in place before the first such message is handled.
     */
    private DiscoveryEngineListener listener;

    private DiscoveryEngineCallbackHandler(Looper looper) {
        super(looper);
    }

    /**
     * 获取DiscoveryEngineCallbackHandler实例
     *
     */
    public static DiscoveryEngineCallbackHandler getInstance() {
        // Binding to the main looper means every message runs on the main thread, whichever thread
        // posted it. The second null check inside the lock stops two racing callers from each
        // creating an instance.
        if (instance == null) {
            synchronized (DiscoveryEngineCallbackHandler.class) {
                if (instance == null) {
                    instance = new DiscoveryEngineCallbackHandler(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }

    private void handleConnectMessage(Message msg) {

        // obj must hold a ConnectEvent, which supplies both the endpoint id and the caller's
        // ConnectCallback for this event.
        ConnectCallbackWrapper.ConnectEvent connectEvent = (ConnectCallbackWrapper.ConnectEvent) msg.obj;
        ConnectCallback connectCallback = connectEvent.getCallback();
        String endpointId = connectEvent.getEndpointId();
        switch (msg.arg1) {
            // In each case the internal listener sees the event before application code does. For
            // example, with arg1 2 the same ConnectResult goes to onConnectResult and then to
            // onResult.
            case 1:
                listener.onEstablish(endpointId);
                connectCallback.onEstablish(endpointId, connectEvent.getInfo());
                break;
            case 2:
                listener.onConnectResult(endpointId, connectEvent.getResult());
                connectCallback.onResult(endpointId, connectEvent.getResult());
                break;
            case 3:
                listener.onDisconnected(endpointId);
                connectCallback.onDisconnected(endpointId);
                break;
            // ConnectCallback has no counterpart for status changes, so only the listener hears
            // them, and the status comes from arg2 rather than from the event object.
            case 4:
                listener.onStatusChanged(endpointId, msg.arg2);
                break;
            default:
                NearbyLog.error("DiscoveryEngineCallbackHandler", "Unknown ConnectCallback type " + msg.arg1);
        }
    }

    private void handleDataMessage(Message msg) {
        // obj must hold a CallbackEvent carrying the endpoint id, the caller's DataCallback and,
        // depending on arg1, the received Data or the transfer update.
        DataCallbackWrapper.CallbackEvent callbackEvent = (DataCallbackWrapper.CallbackEvent) msg.obj;

        DataCallback callback = callbackEvent.getCallback();
        String endpointId = callbackEvent.getEndpointId();
        switch (msg.arg1) {
            case 1:
                listener.onDataReceived(endpointId, callbackEvent.getData());
                callback.onReceived(endpointId, callbackEvent.getData());
                break;
            case 2:
                listener.onTransferStateUpdated(endpointId, callbackEvent.getUpdate());
                callback.onTransferUpdate(endpointId, callbackEvent.getUpdate());
                break;
            default:
                NearbyLog.error("DiscoveryEngineCallbackHandler", "Unknown DataCallback type " + msg.arg1);
        }
    }

    private void handleScanMessage(Message msg) {
        // A message whose obj is not a scan event is ignored without a log entry, whereas an
        // unknown arg1 is logged.
        if (msg.obj instanceof ScanEndpointCallbackWrapper.ScanEndpointEvent) {
            ScanEndpointCallbackWrapper.ScanEndpointEvent scanEndpointEvent = (ScanEndpointCallbackWrapper.ScanEndpointEvent) msg.obj;

            ScanEndpointCallback callback = scanEndpointEvent.getCallback();
            String endpointId = scanEndpointEvent.getEndpointId();
            switch (msg.arg1) {
                case 1:
                    listener.onEndpointFound(endpointId);
                    callback.onFound(endpointId, scanEndpointEvent.getInfo());
                    break;
                case 2:
                    listener.onEndpointLost(endpointId);
                    callback.onLost(endpointId);
                    break;
                default:
                    NearbyLog.error("DiscoveryEngineCallbackHandler", "Unknown ScanEndpointCallback type " + msg.arg1);
            }

        }
    }

    private void handleWifiShareMessage(Message msg) {
        if (msg.obj instanceof WifiShareCallbackWrapper.WifiShareEvent) {
            WifiShareCallbackWrapper.WifiShareEvent callbackEvent = (WifiShareCallbackWrapper.WifiShareEvent) msg.obj;

            // Wi-Fi share events never reach the internal listener. Only arg1 1 is defined, and it
            // passes the event's name and code to the callback.
            WifiShareInnerCallback callback = callbackEvent.getListener();
            switch (msg.arg1) {
                case 1:
                    callback.onStatus(callbackEvent.getName(), callbackEvent.getCode());
                    break;
                default:
                    NearbyLog.error("DiscoveryEngineCallbackHandler", "Unknown WifiShareInnerCallback type " + msg.arg1);
            }

        }
    }

    /**
     * 设置
     *
     * @param listener DiscoveryEngineListener
     */
    public void setListener(DiscoveryEngineListener listener) {
        // Replaces the listener rather than adding one. Because the handler is a process-wide
        // singleton, the last caller wins for every engine that shares it.
        this.listener = listener;
    }

    /**
     *handleMessage
     *
     * @param msg Message
     */
    @Override
    public void handleMessage(Message msg) {

        // The first routing step uses what; each family handler then routes again on arg1.
        switch (msg.what) {
            case 1:
                handleConnectMessage(msg);
                break;
            case 2:
                handleDataMessage(msg);
                break;
            case 3:
                handleScanMessage(msg);
                break;
            case 4:
                handleWifiShareMessage(msg);
                break;
            default:
                NearbyLog.error("DiscoveryEngineCallbackHandler", "Unknown message type " + msg.what);
        }
    }

    /**
     * 内部Listener
     *
     */
    public interface DiscoveryEngineListener {

        /**
         * 终端搜索到广播设备
         *
         * @param endpointId 终端ID
         */
        void onEndpointFound(String endpointId);

        /**
         * 终端丢失
         *
         * @param endpointId 终端ID
         */
        void onEndpointLost(String endpointId);

        /**
         * 任务结果回调
         *
         * @param endpointId 终端ID
         * @param result ConnectResult
         */
        void onConnectResult(String endpointId, ConnectResult result);

        /**
         *任务状态回调
         *
         * @param endpointId 终端ID
         * @param status 状态
         */
        void onStatusChanged(String endpointId, int status);

        /**
         * 连接建立回调
         *
         * @param endpointId 终端ID
         *
         */
        void onEstablish(String endpointId);

        /**
         * disconnect回调
         *
         * @param endpointId 终端ID
         */
        void onDisconnected(String endpointId);

        /**
         * 接受数据回调
         *
         * @param endpointId 终端ID
         * @param data Data
         */
        void onDataReceived(String endpointId, Data data);

        /**
         * 数据传输回调
         *
         * @param endpointId 终端ID
         * @param update TransferStateUpdate
         */
        void onTransferStateUpdated(String endpointId, TransferStateUpdate update);
    }

}
