package com.huawei.hms.nearby.framework.internal;

import android.os.RemoteException;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * Raised when the nearby service cannot be reached. It travels through the service calls' throws
 * RemoteException, and NearbyTasks hands its ApiException to the app.
 */
public class NearbyException extends RemoteException {
    private final ApiException apiException;

    public NearbyException(Status status) {
        super(status.getStatusMessage());
        this.apiException = new ApiException(status);
    }

    public ApiException getApiException() {
        return apiException;
    }
}
