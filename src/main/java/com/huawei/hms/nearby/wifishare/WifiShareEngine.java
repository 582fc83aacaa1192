package com.huawei.hms.nearby.wifishare;

import com.huawei.hmf.tasks.Task;

/**
 * Shares Wi-Fi settings between nearby devices. A device started with POLICY_SET waits to receive
 * a setting; one started with POLICY_SHARE finds such devices and shares with one through
 * shareWifiConfig.
 */
public abstract class WifiShareEngine {
    public abstract Task<Void> startWifiShare(WifiShareCallback callback, WifiSharePolicy policy);

    public abstract Task<Void> stopWifiShare();

    /**
     * Shares this device's Wi-Fi setting with the found endpoint (POLICY_SHARE only).
     *
     * @param endpointId endpoint id reported by onFound
     */
    public abstract Task<Void> shareWifiConfig(String endpointId);
}
