package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.Messages;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Singleton entry point for the Messages API. Public methods wrap a call object in a
 * PendingResultImpl; package-level helpers forward straight to the client's message engine.
 */
public class NearbyMessages implements Messages {
    /**
     * The only instance; the private constructor prevents others.
     */
    public static final NearbyMessages instance = new NearbyMessages();

    private NearbyMessages() {
    }

    /**
     * Each static helper looks up the message engine for the client's context, forwards the
     * request, and returns the task of a new TaskCompletionSource created in that same helper.
     */
    static Task getTask(HuaweiApiClient client, PendingIntent pendingIntent) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(pendingIntent);
        return source.getTask();
    }

    /**
     * Same as getTask(client, pendingIntent), with a GetOption passed through to the engine.
     */
    static Task getTask(HuaweiApiClient client, PendingIntent pendingIntent, GetOption option) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(pendingIntent, option);
        return source.getTask();
    }

    static Task putTask(HuaweiApiClient client, Message message) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).put(message);
        return source.getTask();
    }

    /**
     * Same as putTask(client, message), with a PutOption passed through to the engine.
     */
    static Task putTask(HuaweiApiClient client, Message message, PutOption putOption) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).put(message, putOption);
        return source.getTask();
    }

    static Task getTask(HuaweiApiClient client, MessageHandler messageHandler) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(messageHandler);
        return source.getTask();
    }

    static Task getTask(HuaweiApiClient client, MessageHandler messageHandler, GetOption option) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(messageHandler, option);
        return source.getTask();
    }

    static Task registerStatusCallbackTask(HuaweiApiClient client, StatusCallback statusCallback) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).registerStatusCallback(statusCallback);
        return source.getTask();
    }

    /**
     * The unget, unput and unregister helpers mirror their counterparts and take the same argument
     * that was registered.
     */
    static Task ungetTask(HuaweiApiClient client, PendingIntent pendingIntent) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unget(pendingIntent);
        return source.getTask();
    }

    static Task unputTask(HuaweiApiClient client, Message message) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unput(message);
        return source.getTask();
    }

    static Task ungetTask(HuaweiApiClient client, MessageHandler messageHandler) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unget(messageHandler);
        return source.getTask();
    }

    static Task unregisterStatusCallbackTask(HuaweiApiClient client, StatusCallback statusCallback) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unregisterStatusCallback(statusCallback);
        return source.getTask();
    }

    /**
     * Public API methods do no work here. The created call object carries the client and
     * arguments, and PendingResultImpl drives it.
     */
    @Override
    public PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent) {
        return new PendingResultImpl<>(GetByIntentCall.create(client, pendingIntent));
    }

    @Override
    public PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent,
                                     GetOption option) {
        return new PendingResultImpl<>(GetByIntentWithOptionCall.create(client, pendingIntent, option));
    }

    @Override
    public PendingResult<Status> get(HuaweiApiClient client, MessageHandler messageHandler) {
        return new PendingResultImpl<>(GetByHandlerCall.create(client, messageHandler));
    }

    @Override
    public PendingResult<Status> get(HuaweiApiClient client, MessageHandler messageHandler,
                                     GetOption option) {
        return new PendingResultImpl<>(GetByHandlerWithOptionCall.create(client, messageHandler, option));
    }

    @Override
    public PendingResult<Status> put(HuaweiApiClient client, Message message) {
        return new PendingResultImpl<>(PutCall.create(client, message));
    }

    @Override
    public PendingResult<Status> put(HuaweiApiClient client, Message message,
                                     PutOption putOption) {
        return new PendingResultImpl<>(PutWithOptionCall.create(client, message, putOption));
    }

    @Override
    public PendingResult<Status> registerStatusCallback(HuaweiApiClient client,
                                                        StatusCallback statusCallback) {
        return new PendingResultImpl<>(RegisterStatusCallbackCall.create(client, statusCallback));
    }

    @Override
    public PendingResult<Status> unget(HuaweiApiClient client, PendingIntent pendingIntent) {
        return new PendingResultImpl<>(UngetByIntentCall.create(client, pendingIntent));
    }

    @Override
    public PendingResult<Status> unget(HuaweiApiClient client, MessageHandler messageHandler) {
        return new PendingResultImpl<>(UngetByHandlerCall.create(client, messageHandler));
    }

    @Override
    public PendingResult<Status> unput(HuaweiApiClient client, Message message) {
        return new PendingResultImpl<>(UnputCall.create(client, message));
    }

    @Override
    public PendingResult<Status> unregisterStatusCallback(HuaweiApiClient client,
                                                          StatusCallback statusCallback) {
        return new PendingResultImpl<>(UnregisterStatusCallbackCall.create(client, statusCallback));
    }
}
