package com.huawei.hms.nearby.message;

import java.util.Objects;

/**
 * Names a message engine: the background task the service runs for the app between
 * onTriggerMessageEngine and onCancelMessageEngine. The registry keys engine records by it, so two
 * pickers with the same key are the same engine. Serialised to JSON with Gson, so the field name
 * is the wire name.
 */
public class MessageEnginePicker {
    private final String key;

    public MessageEnginePicker(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageEnginePicker)) {
            return false;
        }
        return Objects.equals(key, ((MessageEnginePicker) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return "MessageEnginePicker{key=" + key + "}";
    }
}
