package com.huawei.hms.nearby.wifishare;

/**
 * The side a device takes in a Wi-Fi share session.
 */
public final class WifiSharePolicy {
    /**
     * The device broadcasts and has its Wi-Fi set by a peer.
     */
    public static final WifiSharePolicy POLICY_SET = new WifiSharePolicy();

    /**
     * The device scans and shares its Wi-Fi setting with a peer.
     */
    public static final WifiSharePolicy POLICY_SHARE = new WifiSharePolicy();

    private WifiSharePolicy() {
    }
}
