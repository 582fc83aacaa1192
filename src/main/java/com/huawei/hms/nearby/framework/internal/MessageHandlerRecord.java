package com.huawei.hms.nearby.framework.internal;

/**
 * A get made with a MessageHandler: the id of its request, which an unget names.
 */
public class MessageHandlerRecord {
    private volatile String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
