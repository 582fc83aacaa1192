/*
 * Declares the app's nearby message calls, each answered as a Task: gets take a MessageHandler or
 * PendingIntent and optionally a GetOption, puts take a Message and optionally a PutOption, and
 * engine calls name an engine by its MessageEnginePicker key.
 */
package com.huawei.hms.nearby.message;

import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;

import java.util.List;

/**
 * Puts messages for nearby devices and gets the messages they put, with a MessageHandler or with a
 * PendingIntent (whose deliveries handleIntent decodes), and runs message engines.
 */
public abstract class MessageEngine {
    public abstract Task<Void> get(MessageHandler handler);

    /**
     * A GetOption from an empty Builder lasts 300 seconds, wants every message and has no timeout
     * callback.
     */
    public abstract Task<Void> get(MessageHandler handler, GetOption option);

    public abstract Task<Void> get(PendingIntent pendingIntent);

    public abstract Task<Void> get(PendingIntent pendingIntent, GetOption option);

    public abstract void handleIntent(Intent intent, MessageHandler handler);

    public abstract Task<Void> onCancelMessageEngine(MessageEnginePicker picker);

    public abstract Task<List<MessageEnginePicker>> onListMessageEngine();

    public abstract Task<Void> onTriggerMessageEngine(MessageEnginePicker picker);

    public abstract Task<Void> put(Message message);

    public abstract Task<Void> put(Message message, PutOption option);

    public abstract Task<Void> registerStatusCallback(StatusCallback callback);

    public abstract Task<Void> unget(MessageHandler handler);

    public abstract Task<Void> unget(PendingIntent pendingIntent);

    /**
     * Message equality compares content bytes and type, so a new Message equal to the put one
     * names that put.
     */
    public abstract Task<Void> unput(Message message);

    public abstract Task<Void> unregisterStatusCallback(StatusCallback callback);
}
