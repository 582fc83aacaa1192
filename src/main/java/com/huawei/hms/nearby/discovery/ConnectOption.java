package com.huawei.hms.nearby.discovery;

/**
 * Options of a connect request (DiscoveryEngine.requestConnectEx). It carries no setting of its
 * own; the service connects with its defaults.
 */
public final class ConnectOption {
}
