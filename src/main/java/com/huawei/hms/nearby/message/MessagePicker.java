package com.huawei.hms.nearby.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Says which messages a get wants: app messages of the listed types, and which kinds of beacon.
 * includeAll wants everything. Serialised to JSON with Gson (it travels in the get requests and
 * comes back in the extras of a pending-intent delivery), so the field names are the wire names.
 */
public class MessagePicker {
    private final boolean includeAll;

    /**
     * The app message types wanted; empty with includeAll false means no app message.
     */
    private final List<String> msgType;

    private final boolean includeBeacon;

    private final boolean includeIBeacon;

    private final boolean includeEddystone;

    private MessagePicker(Builder builder) {
        this.includeAll = builder.includeAll;
        this.msgType = builder.msgType;
        this.includeBeacon = builder.includeBeacon;
        this.includeIBeacon = builder.includeIBeacon;
        this.includeEddystone = builder.includeEddystone;
    }

    public boolean getIncludeAll() {
        return includeAll;
    }

    public List<String> getMsgType() {
        return msgType;
    }

    /**
     * Messages that beacons carry (response type 2).
     */
    public boolean getIncludeBeacon() {
        return includeBeacon;
    }

    /**
     * iBeacon sightings (response type 4).
     */
    public boolean getIncludeIBeacon() {
        return includeIBeacon;
    }

    /**
     * Eddystone sightings (response type 5).
     */
    public boolean getIncludeEddystone() {
        return includeEddystone;
    }

    public static final class Builder {
        private boolean includeAll;

        private final List<String> msgType = new ArrayList<>();

        private boolean includeBeacon;

        private boolean includeIBeacon;

        private boolean includeEddystone;

        public Builder setIncludeAll(boolean includeAll) {
            this.includeAll = includeAll;
            return this;
        }

        public Builder addMsgType(String type) {
            msgType.add(type);
            return this;
        }

        public Builder setIncludeBeacon(boolean includeBeacon) {
            this.includeBeacon = includeBeacon;
            return this;
        }

        public Builder setIncludeIBeacon(boolean includeIBeacon) {
            this.includeIBeacon = includeIBeacon;
            return this;
        }

        public Builder setIncludeEddystone(boolean includeEddystone) {
            this.includeEddystone = includeEddystone;
            return this;
        }

        public MessagePicker build() {
            return new MessagePicker(this);
        }
    }
}
