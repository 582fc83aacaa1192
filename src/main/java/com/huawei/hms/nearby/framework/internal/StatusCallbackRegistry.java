/*
 * Process-wide set of the app's status callbacks, reached through the singleton made when the
 * class loads.
 */
package com.huawei.hms.nearby.framework.internal;

import com.huawei.hms.nearby.message.StatusCallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The status callbacks the app registered, shared by every message engine of the process.
 */
public class StatusCallbackRegistry {
    private static final StatusCallbackRegistry INSTANCE = new StatusCallbackRegistry();

    /**
     * A CopyOnWriteArraySet lets callbacks be added and removed from any thread without a lock,
     * keeps a callback added twice only once, and lets iteration run over a snapshot while the set
     * changes.
     */
    private final Set<StatusCallback> callbacks = new CopyOnWriteArraySet<>();

    private StatusCallbackRegistry() {
    }

    public static StatusCallbackRegistry getInstance() {
        return INSTANCE;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }
}
