package com.huawei.hms.nearby.discovery;

/**
 * Options of a scan.
 */
public final class ScanOption {
    private final Policy policy;

    private ScanOption(Policy policy) {
        this.policy = policy;
    }

    public Policy getPolicy() {
        return policy;
    }

    /**
     * Builds a ScanOption; the policy is POLICY_STAR unless set.
     */
    public static final class Builder {
        private Policy policy = Policy.POLICY_STAR;

        public Builder setPolicy(Policy policy) {
            this.policy = policy;
            return this;
        }

        public ScanOption build() {
            return new ScanOption(policy);
        }
    }
}
