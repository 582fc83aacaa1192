// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hmf.tasks;

/**
 * Hears the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
