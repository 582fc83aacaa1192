package com.huawei.hms.nearby;

import com.huawei.hms.nearby.message.MessageEnginePicker;

/**
 * Holds the arguments of MessageApiImpl.cancelExpiredEngine so the call can be posted and run later.
 */
final class PickerRunnable implements Runnable {
    private final MessageApiImpl engine;
    private final MessageEnginePicker picker;

    private PickerRunnable(MessageApiImpl engine, MessageEnginePicker picker) {
        this.engine = engine;
        this.picker = picker;
    }

    public static Runnable create(MessageApiImpl engine, MessageEnginePicker picker) {
        return new PickerRunnable(engine, picker);
    }

    @Override
    public void run() {
        MessageApiImpl.cancelExpiredEngine(this.engine, this.picker);
    }
}
