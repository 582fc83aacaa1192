package com.huawei.hms.nearby.message;

import com.huawei.hms.api.Api;

/**
 * Options of a message engine. Every put and get request carries its permissions.
 */
public class MessageOption implements Api.ApiOptions {
    /**
     * No permission beyond the service's own defaults.
     */
    public static final MessageOption DEFAULT = new MessageOption(0);

    /**
     * Bit set of the permissions the app grants the message engine.
     */
    private final int permissions;

    public MessageOption(int permissions) {
        this.permissions = permissions;
    }

    public int getPermissions() {
        return permissions;
    }
}
