package com.huawei.hms.nearby;

/**
 * Receives Wi-Fi share status updates.
 */
public abstract class WifiShareInnerCallback {
    /**
     * Called with a status update.
     *
     * @param wifiName   name reported with the status
     * @param wifiStatus status code
     */
    public abstract void onStatus(String wifiName, int wifiStatus);
}
