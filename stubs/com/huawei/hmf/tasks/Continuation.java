// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hmf.tasks;

/**
 * Turns a completed task into the value of the next step.
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
