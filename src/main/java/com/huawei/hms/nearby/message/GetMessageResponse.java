package com.huawei.hms.nearby.message;

/**
 * One result of a get, as the service answers it (JSON, parsed with Gson, so the field names are
 * the wire names). An empty answer is the acknowledgement that the get started.
 */
public class GetMessageResponse {
    /**
     * What was found: 1 an app message, 2 a message a beacon carries, 4 an iBeacon,
     * 5 an Eddystone beacon.
     */
    private int type;

    /**
     * The message found; for a beacon sighting, the beacon's own message.
     */
    private Message message;

    public Message getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
