// Stands in for the API side of the platform service (the host), written for this project: it
// answers the calls HuaweiApi.doWrite sends, in the app's own process.
package com.huawei.hms.host;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.nearby.CompressionUtils;
import com.huawei.hms.nearby.NearbyLog;
import com.huawei.hms.nearby.StatusCode;
import com.huawei.hms.utils.HMSPackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Decodes each call's body the way the library encodes it (compressed JSON), answers by call name
 * and encodes its answer body the same way. Answers reach the call on the host's own thread, as an
 * IPC reply would. A call with no answerer here gets
 * STATUS_API_UNAVAILABLE. An answerer may keep its Reply to answer the call again later (a
 * subscription); the call's task only takes the first answer, the call itself sees every one.
 */
public final class ApiHost {
    private static final String TAG = "ApiHost";

    private static final String NEARBY_SERVICE_CLASS = "com.huawei.hms.host.NearbyServiceHost";

    /**
     * Answers one named call.
     */
    interface Answerer {
        void answer(Request request, Reply reply);
    }

    private static final Map<String, Answerer> ANSWERERS = new HashMap<>();

    private static final Executor REPLY_THREAD = Executors.newSingleThreadExecutor();

    static {
        ANSWERERS.put("nearby.getNearbyService", ApiHost::getNearbyService);
        ANSWERERS.put("nearby.checkPermission", ApiHost::checkPermission);
        ANSWERERS.put("nearby.hmsCoreHeartBeat", (request, reply) -> reply.send(StatusCode.STATUS_SUCCESS));
        ANSWERERS.put("nearby.doWifiShareAuth", ApiHost::doWifiShareAuth);
        ANSWERERS.put("nearby.putMessage", MessageBoard::putMessage);
        ANSWERERS.put("nearby.unPutMessage", MessageBoard::unPutMessage);
        ANSWERERS.put("nearby.getMessage", MessageBoard::getMessage);
        ANSWERERS.put("nearby.unGetMessage", MessageBoard::unGetMessage);
        ANSWERERS.put("nearby.getPendingMessage", MessageBoard::getPendingMessage);
        ANSWERERS.put("nearby.unGetPendingMessage", MessageBoard::unGetMessage);
        ANSWERERS.put("nearby.onStopMessageEngine", MessageBoard::onStopMessageEngine);
        ANSWERERS.put("nearby.onTriggerMessageEngine", MessageBoard::onTriggerMessageEngine);
        ANSWERERS.put("nearby.onListMessageEngine", MessageBoard::onListMessageEngine);
        ANSWERERS.put("nearby.onCancelMessageEngine", MessageBoard::onCancelMessageEngine);
    }

    private ApiHost() {
    }

    public static <C extends AnyClient, R> void write(Context context, C client, TaskApiCall<C, R> call,
        TaskCompletionSource<R> source) {
        Request request = new Request(context, decode(call.getRequestJson()), call.getParcelable());
        Reply reply = new Reply(client, call, source);
        Answerer answerer = ANSWERERS.get(call.getUri());
        if (answerer == null) {
            NearbyLog.warn(TAG, "no answer for " + call.getUri());
            reply.send(StatusCode.STATUS_API_UNAVAILABLE);
            return;
        }
        answerer.answer(request, reply);
    }

    /**
     * The nearby service component the host hands out for binding; tests register a service for it.
     */
    public static ComponentName nearbyServiceComponent(Context context) {
        return new ComponentName(HMSPackageManager.getInstance(context).getHMSPackageName(), NEARBY_SERVICE_CLASS);
    }

    private static JsonObject decode(String requestJson) {
        String json = CompressionUtils.decompress(requestJson);
        return TextUtils.isEmpty(json) ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    private static void getNearbyService(Request request, Reply reply) {
        Intent intent = new Intent().setComponent(nearbyServiceComponent(request.getContext()));
        reply.send(StatusCode.STATUS_SUCCESS, null, intent);
    }

    /**
     * Answers with the user's confirmation of a Wi-Fi share: a PendingIntent to the host's alert
     * screen, which the library starts for a result (RESULT_OK is the user's yes).
     */
    private static void doWifiShareAuth(Request request, Reply reply) {
        Context context = request.getContext();
        Intent alert = new Intent().setComponent(new ComponentName(
            HMSPackageManager.getInstance(context).getHMSPackageName(), "com.huawei.hms.host.WifiShareAuthActivity"));
        reply.send(StatusCode.STATUS_SUCCESS, null,
            PendingIntent.getActivity(context, 0, alert, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Sorts the asked permissions by whether the host package holds them.
     */
    private static void checkPermission(Request request, Reply reply) {
        Context context = request.getContext();
        PackageManager packageManager = context.getPackageManager();
        String hostPackage = HMSPackageManager.getInstance(context).getHMSPackageName();
        JsonArray granted = new JsonArray();
        JsonArray denied = new JsonArray();
        JsonElement asked = request.getBody().get("permissions");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement element : asked.getAsJsonArray()) {
                String permission = element.getAsString();
                if (packageManager.checkPermission(permission, hostPackage) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", StatusCode.STATUS_SUCCESS);
        answer.add("grantedPermissions", granted);
        answer.add("deniedPermissions", denied);
        reply.send(StatusCode.STATUS_SUCCESS, answer.toString(), null);
    }

    /**
     * A call as the host sees it: its decoded body and the parcelable sent along.
     */
    public static final class Request {
        private final Context context;

        private final JsonObject body;

        private final Parcelable parcelable;

        Request(Context context, JsonObject body, Parcelable parcelable) {
            this.context = context;
            this.body = body;
            this.parcelable = parcelable;
        }

        public Context getContext() {
            return context;
        }

        public JsonObject getBody() {
            return body;
        }

        public Parcelable getParcelable() {
            return parcelable;
        }
    }

    /**
     * The way back to one call. Each send hands the call an answer: the code (as both status and
     * error code, with StatusCode's text as reason), a JSON body compressed like the library's own,
     * and an optional Intent or PendingIntent.
     */
    public static final class Reply {
        private final BiConsumer<ResponseErrorCode, String> delivery;

        <C extends AnyClient, R> Reply(C client, TaskApiCall<C, R> call, TaskCompletionSource<R> source) {
            this.delivery = (errorCode, body) -> call.onAnswer(client, errorCode, body, source);
        }

        public void send(int code) {
            send(code, null, null);
        }

        public void send(int code, String bodyJson, Parcelable parcelable) {
            ResponseErrorCode errorCode = new ResponseErrorCode(code, code, StatusCode.getStatusCode(code), parcelable);
            String body = CompressionUtils.compress(bodyJson);
            REPLY_THREAD.execute(() -> delivery.accept(errorCode, body));
        }
    }
}
