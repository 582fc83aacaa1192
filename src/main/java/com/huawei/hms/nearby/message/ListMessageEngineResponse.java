package com.huawei.hms.nearby.message;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * The service's answer to "nearby.onListMessageEngine" (JSON, parsed with Gson, so the field names
 * are the wire names).
 */
public class ListMessageEngineResponse {
    /**
     * The running engines by the request id that started each: its picker (first) and the time it
     * has left, in ms (second).
     */
    private Map<String, Pair<MessageEnginePicker, Long>> runningTasks = new HashMap<>();

    public Map<String, Pair<MessageEnginePicker, Long>> getRunningTasks() {
        return runningTasks;
    }
}
