// Stand-in for the outside HMS SDK's task implementation, written for this project.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The one Task implementation. Completion happens once; the actions waiting for it are taken out
 * under the lock and run outside it, so a listener may add further listeners or complete other
 * tasks.
 */
final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();

    private boolean complete;

    private TResult result;

    private Exception exception;

    private List<Runnable> waiting = new ArrayList<>();

    /**
     * Returns false, and changes nothing, when the task is already complete.
     */
    boolean complete(TResult value, Exception failure) {
        List<Runnable> actions;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = failure;
            actions = waiting;
            waiting = null;
        }
        for (Runnable action : actions) {
            action.run();
        }
        return true;
    }

    private Task<TResult> whenComplete(Executor executor, Runnable action) {
        // Without an executor, the listener runs on whatever thread completes the task, or at once
        // on the calling thread if the task is already complete; the HMS library, like Google's
        // Tasks API, runs such listeners on the main thread instead.
        Runnable run = executor == null ? action : () -> executor.execute(action);
        synchronized (lock) {
            if (!complete) {
                waiting.add(run);
                return this;
            }
        }
        run.run();
        return this;
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
        return whenComplete(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(executor, () -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(null, listener);
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenComplete(executor, () -> listener.onComplete(this));
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
        Continuation<TResult, Task<TContinuationResult>> continuation) {
        TaskImpl<TContinuationResult> next = new TaskImpl<>();
        whenComplete(null, () -> {
            Task<TContinuationResult> task;
            try {
                task = continuation.then(this);
            } catch (Exception e) {
                next.complete(null, e);
                return;
            }
            if (task == null) {
                next.complete(null, new NullPointerException("Continuation returned null"));
                return;
            }
            task.addOnCompleteListener(done -> {
                if (done.isSuccessful()) {
                    next.complete(done.getResult(), null);
                } else {
                    next.complete(null, done.getException());
                }
            });
        });
        return next;
    }
}
