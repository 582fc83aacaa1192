package com.huawei.hms.nearby.discovery;

/**
 * The channel a connection uses.
 */
public final class ChannelPolicy {
    /**
     * The service picks the channel.
     */
    public static final ChannelPolicy CHANNEL_AUTO = new ChannelPolicy();

    private ChannelPolicy() {
    }
}
