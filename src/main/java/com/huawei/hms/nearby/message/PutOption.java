/*
 * Holds a put's policy and timeout callback, fixed at build time: the Builder collects them and
 * build copies them into a new PutOption whose fields are final, so later setter calls on the
 * Builder do not change options already built.
 */
package com.huawei.hms.nearby.message;

/**
 * Options of a put: how long the message stays published and who hears that its time is up.
 */
public class PutOption {
    public static final PutOption DEFAULT = new Builder().build();

    private final MessagePolicy policy;

    private final PutCallback callback;

    private PutOption(Builder builder) {
        this.policy = builder.policy;
        this.callback = builder.callback;
    }

    public MessagePolicy getPolicy() {
        return policy;
    }

    public PutCallback getCallback() {
        return callback;
    }

    public static final class Builder {
        /**
         * Starts at MessagePolicy.DEFAULT (300 seconds), so leaving setPolicy uncalled still gives
         * a policy, while setPolicy(null) stores null.
         */
        private MessagePolicy policy = MessagePolicy.DEFAULT;

        private PutCallback callback;

        public Builder setPolicy(MessagePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder setCallback(PutCallback callback) {
            this.callback = callback;
            return this;
        }

        public PutOption build() {
            return new PutOption(this);
        }
    }
}
