// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.support.api.client;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
