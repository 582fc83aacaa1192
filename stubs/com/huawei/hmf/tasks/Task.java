// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

/**
 * The future outcome of an operation: a result or an exception. A listener added without an
 * executor runs on the thread that completes the task, or at once if the task is already complete;
 * with an executor it is handed to that executor.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /**
     * Throws IllegalStateException before completion, and a RuntimeException carrying the failure
     * when the task failed.
     */
    public abstract TResult getResult();

    /**
     * Null unless the task failed.
     */
    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    /**
     * Once this task completes, runs the continuation on the completing thread; the returned task
     * ends as the task the continuation returns. A continuation that throws, or returns null,
     * fails the returned task.
     */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWithTask(
        Continuation<TResult, Task<TContinuationResult>> continuation);
}
