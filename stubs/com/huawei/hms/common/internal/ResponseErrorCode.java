// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common.internal;

import android.os.Parcelable;

/**
 * The head of the platform service's answer to an API call: its codes, a reason text and an
 * optional parcelable (an Intent or PendingIntent). The stand-in host sets the status code and the
 * error code to the same answer code.
 */
public class ResponseErrorCode {
    private final int statusCode;

    private final int errorCode;

    private final String errorReason;

    private final Parcelable parcelable;

    public ResponseErrorCode(int statusCode, int errorCode, String errorReason, Parcelable parcelable) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.errorReason = errorReason;
        this.parcelable = parcelable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }

    /**
     * True when the answer carries an Intent or PendingIntent the app can act on.
     */
    public boolean hasResolution() {
        return parcelable != null;
    }

    @Override
    public String toString() {
        return "ResponseErrorCode{statusCode=" + statusCode + ", errorCode=" + errorCode + ", errorReason="
            + errorReason + ", parcelable=" + parcelable + "}";
    }
}
