// Stands in for the message side of the platform service (the host), written for this project: it
// answers the message calls HuaweiApi.doWrite sends, in the app's own process.
package com.huawei.hms.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hms.nearby.NearbyLog;
import com.huawei.hms.nearby.StatusCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * An in-memory board, one per Application: the messages put, the gets (answered through their call
 * or by sending their PendingIntent) and the message engines running. Each put message reaches the
 * gets whose picker wants it, those made before and after the put; a beacon sighting handed in with
 * sightBeacon reaches the gets at that moment. Unknown ids answer STATUS_NOT_STARTED.
 */
public final class MessageBoard {
    private static final String TAG = "MessageBoard";

    /**
     * What a get result is: an app message; 2, 4 and 5 are the beacon kinds.
     */
    private static final int TYPE_APP_MESSAGE = 1;

    /**
     * How long a message engine runs unless cancelled or triggered again.
     */
    private static final long ENGINE_LIFETIME_MILLIS = TimeUnit.HOURS.toMillis(8);

    private static final Map<Context, MessageBoard> BOARDS = new WeakHashMap<>();

    /**
     * The messages put, by the id the put was answered with, each with when its time is up (ms
     * since the epoch).
     */
    private final Map<String, Put> messages = new LinkedHashMap<>();

    private final Map<String, Get> gets = new LinkedHashMap<>();

    /**
     * The running engines by the id of the trigger that started them: the engine key and when it
     * ends (ms since the epoch).
     */
    private final Map<String, Engine> engines = new LinkedHashMap<>();

    private static MessageBoard of(Context context) {
        Context application = context.getApplicationContext();
        synchronized (BOARDS) {
            MessageBoard board = BOARDS.get(application);
            if (board == null) {
                board = new MessageBoard();
                BOARDS.put(application, board);
            }
            return board;
        }
    }

    /**
     * A beacon (type 2 a message a beacon carries, 4 an iBeacon, 5 an Eddystone beacon) comes in
     * range of the app's device: its message reaches the gets that want that kind, like a message.
     */
    public static void sightBeacon(Context context, int type, byte[] content, String messageType) {
        JsonArray bytes = new JsonArray();
        for (byte b : content) {
            bytes.add(b);
        }
        JsonObject message = new JsonObject();
        message.add("content", bytes);
        message.addProperty("type", messageType);
        MessageBoard board = of(context);
        synchronized (board) {
            for (Get get : new ArrayList<>(board.gets.values())) {
                board.deliver(context, get, type, message);
            }
        }
    }

