// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

import android.os.Parcelable;

import com.huawei.hmf.tasks.TaskCompletionSource;

/**
 * A named call to the platform service with its request body and, optionally, a parcelable sent
 * along. The service's answer comes back through doExecute, once or, for a subscription, many
 * times.
 */
public abstract class TaskApiCall<ClientT extends AnyClient, ResultT> {
    private final String uri;

    private final String requestJson;

    private Parcelable parcelable;

    public TaskApiCall(String uri, String requestJson) {
        this.uri = uri;
        this.requestJson = requestJson;
    }

    public String getUri() {
        return uri;
    }

    public String getRequestJson() {
        return requestJson;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }

    public void setParcelable(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

    /**
     * Hands one answer of the service to doExecute; the host's way in, as doExecute is protected.
     */
    public final void onAnswer(ClientT client, ResponseErrorCode errorCode, String body,
        TaskCompletionSource<ResultT> source) {
        doExecute(client, errorCode, body, source);
    }

    protected abstract void doExecute(ClientT client, ResponseErrorCode errorCode, String body,
        TaskCompletionSource<ResultT> source);
}
