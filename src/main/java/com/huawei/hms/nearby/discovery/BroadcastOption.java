package com.huawei.hms.nearby.discovery;

/**
 * Options of a broadcast.
 */
public final class BroadcastOption {
    private final Policy policy;

    private BroadcastOption(Policy policy) {
        this.policy = policy;
    }

    public Policy getPolicy() {
        return policy;
    }

    /**
     * Builds a BroadcastOption; the policy is POLICY_STAR unless set.
     */
    public static final class Builder {
        private Policy policy = Policy.POLICY_STAR;

        public Builder setPolicy(Policy policy) {
            this.policy = policy;
            return this;
        }

        public BroadcastOption build() {
            return new BroadcastOption(policy);
        }
    }
}
