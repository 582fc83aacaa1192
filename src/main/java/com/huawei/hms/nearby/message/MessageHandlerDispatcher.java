package com.huawei.hms.nearby.message;

/**
 * Hands the beacon results of a get, and the found and lost results that a pending intent
 * delivers, to a MessageHandler. A response without a message is dropped.
 */
public class MessageHandlerDispatcher {
    private final MessageHandler handler;

    public MessageHandlerDispatcher(MessageHandler handler) {
        this.handler = handler;
    }

    public void dispatchFound(GetMessageResponse response) {
        if (response.getMessage() != null) {
            handler.onFound(response.getMessage());
        }
    }

    public void dispatchLost(GetMessageResponse response) {
        if (response.getMessage() != null) {
            handler.onLost(response.getMessage());
        }
    }

    /**
     * A message a beacon carries is reported as found.
     */
    public void dispatchBeacon(GetMessageResponse response) {
        dispatchFound(response);
    }

    /**
     * An iBeacon sighting is reported as found.
     */
    public void dispatchIBeacon(GetMessageResponse response) {
        dispatchFound(response);
    }

    /**
     * An Eddystone sighting is reported as found.
     */
    public void dispatchEddystone(GetMessageResponse response) {
        dispatchFound(response);
    }
}
