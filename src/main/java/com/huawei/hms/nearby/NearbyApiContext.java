package com.huawei.hms.nearby;

/**
 * Holds the API key the app hands in. NearbyUtil.getApiKey prefers it to the key of
 * agconnect-services.json.
 */
public final class NearbyApiContext {
    private static final NearbyApiContext INSTANCE = new NearbyApiContext();

    private volatile String apiKey;

    private NearbyApiContext() {
    }

    public static NearbyApiContext getInstance() {
        return INSTANCE;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
