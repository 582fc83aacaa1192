// Stand-in for the outside HMS SDK class of this name, written for this project.
package com.huawei.hms.support.api.client;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A result still to come: waited for with await, or handed to a ResultCallback.
 */
public abstract class PendingResult<R extends Result> {
    public abstract R await();

    public abstract R await(long time, TimeUnit unit);

    public abstract void cancel();

    public abstract boolean isCanceled();

    /**
     * The callback runs on the given looper's thread.
     */
    public abstract void setResultCallback(Looper looper, ResultCallback<R> callback);

    public abstract void setResultCallback(ResultCallback<R> callback);

    public abstract void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);
}
