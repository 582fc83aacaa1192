package com.huawei.hms.nearby.common.internal;

/**
 * Receives a yes/no answer, such as the user's answer to the Wi-Fi share alert.
 */
public interface BooleanResultCallback {
    void onResult(boolean result);
}
