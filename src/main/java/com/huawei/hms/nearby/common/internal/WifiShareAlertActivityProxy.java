package com.huawei.hms.nearby.common.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hms.nearby.NearbyLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the host's Wi-Fi share alert on behalf of the library. The caller registers a callback
 * under an id and starts this activity with the extras "pending_intent" (the alert) and
 * "activity_proxy_id" (that id). The alert is started for a result; RESULT_OK counts as the user's
 * yes, anything else as no. The callback hears the answer once and is then dropped.
 */
public class WifiShareAlertActivityProxy extends Activity {
    private static final String TAG = "WifiShareAlertActivityProxy";

    public static final String EXTRA_PENDING_INTENT = "pending_intent";

    public static final String EXTRA_PROXY_ID = "activity_proxy_id";

    private static final int REQUEST_CODE_ALERT = 1;

    private static final Map<String, BooleanResultCallback> CALLBACKS = new ConcurrentHashMap<>();

    private String proxyId;

    public static void register(String id, BooleanResultCallback callback) {
        CALLBACKS.put(id, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        proxyId = intent.getStringExtra(EXTRA_PROXY_ID);
        // A recreated activity already started the alert; its result still arrives here.
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        if (pendingIntent == null) {
            NearbyLog.error(TAG, "no pending intent to start.");
            deliverResult(false);
            return;
        }
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_ALERT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            NearbyLog.error(TAG, "start wifi share alert failed, " + e.getMessage());
            deliverResult(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALERT) {
            NearbyLog.info(TAG, "wifi share alert result: " + resultCode);
            deliverResult(resultCode == RESULT_OK);
        }
    }

    /**
     * Hands the answer to the callback registered under this activity's id, removes it, and
     * finishes the activity.
     */
    private void deliverResult(boolean allowed) {
        BooleanResultCallback callback = proxyId == null ? null : CALLBACKS.remove(proxyId);
        if (callback != null) {
            callback.onResult(allowed);
        } else {
            NearbyLog.warn(TAG, "no callback registered for " + proxyId);
        }
        finish();
    }
}
