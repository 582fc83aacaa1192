// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.Api;
import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.host.ApiHost;
import com.huawei.hms.support.common.ActivityMgr;

/**
 * Base of a kit's API entry: builds the kit's client on first use and sends its calls to the
 * platform service, whose answers complete the task doWrite returns.
 */
public class HuaweiApi<TOption extends Api.ApiOptions> {
    private final Context context;

    private final AbstractClientBuilder<?, ?> clientBuilder;

    private final int kitSdkVersion;

    private AnyClient client;

    /**
     * The activity also becomes the current one ActivityMgr reports.
     */
    public HuaweiApi(Activity activity, Api<TOption> api, TOption option, AbstractClientBuilder<?, ?> clientBuilder,
        int kitSdkVersion) {
        this((Context) activity, api, option, clientBuilder, kitSdkVersion);
    }

    public HuaweiApi(Context context, Api<TOption> api, TOption option, AbstractClientBuilder<?, ?> clientBuilder,
        int kitSdkVersion) {
        this.context = context;
        this.clientBuilder = clientBuilder;
        this.kitSdkVersion = kitSdkVersion;
        ActivityMgr.INST.register(context);
    }

    /**
     * The app id of the app's agconnect-services.json, or the package name when it has none.
     */
    public String getAppID() {
        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        return TextUtils.isEmpty(appId) ? context.getPackageName() : appId;
    }

    public int getKitSdkVersion() {
        return kitSdkVersion;
    }

    /**
     * The API level the kit asks of the platform service; 1, the first, unless a kit overrides it.
     */
    public int getApiLevel() {
        return 1;
    }

    private synchronized AnyClient getClient() {
        if (client == null) {
            client = clientBuilder.buildClient(context,
                new ClientSettings(), null, null);
        }
        return client;
    }

    /**
     * Sends the call to the platform service. The stand-in host answers on its own thread, and may
     * keep the call to answer it again later.
     */
    @SuppressWarnings("unchecked")
    public <TResult, TClient extends AnyClient> Task<TResult> doWrite(TaskApiCall<TClient, TResult> call) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        ApiHost.write(context, (TClient) getClient(), call, source);
        return source.getTask();
    }
}
