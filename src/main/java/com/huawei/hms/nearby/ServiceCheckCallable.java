/*
 * Callable that runs the Nearby availability check immediately before its wrapped work, so the
 * check happens on whatever thread later calls it. NearbyTasks.callInBackgroundWithCheck creates
 * one for each background call and runs it on the shared executor.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import java.util.concurrent.Callable;

final class ServiceCheckCallable<TResult> implements Callable<TResult> {

    private final Context context;

    private final int minApkVersion;

    private final Callable<TResult> callable;

    private ServiceCheckCallable(Context context, int minApkVersion, Callable<TResult> callable) {
        this.context = context;
        this.minApkVersion = minApkVersion;
        this.callable = callable;
    }

    public static <TResult> Callable<TResult> create(Context context, int minApkVersion, Callable<TResult> callable) {
        return new ServiceCheckCallable<>(context, minApkVersion, callable);
    }

    @Override
    public TResult call() throws Exception {
        // If the check finds a problem it throws ApiException and the wrapped callable never runs.
        return NearbyTasks.checkAvailabilityAndCall(this.context, this.minApkVersion, this.callable);
    }
}
