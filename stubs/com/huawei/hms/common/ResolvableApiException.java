// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common;

import android.os.Parcelable;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.support.api.client.Status;

/**
 * A failed API call that the user can resolve: it carries the answer's Intent or PendingIntent.
 */
public class ResolvableApiException extends ApiException {
    private final Parcelable resolution;

    public ResolvableApiException(ResponseErrorCode errorCode) {
        super(new Status(errorCode.getErrorCode(), errorCode.getErrorReason()));
        this.resolution = errorCode.getParcelable();
    }

    public Parcelable getResolution() {
        return resolution;
    }
}
