package com.huawei.hms.nearby.discovery;

/**
 * Topology of the connections a broadcast or scan allows.
 */
public final class Policy {
    /**
     * One device connects with many peers.
     */
    public static final Policy POLICY_STAR = new Policy();

    private Policy() {
    }
}
