// Stand-in for the outside SDK class of this name, written for this project.
package com.huawei.agconnect.config;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The app's configuration from its assets/agconnect-services.json, read when the config is made.
 * An app without that file (or with one that is not JSON) has an empty configuration.
 */
public class AGConnectServicesConfig {
    private static final String FILE_NAME = "agconnect-services.json";

    private final JsonObject root;

    private AGConnectServicesConfig(JsonObject root) {
        this.root = root;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME);
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return new AGConnectServicesConfig(element.isJsonObject() ? element.getAsJsonObject() : new JsonObject());
        } catch (IOException | JsonParseException e) {
            return new AGConnectServicesConfig(new JsonObject());
        }
    }

    /**
     * The value at a '/'-separated path of object keys, e.g. "client/api_key"; null when the path
     * leads nowhere or to something other than a plain value.
     */
    public String getString(String path) {
        JsonElement element = root;
        for (String key : path.split("/")) {
            if (!element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
            if (element == null) {
                return null;
            }
        }
        return element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
