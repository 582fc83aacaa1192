/*
 * Pairs the status the service reported for one connection with the channel it used;
 * ConnectCallback.onResult hands it to the app.
 */
package com.huawei.hms.nearby.discovery;

import com.huawei.hms.support.api.client.Status;

/**
 * Outcome of a connection: status 0 means connected.
 */
public final class ConnectResult {
    private final Status status;

    /**
     * Only CHANNEL_AUTO can be held here, since ChannelPolicy's constructor is private and that is
     * its one instance.
     */
    private final ChannelPolicy channelPolicy;

    public ConnectResult(Status status, ChannelPolicy channelPolicy) {
        this.status = status;
        this.channelPolicy = channelPolicy;
    }

    public Status getStatus() {
        return status;
    }

    public ChannelPolicy getChannelPolicy() {
        return channelPolicy;
    }
}
