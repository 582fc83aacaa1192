/*
 * Runnable that, when run, removes the NearbyRegistry record for the picker held in the captured
 * map entry, through ListMessageEngineTask.removeEngineRecord.
 */
package com.huawei.hms.nearby;

import java.util.Map;

final class RemoveEntryTask implements Runnable {
    private final Map.Entry entry;

    private RemoveEntryTask(Map.Entry param) {
        this.entry = param;
    }

    public static Runnable create(Map.Entry param) {
        return new RemoveEntryTask(param);
    }

    @Override
    public void run() {
        ListMessageEngineTask.removeEngineRecord(this.entry);
    }
}
