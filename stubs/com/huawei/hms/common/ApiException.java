// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/**
 * A failed API call; its message is the status message.
 */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
