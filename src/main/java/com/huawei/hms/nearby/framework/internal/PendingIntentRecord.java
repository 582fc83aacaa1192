package com.huawei.hms.nearby.framework.internal;

/**
 * A get made with a PendingIntent: the id of its request, which an unget names.
 */
public class PendingIntentRecord {
    private volatile String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
