package com.huawei.hms.nearby;

import com.huawei.hms.nearby.message.MessagePicker;

/**
 * Which kinds of result a get's MessagePicker wants. A null picker, like includeAll, wants every
 * kind.
 */
public final class MessagePickerChecks {
    private MessagePickerChecks() {
    }

    /**
     * App messages (response type 1): wanted when the picker lists at least one message type.
     */
    public static boolean isNeedAppMessage(MessagePicker picker) {
        return picker == null || picker.getIncludeAll()
            || (picker.getMsgType() != null && !picker.getMsgType().isEmpty());
    }

    /**
     * Messages that beacons carry (response type 2).
     */
    public static boolean isNeedBeaconMessage(MessagePicker picker) {
        return picker == null || picker.getIncludeAll() || picker.getIncludeBeacon();
    }

    /**
     * iBeacon sightings (response type 4).
     */
    public static boolean isNeedIBeacon(MessagePicker picker) {
        return picker == null || picker.getIncludeAll() || picker.getIncludeIBeacon();
    }

    /**
     * Eddystone sightings (response type 5).
     */
    public static boolean isNeedEddystone(MessagePicker picker) {
        return picker == null || picker.getIncludeAll() || picker.getIncludeEddystone();
    }
}
