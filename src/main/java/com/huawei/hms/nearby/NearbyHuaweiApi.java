/*
 * Base API class that reads the app's identity and settings once, at construction, into protected
 * fields. Subclasses then stamp these values onto each outgoing BaseRequest through fillRequest.
 * All instances share one static client builder and pass the same fixed constant to HuaweiApi.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.api.Api;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.nearby.message.BaseRequest;

public class NearbyHuaweiApi<TOption extends Api.ApiOptions> extends HuaweiApi<TOption> {

    private static final NearbyClientBuilder CLIENT_BUILDER = new NearbyClientBuilder();

    protected int apiLevel;

    protected String apiKey;

    protected String region;

    protected String packageName;

    protected int uid;

    protected String versionName;

    public NearbyHuaweiApi(Activity activity, Api api, TOption options) {
        super(activity, api, options, CLIENT_BUILDER, 60200300);
        // Runs after the superclass constructor. Until it returns, the fields below still hold
        // their Java defaults (null or 0).
        this.initFromContext(activity);
    }

    public NearbyHuaweiApi(Context context, Api api, TOption options) {
        super(context, api, options, CLIENT_BUILDER, 60200300);
        this.initFromContext(context);
    }

    /**
     * The API key and package name lookups go through NearbyUtil checks that reject empty values,
     * so a project without a usable config can fail here at construction.
     */
    private void initFromContext(Context context) {
        this.apiLevel = NearbyUtil.getMinApiLevel(context);
        this.apiKey = NearbyUtil.getApiKey(context);
        this.region = NearbyUtil.getRegion(context);
        this.packageName = NearbyUtil.getPackageName(context);
        this.uid = NearbyUtil.getUid(context);
        this.versionName = NearbyUtil.getVersionName(context);
    }

    /**
     * Changes the request in place and returns that same object, so a call can be nested inside a
     * constructor argument. getAppID comes from HuaweiApi, not from the cached fields.
     */
    protected <T extends BaseRequest> T fillRequest(T request) {
        request.setApiKey(this.apiKey);
        request.setRegion(this.region);
        request.setUid(this.uid);
        request.setAppId(getAppID());
        request.setPackageName(this.packageName);
        request.setVersionName(this.versionName);
        return request;
    }

    @Override
    public int getApiLevel() {
        return apiLevel;
    }

}
