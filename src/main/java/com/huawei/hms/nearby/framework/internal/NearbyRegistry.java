package com.huawei.hms.nearby.framework.internal;

import android.app.PendingIntent;

import com.huawei.hms.nearby.message.GetMessageRequest;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessageHandlerDispatcher;
import com.huawei.hms.nearby.message.UnGetMsgPendingIntentRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The message state of the process, shared by every message engine: the gets made with a handler
 * or a PendingIntent, the messages put, the message engines started and the dispatchers that
 * handleIntent made per request id.
 */
public class NearbyRegistry {
    /**
     * At most this many gets with a PendingIntent at a time (the service runs each in the
     * background).
     */
    private static final int MAX_PENDING_INTENTS = 5;

    private static final NearbyRegistry INSTANCE = new NearbyRegistry();

    private final Map<MessageHandler, MessageHandlerRecord> handlerRecords = new HashMap<>();

    private final Map<PendingIntent, PendingIntentRecord> pendingIntentRecords = new HashMap<>();

    /**
     * The PendingIntents of gets being ended, by request id, until the service confirms the end.
     */
    private final Map<String, PendingIntent> ungetIntents = new HashMap<>();

    private final Map<Message, MessageRecord> messageRecords = new HashMap<>();

    private final Map<MessageEnginePicker, MessageEngineRecord> engineRecords = new HashMap<>();

    private final Map<String, MessageHandlerDispatcher> dispatchers = new HashMap<>();

    private NearbyRegistry() {
    }

    public static NearbyRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * With needRemove the record is also removed, so the get counts as ended.
     */
    public synchronized MessageHandlerRecord getMessageHandlerRecord(MessageHandler handler, boolean needRemove) {
        return needRemove ? handlerRecords.remove(handler) : handlerRecords.get(handler);
    }

    public synchronized void putMessageHandlerRecord(MessageHandler handler, MessageHandlerRecord record) {
        handlerRecords.put(handler, record);
    }

    /**
     * Drops the record of the handler whose get the request started, so the handler can get again.
     */
    public synchronized void removeRequestRecord(GetMessageRequest request) {
        Iterator<MessageHandlerRecord> iterator = handlerRecords.values().iterator();
        while (iterator.hasNext()) {
            if (request.getRequestId().equals(iterator.next().getRequestId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops every handler the registry holds: the gets made with a handler and the dispatchers.
     */
    public synchronized void clearHandlers() {
        handlerRecords.clear();
        dispatchers.clear();
    }

    /**
     * With needRemove the record is also removed, and its PendingIntent is kept by the record's
     * request id until unregister.
     */
    public synchronized PendingIntentRecord getPendingIntentRecord(PendingIntent pendingIntent, boolean needRemove) {
        if (!needRemove) {
            return pendingIntentRecords.get(pendingIntent);
        }
        PendingIntentRecord record = pendingIntentRecords.remove(pendingIntent);
        if (record != null) {
            ungetIntents.put(record.getRequestId(), pendingIntent);
        }
        return record;
    }

    public synchronized void putPendingIntentRecord(PendingIntent pendingIntent, PendingIntentRecord record) {
        pendingIntentRecords.put(pendingIntent, record);
    }

    /**
     * True when no further get with a PendingIntent may start.
     */
    public synchronized boolean hasEngineLimit() {
        return pendingIntentRecords.size() >= MAX_PENDING_INTENTS;
    }

    public synchronized PendingIntent getUngetIntent(String requestId) {
        return ungetIntents.get(requestId);
    }

    /**
     * The service ended the get of this PendingIntent.
     */
    public synchronized void unregister(PendingIntent pendingIntent) {
        ungetIntents.values().remove(pendingIntent);
    }

    /**
     * Drops the dispatcher that handleIntent made for the get the request ends.
     */
    public synchronized void remove(UnGetMsgPendingIntentRequest request) {
        dispatchers.remove(request.getRequestId());
    }

    public synchronized MessageHandlerDispatcher getDispatcher(String requestId) {
        return dispatchers.get(requestId);
    }

    public synchronized void putDispatcher(String requestId, MessageHandlerDispatcher dispatcher) {
        dispatchers.put(requestId, dispatcher);
    }

    public synchronized MessageRecord getMessageRecord(Message message) {
        return messageRecords.get(message);
    }

    public synchronized void putMessageRecord(Message message, MessageRecord record) {
        messageRecords.put(message, record);
    }

    public synchronized void removeRecord(Message message) {
        messageRecords.remove(message);
    }

    public synchronized void clearMessageRecords() {
        messageRecords.clear();
    }

    public synchronized MessageEngineRecord getMessageEngineRecord(MessageEnginePicker picker) {
        return engineRecords.get(picker);
    }

    public synchronized void putMessageEngineRecord(MessageEnginePicker picker, MessageEngineRecord record) {
        engineRecords.put(picker, record);
    }

    public synchronized void removeRecord(MessageEnginePicker picker) {
        engineRecords.remove(picker);
    }

    public synchronized void clearEngines() {
        engineRecords.clear();
    }
}
