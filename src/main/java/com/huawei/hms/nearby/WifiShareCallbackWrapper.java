package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;

/**
 * WifiShareCallbackWrapper implements WifiShareCallback
 */
public class WifiShareCallbackWrapper extends WifiShareCallback.Stub {

    /**
     * May be null; onStatus then drops every status.
     */
    private WifiShareInnerCallback listener;

    private DiscoveryEngineCallbackHandler handler;

    public WifiShareCallbackWrapper(DiscoveryEngineCallbackHandler handler, WifiShareInnerCallback listener) {
        if (listener == null) {
            NearbyLog.warn("WifiShareCallbackWrapper", "WifiShareInnerCallback is null");
        }
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void onStatus(String name, int code) throws RemoteException {
        // With a null listener, nothing reaches the handler.
        if (listener != null) {
            Message message = createMessage(1);
            message.obj = new WifiShareEvent(listener, name, code);
            // Moves the callback onto the handler's thread through a Message.
            handler.sendMessage(message);
        }
    }

    /**
     * what is always 4; only arg1 varies, with callbackType.
     */
    private Message createMessage(int callbackType) {
        Message message = new Message();
        message.what = 4;
        message.arg1 = callbackType;
        return message;
    }

    /**
     * Status event handed to the handler
     */
    public static class WifiShareEvent {
        /**
         * wifi callback listener
         */
        private WifiShareInnerCallback callback;
        /**
         * wifi name
         */
        private String name;
        /**
         * code
         */
        private int code;

        /**
         * wifi name, status
         *
         * @param callback wifi callback listener
         * @param name     wifi name
         * @param code     status code
         */
        public WifiShareEvent(WifiShareInnerCallback callback, String name, int code) {
            this.callback = callback;
            this.name = name;
            this.code = code;
        }

        /**
         * get Code
         *
         * @return code
         */
        public int getCode() {
            return code;
        }

        /**
         * get Name
         *
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * get wifi callback listener
         *
         * @return wifi callback listener
         */
        public WifiShareInnerCallback getListener() {
            return callback;
        }
    }
}
