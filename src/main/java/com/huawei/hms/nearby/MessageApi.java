package com.huawei.hms.nearby;

import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;

import java.util.List;

/**
 * Nearby message engine API.
 */
public interface MessageApi {
    /**
     * Get message engines.
     *
     * @return Task containing the message engine pickers.
     */
    Task<List<MessageEnginePicker>> getMessageEngines();

    /**
     * Register status callback.
     *
     * @param statusCallback Status reported by the message module.
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> registerStatusCallback(StatusCallback statusCallback);

    /**
     * Unregister status callback.
     *
     * @param statusCallback Status reported by the message module.
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> unregisterStatusCallback(StatusCallback statusCallback);

    /**
     * Stop publishing a message.
     *
     * @param message Message to be unpublished.
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> unpublish(Message message);

    /**
     * Publish a message with an option.
     *
     * @param message Message to be published
     * @param option  PutOption
     * @return Task&lt;Void&gt;
     * @see PutOption
     */
    Task<Void> publishWithOption(Message message, PutOption option);

    /**
     * Unsubscribe from messages.
     *
     * @param messageHandler MessageHandler is used to receive found and lost callback events.
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> unsubscribe(MessageHandler messageHandler);

    /**
     * Subscribe with an option.
     *
     * @param messageHandler MessageHandler is used to receive found and lost callback events.
     * @param getOption      GetOption
     * @return Task&lt;Void&gt; A Task containing a void value.
     * @see GetOption
     */
    Task<Void> subscribeWithOption(MessageHandler messageHandler, GetOption getOption);

    /**
     * Unsubscribe a pending intent.
     *
     * @param pendingIntent Pending intent to be triggered
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> unsubscribeIntent(PendingIntent pendingIntent);

    /**
     * Subscribe with a pending intent and an option.
     *
     * @param pendingIntent Pending intent to be triggered
     * @param getOption     the option of the subscribe intent. @GetOption
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> subscribeIntentWithOption(PendingIntent pendingIntent, GetOption getOption);

    /**
     * Cancel a message engine.
     *
     * @param picker Pending picker to be cancelled
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> cancelMessageEngine(MessageEnginePicker picker);

    /**
     * Trigger the message engine.
     *
     * @param picker Pending picker to be triggered
     * @return Task&lt;Void&gt; A Task containing a void value.
     */
    Task<Void> triggerMessageEngine(MessageEnginePicker picker);

    /**
     * Handle the broadcast that matches the message.
     *
     * @param intent          Broadcast Intent
     * @param messageListener message callback listener
     */
    void handleIntent(Intent intent, MessageHandler messageListener);
}
