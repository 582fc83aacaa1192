package com.huawei.hms.nearby.message;

/**
 * Options of a get: how long it lasts, which messages it wants (a null picker wants all) and who
 * hears that its time is up (with a null callback nobody does and the get stays until unget).
 */
public class GetOption {
    public static final GetOption DEFAULT = new Builder().build();

    private final MessagePolicy policy;

    private final MessagePicker picker;

    private final GetCallback callback;

    private GetOption(Builder builder) {
        this.policy = builder.policy;
        this.picker = builder.picker;
        this.callback = builder.callback;
    }

    public MessagePolicy getPolicy() {
        return policy;
    }

    public MessagePicker getPicker() {
        return picker;
    }

    public GetCallback getCallback() {
        return callback;
    }

    public static final class Builder {
        private MessagePolicy policy = MessagePolicy.DEFAULT;

        private MessagePicker picker;

        private GetCallback callback;

        public Builder setPolicy(MessagePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder setPicker(MessagePicker picker) {
            this.picker = picker;
            return this;
        }

        public Builder setCallback(GetCallback callback) {
            this.callback = callback;
            return this;
        }

        public GetOption build() {
            return new GetOption(this);
        }
    }
}
