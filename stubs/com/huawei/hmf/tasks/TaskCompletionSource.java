// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hmf.tasks;

/**
 * The producer's side of a Task: the first setResult or setException completes it, and any later
 * one is ignored.
 */
public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
