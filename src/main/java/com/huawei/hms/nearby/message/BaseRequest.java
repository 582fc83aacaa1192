package com.huawei.hms.nearby.message;

import java.util.UUID;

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

    /**
     * Names this request to the service. A request that undoes another one (unget, unput, cancel,
     * a repeated trigger) carries the id of the request it undoes instead.
     */
    protected String requestId = UUID.randomUUID().toString();

    /**
     * The permissions of the caller's MessageOption; 0 unless a message request sets them.
     */
    private int messagePermissions;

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

    public String getRequestId() {
        return requestId;
    }

    public void setMessagePermissions(int permissions) {
        this.messagePermissions = permissions;
    }
}
