/*
 * Implements the Messages API, whose methods return PendingResult of Status, on top of the
 * task-based message engine. Each interface method wraps a call object built from its arguments in
 * a PendingResultImpl. Each static helper gets the engine from the client's context, starts the
 * matching engine operation, and returns a separate Status task that complete settles when the
 * engine task finishes. Because complete only ever calls setResult, these Status tasks succeed
 * even when the engine call fails; the failure is carried in the Status code and message instead.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.Messages;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class NearbyMessages implements Messages {
    /**
     * Shared instance. The private constructor below makes this the only instance that can be
     * built.
     */
    public static final NearbyMessages instance = new NearbyMessages();

    private NearbyMessages() {
    }

    /**
     * A fresh TaskCompletionSource is made on each call, so concurrent calls never share a result.
     * The engine is also looked up again from client.getContext() on every call.
     */
    static Task getTask(HuaweiApiClient client, PendingIntent pendingIntent) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(pendingIntent).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    /**
     * Same as the PendingIntent overload above, except that the GetOption is forwarded to the
     * engine unchanged.
     */
    static Task getTask(HuaweiApiClient client, PendingIntent pendingIntent, GetOption option) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(pendingIntent, option).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task putTask(HuaweiApiClient client, Message message) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).put(message).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task putTask(HuaweiApiClient client, Message message, PutOption putOption) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).put(message, putOption).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    /**
     * Handler-based counterparts of the intent getters, first without and then with a GetOption.
     */
    static Task getTask(HuaweiApiClient client, MessageHandler messageHandler) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(messageHandler).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task getTask(HuaweiApiClient client, MessageHandler messageHandler, GetOption option) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).get(messageHandler, option).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task registerStatusCallbackTask(HuaweiApiClient client, StatusCallback statusCallback) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).registerStatusCallback(statusCallback).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    /**
     * The unget, unput and unregister helpers mirror the registration helpers. Each passes the
     * same kind of argument to the engine's matching removal call and reports the outcome through
     * complete.
     */
    static Task ungetTask(HuaweiApiClient client, PendingIntent pendingIntent) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unget(pendingIntent).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task unputTask(HuaweiApiClient client, Message message) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unput(message).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task ungetTask(HuaweiApiClient client, MessageHandler messageHandler) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unget(messageHandler).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    static Task unregisterStatusCallbackTask(HuaweiApiClient client, StatusCallback statusCallback) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        Nearby.getMessageEngine(client.getContext()).unregisterStatusCallback(statusCallback).addOnCompleteListener(task -> complete(source, task));
        return source.getTask();
    }

    /**
     * Completes the source with the engine task's outcome as a Status: code 0 on success, the
     * ApiException's code and message on failure (8, internal error, for any other exception).
     */
    private static void complete(TaskCompletionSource<Status> source, Task<?> task) {
        // Success always carries STATUS_SUCCESS with no message, whatever value the engine task
        // produced.
        if (task.isSuccessful()) {
            source.setResult(new Status(StatusCode.STATUS_SUCCESS));
        } else if (task.getException() instanceof ApiException) {
            ApiException e = (ApiException) task.getException();
            source.setResult(new Status(e.getStatusCode(), e.getMessage()));
        } else {
            // Exceptions that are not ApiException lose their type and code; only their message is
            // kept in the Status.
            source.setResult(new Status(StatusCode.STATUS_INTERNAL_ERROR, task.getException().getMessage()));
        }
    }

    /**
     * The two get overloads that take a PendingIntent use different call classes: GetByIntentCall
     * without an option and PendingGetMessageCall with one. The handler overloads and the put
     * overloads are split the same way.
     */
    @Override
    public PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent) {
        return new PendingResultImpl<>(GetByIntentCall.create(client, pendingIntent));
    }

    @Override
    public PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent,
                                     GetOption option) {
        return new PendingResultImpl<>(PendingGetMessageCall.create(client, pendingIntent, option));
    }

    @Override
    public PendingResult<Status> get(HuaweiApiClient client, MessageHandler messageHandler) {
        return new PendingResultImpl<>(HandlerTaskCall.create(client, messageHandler));
    }

    @Override
    public PendingResult<Status> get(HuaweiApiClient client, MessageHandler messageHandler,
                                     GetOption option) {
        return new PendingResultImpl<>(GetTaskCall.create(client, messageHandler, option));
    }

    @Override
    public PendingResult<Status> put(HuaweiApiClient client, Message message) {
        return new PendingResultImpl<>(PutCall.create(client, message));
    }

    @Override
    public PendingResult<Status> put(HuaweiApiClient client, Message message,
                                     PutOption putOption) {
        return new PendingResultImpl<>(PutTaskCall.create(client, message, putOption));
    }

    @Override
    public PendingResult<Status> registerStatusCallback(HuaweiApiClient client,
                                                        StatusCallback statusCallback) {
        // Registering and unregistering a status callback use separate call classes,
        // RegisterStatusCallbackCall and UnregisterStatusCallbackCall, each built from the client
        // and the callback.
        return new PendingResultImpl<>(RegisterStatusCallbackCall.create(client, statusCallback));
    }

    @Override
    public PendingResult<Status> unget(HuaweiApiClient client, PendingIntent pendingIntent) {
        return new PendingResultImpl<>(RemovePendingIntentCall.create(client, pendingIntent));
    }

    @Override
    public PendingResult<Status> unget(HuaweiApiClient client, MessageHandler messageHandler) {
        return new PendingResultImpl<>(RemoveMessageHandlerCall.create(client, messageHandler));
    }

    @Override
    public PendingResult<Status> unput(HuaweiApiClient client, Message message) {
        return new PendingResultImpl<>(UnpublishTaskCall.create(client, message));
    }

    @Override
    public PendingResult<Status> unregisterStatusCallback(HuaweiApiClient client,
                                                          StatusCallback statusCallback) {
        return new PendingResultImpl<>(UnregisterStatusCallbackCall.create(client, statusCallback));
    }
}
