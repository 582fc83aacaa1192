/*
 * Declares the put, get and status-callback calls of MessageEngine in client form, where each call
 * takes a HuaweiApiClient first and answers with a PendingResult of Status instead of a Task.
 * Unlike MessageEngine it has no handleIntent and no message-engine calls, so a pending-intent
 * delivery cannot be decoded through this interface.
 */
package com.huawei.hms.nearby.message;

import android.app.PendingIntent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

/**
 * The message calls of MessageEngine for a HuaweiApiClient, each answered as a PendingResult whose
 * Status has code 0 on success.
 */
public interface Messages {
    PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent);

    PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent, GetOption option);

    PendingResult<Status> get(HuaweiApiClient client, MessageHandler handler);

    PendingResult<Status> get(HuaweiApiClient client, MessageHandler handler, GetOption option);

    PendingResult<Status> put(HuaweiApiClient client, Message message);

    /**
     * PutOption.DEFAULT publishes for 300 seconds and has no timeout callback, so nobody hears the
     * expiry.
     */
    PendingResult<Status> put(HuaweiApiClient client, Message message, PutOption option);

    PendingResult<Status> registerStatusCallback(HuaweiApiClient client, StatusCallback callback);

    PendingResult<Status> unget(HuaweiApiClient client, PendingIntent pendingIntent);

    PendingResult<Status> unget(HuaweiApiClient client, MessageHandler handler);

    /**
     * The message is matched by value: equal content bytes and equal type name the same put.
     */
    PendingResult<Status> unput(HuaweiApiClient client, Message message);

    PendingResult<Status> unregisterStatusCallback(HuaweiApiClient client, StatusCallback callback);
}
