// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hmf.tasks;

/**
 * Hears a task once it is complete, whether it succeeded or failed.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
