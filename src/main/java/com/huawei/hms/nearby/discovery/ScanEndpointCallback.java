package com.huawei.hms.nearby.discovery;

/**
 * The app's callback for a scan. DiscoveryEngineCallbackHandler calls it on the main thread.
 */
public abstract class ScanEndpointCallback {
    /**
     * A broadcasting endpoint of the scanned service id was found.
     *
     * @param endpointId       endpoint id
     * @param scanEndpointInfo service id and name of the endpoint
     */
    public abstract void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo);

    /**
     * A found endpoint is gone.
     *
     * @param endpointId endpoint id
     */
    public abstract void onLost(String endpointId);
}
