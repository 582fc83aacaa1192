package com.huawei.hms.nearby.discovery;

/**
 * The app's callback for connections. DiscoveryEngineCallbackHandler calls it on the main thread.
 */
public abstract class ConnectCallback {
    /**
     * A connection is set up; accept or reject it with the DiscoveryEngine.
     *
     * @param endpointId endpoint id
     * @param connectInfo peer name, auth code and which side asked
     */
    public abstract void onEstablish(String endpointId, ConnectInfo connectInfo);

    /**
     * Both sides have answered; the status tells whether the endpoints are connected.
     *
     * @param endpointId endpoint id
     * @param connectResult status and channel
     */
    public abstract void onResult(String endpointId, ConnectResult connectResult);

    /**
     * The connection with the endpoint has ended.
     *
     * @param endpointId endpoint id
     */
    public abstract void onDisconnected(String endpointId);
}
