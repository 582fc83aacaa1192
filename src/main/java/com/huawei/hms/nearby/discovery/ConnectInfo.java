package com.huawei.hms.nearby.discovery;

/**
 * What the app learns about a connection when it is set up.
 */
public final class ConnectInfo {
    private final String endpointName;

    private final String authCode;

    private final boolean isRemoteConnect;

    /**
     * Create ConnectInfo.
     *
     * @param endpointName    name the peer broadcasts or connects with
     * @param authCode        code both sides are shown, so users can compare them
     * @param isRemoteConnect true when the peer asked for the connection
     */
    public ConnectInfo(String endpointName, String authCode, boolean isRemoteConnect) {
        this.endpointName = endpointName;
        this.authCode = authCode;
        this.isRemoteConnect = isRemoteConnect;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getAuthCode() {
        return authCode;
    }

    public boolean isRemoteConnect() {
        return isRemoteConnect;
    }
}