    static void putMessage(ApiHost.Request request, ApiHost.Reply reply) {
        JsonObject body = request.getBody();
        String messageId = text(body, "requestId");
        JsonObject message = body.getAsJsonObject("message");
        long ttlSeconds = body.getAsJsonObject("policy").get("ttlSeconds").getAsLong();
        long expireTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(ttlSeconds);
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            board.messages.put(messageId, new Put(message, expireTime));
            JsonObject answer = new JsonObject();
            answer.addProperty("messageId", messageId);
            answer.addProperty("expireTime", expireTime);
            reply.send(StatusCode.STATUS_SUCCESS, answer.toString(), null);
            for (Get get : new ArrayList<>(board.gets.values())) {
                board.deliver(request.getContext(), get, TYPE_APP_MESSAGE, message);
            }
        }
    }

    /**
     * Names the put by the id it was answered with or, when that answer had not come yet, by the
     * message itself.
     */
    static void unPutMessage(ApiHost.Request request, ApiHost.Reply reply) {
        JsonObject body = request.getBody();
        String messageId = text(body, "requestId");
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            boolean removed = messageId != null ? board.messages.remove(messageId) != null
                : board.messages.values().removeIf(put -> put.message.equals(body.getAsJsonObject("message")));
            reply.send(removed ? StatusCode.STATUS_SUCCESS : StatusCode.STATUS_NOT_STARTED);
        }
    }

    /**
     * Answers at once with an empty body (the get started), then once per message on the board whose
     * time is not up and that the picker wants.
     */
    static void getMessage(ApiHost.Request request, ApiHost.Reply reply) {
        startGet(request, new Get(text(request.getBody(), "requestId"), picker(request.getBody()), reply, null),
            reply);
    }

    /**
     * Like getMessage, but each result is delivered by sending the PendingIntent the call carries.
     */
    static void getPendingMessage(ApiHost.Request request, ApiHost.Reply reply) {
        startGet(request, new Get(text(request.getBody(), "requestId"), picker(request.getBody()), null,
            (PendingIntent) request.getParcelable()), reply);
    }

    private static void startGet(ApiHost.Request request, Get get, ApiHost.Reply reply) {
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            board.gets.put(get.requestId, get);
            reply.send(StatusCode.STATUS_SUCCESS);
            board.messages.values().removeIf(put -> put.expireTime <= System.currentTimeMillis());
            for (Put put : new ArrayList<>(board.messages.values())) {
                board.deliver(request.getContext(), get, TYPE_APP_MESSAGE, put.message);
            }
        }
    }

    /**
     * Ends the get the request id names, made with a handler or a PendingIntent alike.
     */
    static void unGetMessage(ApiHost.Request request, ApiHost.Reply reply) {
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            boolean removed = board.gets.remove(text(request.getBody(), "requestId")) != null;
            reply.send(removed ? StatusCode.STATUS_SUCCESS : StatusCode.STATUS_NOT_STARTED);
        }
    }

    /**
     * The app's activity stopped (reason 1) or was destroyed (2): its puts and the gets answered
     * through their call end. The gets by PendingIntent and the engines run on in the background.
     */
    static void onStopMessageEngine(ApiHost.Request request, ApiHost.Reply reply) {
        NearbyLog.info(TAG, "app stopped, reason " + request.getBody().get("reason"));
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            board.messages.clear();
            board.gets.values().removeIf(get -> get.pendingIntent == null);
            reply.send(StatusCode.STATUS_SUCCESS);
        }
    }

    /**
     * Starts the engine under the trigger's request id; a repeated trigger names the engine's first
     * id and starts its time again.
     */
    static void onTriggerMessageEngine(ApiHost.Request request, ApiHost.Reply reply) {
        JsonObject body = request.getBody();
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            board.engines.put(text(body, "requestId"), new Engine(body.getAsJsonObject("engineKey"),
                System.currentTimeMillis() + ENGINE_LIFETIME_MILLIS));
            reply.send(StatusCode.STATUS_SUCCESS);
        }
    }

    static void onCancelMessageEngine(ApiHost.Request request, ApiHost.Reply reply) {
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            boolean removed = board.engines.remove(text(request.getBody(), "requestId")) != null;
            reply.send(removed ? StatusCode.STATUS_SUCCESS : StatusCode.STATUS_NOT_STARTED);
        }
    }

    /**
     * The engines still running, each with its key and the time it has left in ms.
     */
    static void onListMessageEngine(ApiHost.Request request, ApiHost.Reply reply) {
        long now = System.currentTimeMillis();
        JsonObject runningTasks = new JsonObject();
        MessageBoard board = of(request.getContext());
        synchronized (board) {
            Iterator<Map.Entry<String, Engine>> iterator = board.engines.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Engine> entry = iterator.next();
                long left = entry.getValue().endTime - now;
                if (left <= 0) {
                    iterator.remove();
                    continue;
                }
                JsonObject task = new JsonObject();
                task.add("first", entry.getValue().key);
                task.addProperty("second", left);
                runningTasks.add(entry.getKey(), task);
            }
            JsonObject answer = new JsonObject();
            answer.add("runningTasks", runningTasks);
            reply.send(StatusCode.STATUS_SUCCESS, answer.toString(), null);
        }
    }

    /**
     * Hands one result to the get when its picker wants it: through its call, or in the extras of
     * its PendingIntent (a PendingIntent that can no longer be sent ends the get).
     */
    private void deliver(Context context, Get get, int type, JsonObject message) {
        if (!get.wants(type, message)) {
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.add("message", message);
        if (get.reply != null) {
            get.reply.send(StatusCode.STATUS_SUCCESS, result.toString(), null);
            return;
        }
        Intent extras = new Intent()
            .putExtra("neaby.onPendingRequestId", get.requestId)
            .putExtra("neaby.onPendingMessage", result.toString());
        if (get.picker != null) {
            extras.putExtra("neaby.onPendingMessagePicker", get.picker.toString());
        }
        try {
            get.pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            NearbyLog.warn(TAG, "pending intent cancelled, get " + get.requestId + " ends.");
            gets.remove(get.requestId);
        }
    }

    private static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject picker(JsonObject body) {
        JsonElement element = body.get("picker");
        return element == null || element.isJsonNull() ? null : element.getAsJsonObject();
    }

    private static boolean flag(JsonObject picker, String name) {
        JsonElement element = picker.get(name);
        return element != null && element.getAsBoolean();
    }

    /**
     * A get: its request id, its picker (null wants everything) and where its results go.
     */
    private static final class Get {
        private final String requestId;

        private final JsonObject picker;

        private final ApiHost.Reply reply;

        private final PendingIntent pendingIntent;

        Get(String requestId, JsonObject picker, ApiHost.Reply reply, PendingIntent pendingIntent) {
            this.requestId = requestId;
            this.picker = picker;
            this.reply = reply;
            this.pendingIntent = pendingIntent;
        }

        /**
         * App messages by the types the picker lists, beacons by the kinds it includes; includeAll
         * wants everything.
         */
        boolean wants(int type, JsonObject message) {
            if (picker == null || flag(picker, "includeAll")) {
                return true;
            }
            switch (type) {
                case TYPE_APP_MESSAGE:
                    JsonElement types = picker.get("msgType");
                    return types != null && types.isJsonArray() && types.getAsJsonArray().contains(message.get("type"));
                case 2:
                    return flag(picker, "includeBeacon");
                case 4:
                    return flag(picker, "includeIBeacon");
                case 5:
                    return flag(picker, "includeEddystone");
                default:
                    return false;
            }
        }
    }

    private static final class Put {
        private final JsonObject message;

        private final long expireTime;

        Put(JsonObject message, long expireTime) {
            this.message = message;
            this.expireTime = expireTime;
        }
    }

    private static final class Engine {
        private final JsonObject key;

        private final long endTime;

        Engine(JsonObject key, long endTime) {
            this.key = key;
            this.endTime = endTime;
        }
    }
}
