package com.huawei.hms.nearby.message;

/**
 * The caller's identity that every request to the service carries. Serialised to JSON with Gson,
 * so the field names are the wire names.
 */
public class BaseRequest {
    private String apiKey;

    private String region;

    private int uid;

    private String appId;

    private String packageName;

    private String versionName;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
