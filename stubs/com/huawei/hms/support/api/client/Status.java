// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.support.api.client;

/**
 * A status code with an optional message; code 0 is success. A Status is its own Result.
 */
public class Status implements Result {
    private final int statusCode;

    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
