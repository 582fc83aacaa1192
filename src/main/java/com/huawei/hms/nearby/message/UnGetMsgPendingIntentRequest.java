package com.huawei.hms.nearby.message;

import android.app.PendingIntent;

import com.huawei.hms.nearby.framework.internal.NearbyRegistry;

/**
 * Ends the pending-intent get started with the given request id ("nearby.unGetPendingMessage").
 * Serialised to JSON with Gson, so the field names are the wire names.
 */
public class UnGetMsgPendingIntentRequest extends BaseRequest {
    public UnGetMsgPendingIntentRequest(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The PendingIntent of the get being ended, which the registry keeps until it is unregistered.
     */
    public PendingIntent getPendingIntent() {
        return NearbyRegistry.getInstance().getUngetIntent(requestId);
    }
}
