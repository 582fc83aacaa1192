package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hms.nearby.message.GetCallback;
import com.huawei.hms.nearby.message.MessageHandler;

/**
 * Holds the arguments of MessageApiImpl.endTimedOutGet so the call can be posted and run later. Handler,
 * intent and callback are passed through as given, null included.
 */
final class GetMessageRunnable implements Runnable {
    private final GetCallback callback;
    private final MessageApiImpl engine;
    private final PendingIntent intent;
    private final MessageHandler handler;

    private GetMessageRunnable(MessageApiImpl engine, MessageHandler handler, PendingIntent intent, GetCallback callback) {
        this.engine = engine;
        this.handler = handler;
        this.intent = intent;
        this.callback = callback;
    }

    public static Runnable create(MessageApiImpl engine, MessageHandler handler, PendingIntent intent, GetCallback callback) {
        return new GetMessageRunnable(engine, handler, intent, callback);
    }

    @Override
    public void run() {
        MessageApiImpl.endTimedOutGet(this.engine, this.handler, this.intent, this.callback);
    }
}
