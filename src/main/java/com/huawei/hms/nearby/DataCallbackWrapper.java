/*
 * Receives data-transfer callbacks through the IDataCallback binder stub and does not call the
 * DataCallback directly; it posts each event as a Message to a DiscoveryEngineCallbackHandler.
 * Each event is packed together with the callback into a CallbackEvent and set as the Message's
 * obj. Every Message has what fixed at 2, and arg1 is 1 for a received payload or 2 for a transfer
 * update. An event is dropped without notice when the callback, the endpoint id or the
 * payload/update is null.
 */
package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

public class DataCallbackWrapper extends IDataCallback.Stub {
    /**
     * May be null, because the constructor only logs a warning; in that case both callback methods
     * drop every event.
     */
    private DataCallback callback;
    private DiscoveryEngineCallbackHandler handler;

    /**
     * Carries one event to the handler; as built in this class, exactly one of data and update is
     * non-null, matching the arg1 kind.
     */
    public static class CallbackEvent {
        private DataCallback callback;
        private String endpointId;
        private Data data;
        private TransferStateUpdate update;

        public CallbackEvent(DataCallback callback, String endpointId, Data data, TransferStateUpdate update) {
            this.callback = callback;
            this.endpointId = endpointId;
            this.data = data;
            this.update = update;
        }

        public Data getData() {
            return this.data;
        }

        public DataCallback getCallback() {
            return this.callback;
        }

        public TransferStateUpdate getUpdate() {
            return this.update;
        }

        public String getEndpointId() {
            return this.endpointId;
        }
    }

    public DataCallbackWrapper(DiscoveryEngineCallbackHandler handler, DataCallback callback) {
        if (callback == null) {
            NearbyLog.warn("DataCallbackWrapper", "DataCallback is null");
        }
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Both event kinds share what = 2, so arg1 (1 for onReceived, 2 for onTransferUpdate) is the
     * only Message field that tells them apart.
     */
    private Message createMessage(int arg1) {
        Message message = new Message();
        message.what = 2;
        message.arg1 = arg1;
        return message;
    }

    @Override
    public void onReceived(String endpointId, Data data) throws RemoteException {
        // All three values must be present; a null in any of them discards the event rather than
        // posting a partial CallbackEvent.
        if (this.callback != null && endpointId != null && data != null) {
            Message message = createMessage(1);
            message.obj = new CallbackEvent(this.callback, endpointId, data, null);
            this.handler.sendMessage(message);
        }
    }

    @Override
    public void onTransferUpdate(String endpointId, TransferStateUpdate update) throws RemoteException {
        if (this.callback != null && endpointId != null && update != null) {
            Message message = createMessage(2);
            message.obj = new CallbackEvent(this.callback, endpointId, null, update);
            this.handler.sendMessage(message);
        }
    }
}
