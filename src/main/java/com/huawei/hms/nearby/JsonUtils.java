/*
 * Converts between JSON strings and objects through one lazily built, shared Gson instance. Empty
 * input, null arguments and parse failures all yield null rather than throwing. The Gson is
 * lenient, serializes complex map keys and special floating-point values, and does not
 * HTML-escape.
 */
package com.huawei.hms.nearby;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public class JsonUtils {
    /**
     * Volatile so that the double-checked locking in getGson publishes a fully constructed
     * instance to other threads.
     */
    private static volatile Gson gson;

    private static GsonBuilder createGsonBuilder() {
        return new GsonBuilder().enableComplexMapKeySerialization().serializeSpecialFloatingPointValues().disableHtmlEscaping().setLenient();
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Null or empty json and a null class return null, the same as a parse failure, so callers
        // cannot tell the cases apart.
        if (!TextUtils.isEmpty(json) && cls != null) {
            try {
                return getGson().fromJson(json, cls);
            } catch (JsonParseException e) {
                NearbyLog.info("JsonUtils", "JsonParseException:" + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static String toJson(Object src) {
        // A null object returns null rather than the JSON literal "null".
        if (src == null) {
            return null;
        }
        try {
            return getGson().toJson(src);
        } catch (JsonParseException e) {
            NearbyLog.error("JsonUtils", "JsonParseException:" + e.getMessage());
            return null;
        }
    }

    private static Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    gson = createGsonBuilder().create();
                }
            }
        }
        return gson;
    }
}
