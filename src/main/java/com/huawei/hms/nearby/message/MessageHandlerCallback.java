package com.huawei.hms.nearby.message;

import java.util.List;

/**
 * Hands the app messages (response type 1) of a get to its MessageHandler, as found.
 */
public class MessageHandlerCallback {
    private final MessageHandler handler;

    public MessageHandlerCallback(MessageHandler handler) {
        this.handler = handler;
    }

    /**
     * msgTypes are the types the get's picker lists: a message of another type is dropped. A null
     * or empty list lets every type through.
     */
    public void dispatchAppMessage(GetMessageResponse response, List<String> msgTypes) {
        Message message = response.getMessage();
        if (message == null) {
            return;
        }
        if (msgTypes == null || msgTypes.isEmpty() || msgTypes.contains(message.getType())) {
            handler.onFound(message);
        }
    }
}
