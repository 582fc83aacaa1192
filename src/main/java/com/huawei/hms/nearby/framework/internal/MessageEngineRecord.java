package com.huawei.hms.nearby.framework.internal;

/**
 * A message engine the app started: the request id that started it, its state (0 starting,
 * 1 running, 3 cancelling) and the task that runs when its time is up.
 */
public class MessageEngineRecord {
    private final String requestId;

    private final Runnable expireTask;

    private volatile int state;

    public MessageEngineRecord(String requestId, Runnable expireTask) {
        this.requestId = requestId;
        this.expireTask = expireTask;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The same Runnable every time, so that it can be removed from the main thread's queue.
     */
    public Runnable getExpireTask() {
        return expireTask;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
