// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

/**
 * Who a client is built for: the app's package and app id, and the API it serves.
 */
public class ClientSettings {
    private final String packageName;

    private final String appId;

    private final String apiName;

    public ClientSettings(String packageName, String appId, String apiName) {
        this.packageName = packageName;
        this.appId = appId;
        this.apiName = apiName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiName() {
        return apiName;
    }
}
