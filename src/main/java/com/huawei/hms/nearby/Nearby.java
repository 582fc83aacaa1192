package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hms.nearby.message.MessageEngine;
import com.huawei.hms.nearby.message.MessageOption;

/**
 * Entry point of the Nearby kit.
 */
public final class Nearby {
    private Nearby() {
    }

    /**
     * A new MessageEngine for the context, with the default MessageOption. An Activity context
     * also ties the engine's cleanup to the activity's stop and destroy.
     */
    public static MessageEngine getMessageEngine(Context context) {
        return new MessageEngineClient(context, MessageOption.DEFAULT);
    }
}
