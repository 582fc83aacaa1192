/*
 * Public message engine that checks its arguments and forwards every publish, subscribe,
 * status-callback and picker call to a MessageApi chosen by MessageApiFactory when the client is
 * built. Each one-argument put or get overload supplies the matching DEFAULT option and calls the
 * two-argument form, so all argument checks live in one place. Every call returns the delegate's
 * Task as is; this class adds no threading or result mapping of its own.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.internal.Preconditions;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEngine;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessageOption;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;

import java.util.List;

public final class MessageEngineClient extends MessageEngine {

    /**
     * Set once in a constructor and never reassigned; each method that reaches the delegate
     * depends on it.
     */
    private MessageApi engine;

    /**
     * Overload resolution picks this constructor when the argument's static type is Activity, and
     * the factory receives the Activity rather than a plain Context.
     */
    public MessageEngineClient(Activity context, MessageOption options) {
        Preconditions.checkNotNull(context);
        this.engine = MessageApiFactory.create(context, options);
    }

    public MessageEngineClient(Context context, MessageOption options) {
        Preconditions.checkNotNull(context);
        this.engine = MessageApiFactory.create(context, options);
    }

    @Override
    public Task<Void> get(PendingIntent messageHandler) {
        return this.get(messageHandler, GetOption.DEFAULT);
    }

    /**
     * The option's policy is checked as well as the option itself, so an option whose getPolicy()
     * returns null is rejected before the delegate is called.
     */
    @Override
    public Task<Void> get(PendingIntent messageHandler, GetOption option) {
        Preconditions.checkNotNull(messageHandler);
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(option.getPolicy());
        return this.engine.subscribeIntentWithOption(messageHandler, option);
    }

    @Override
    public Task<Void> get(MessageHandler messageHandler) {
        return this.get(messageHandler, GetOption.DEFAULT);
    }

    /**
     * Same checks as the PendingIntent form, but the handler is a listener object, so the call
     * goes to subscribeWithOption instead of subscribeIntentWithOption.
     */
    @Override
    public Task<Void> get(MessageHandler messageHandler, GetOption option) {
        Preconditions.checkNotNull(messageHandler);
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(option.getPolicy());
        return this.engine.subscribeWithOption(messageHandler, option);
    }

    /**
     * Intended for an Intent delivered to the PendingIntent registered through get; the delegate
     * passes its message content to the listener.
     */
    @Override
    public void handleIntent(Intent intent, MessageHandler listener) {
        Preconditions.checkNotNull(intent);
        Preconditions.checkNotNull(listener);
        this.engine.handleIntent(intent, listener);
    }

    /**
     * The picker methods hand their argument to the delegate without any check of their own.
     */
    @Override
    public Task<Void> onCancelMessageEngine(MessageEnginePicker picker) {
        return this.engine.cancelMessageEngine(picker);
    }

    @Override
    public Task<List<MessageEnginePicker>> onListMessageEngine() {
        return this.engine.getMessageEngines();
    }

    @Override
    public Task<Void> onTriggerMessageEngine(MessageEnginePicker picker) {
        return this.engine.triggerMessageEngine(picker);
    }

    @Override
    public Task<Void> put(Message message) {
        return this.put(message, PutOption.DEFAULT);
    }

    /**
     * A null message, option or policy is rejected here, before the call reaches
     * publishWithOption.
     */
    @Override
    public Task<Void> put(Message message, PutOption option) {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(option.getPolicy());
        return this.engine.publishWithOption(message, option);
    }

    @Override
    public Task<Void> registerStatusCallback(StatusCallback callback) {
        Preconditions.checkNotNull(callback);
        return this.engine.registerStatusCallback(callback);
    }

    /**
     * Takes the same PendingIntent that was given to get(PendingIntent); that is how the delegate
     * finds the subscription to end.
     */
    @Override
    public Task<Void> unget(PendingIntent messageHandler) {
        Preconditions.checkNotNull(messageHandler);
        return this.engine.unsubscribeIntent(messageHandler);
    }

    @Override
    public Task<Void> unget(MessageHandler messageHandler) {
        Preconditions.checkNotNull(messageHandler);
        return this.engine.unsubscribe(messageHandler);
    }

    /**
     * Undoes an earlier put of this message through unpublish.
     */
    @Override
    public Task<Void> unput(Message message) {
        Preconditions.checkNotNull(message);
        return this.engine.unpublish(message);
    }

    @Override
    public Task<Void> unregisterStatusCallback(StatusCallback callback) {
        Preconditions.checkNotNull(callback);
        return this.engine.unregisterStatusCallback(callback);
    }
}
