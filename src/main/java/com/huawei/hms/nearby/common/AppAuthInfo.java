/*
 * Carries six identity strings of the calling app, each written through its own setter; the class
 * itself declares no getters.
 */
package com.huawei.hms.nearby.common;

/**
 * The calling app's identity, handed to the nearby service when it is bound.
 */
public class AppAuthInfo {
    private String appId;

    private String packageName;

    private String apiKey;

    private String region;

    private String versionName;

    private String sdkVersion;

    /**
     * Each setter stores its argument as given, with no check, so a null or empty string is kept.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
