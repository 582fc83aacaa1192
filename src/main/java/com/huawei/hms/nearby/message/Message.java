package com.huawei.hms.nearby.message;

import java.util.Arrays;
import java.util.Objects;

/**
 * A message an app puts for nearby devices, or one that was found. Serialised to JSON with Gson
 * inside the requests and responses, so the field names are the wire names. Two messages with the
 * same content and type are the same message: the registry finds a put message by value.
 */
public class Message {
    private final byte[] content;

    /**
     * The app's own type of the message; a MessagePicker picks app messages by it.
     */
    private final String type;

    public Message(byte[] content, String type) {
        this.content = content;
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Message)) {
            return false;
        }
        Message message = (Message) other;
        return Arrays.equals(content, message.content) && Objects.equals(type, message.type);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(content) + Objects.hashCode(type);
    }
}
