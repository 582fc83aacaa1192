package com.huawei.hms.nearby.message;

/**
 * The app's receiver of the status the message module reports, registered with
 * registerStatusCallback and kept in the StatusCallbackRegistry until unregistered.
 */
public abstract class StatusCallback {
}
