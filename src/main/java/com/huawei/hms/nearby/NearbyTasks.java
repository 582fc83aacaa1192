/*
 * Helpers for building completed or failed Tasks and for running work in the background with a
 * service check first. callInBackgroundWithCheck wraps the callable in ServiceCheckCallable, which
 * calls checkAvailabilityAndCall on the executor thread. ExceptionMappingContinuation then passes
 * the outcome to mapTaskFailure, so the returned Task fails only with an ApiException.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.AvailabilityChecker;
import com.huawei.hms.nearby.framework.internal.NearbyException;
import com.huawei.hms.support.api.client.Status;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NearbyTasks {

    /**
     * One shared thread, so background calls from every client run one at a time, in the order
     * they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Task<Void> completedVoidTask() {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        taskCompletionSource.setResult(null);
        return taskCompletionSource.getTask();
    }

    public static <TResult> Task<TResult> failedTask(int statusCode) {
        // The message text comes from StatusCode for that code.
        return NearbyTasks.<TResult>failedTaskWithMessage(statusCode, StatusCode.getStatusCode(statusCode));
    }

    public static <TResult> Task<TResult> failedTaskWithMessage(int statusCode, String message) {
        final TaskCompletionSource<TResult> taskCompletionSource = new TaskCompletionSource<>();
        taskCompletionSource.setException(new ApiException(new Status(statusCode, message)));
        return taskCompletionSource.getTask();
    }

    public static <TResult> Task<TResult> callInBackgroundWithCheck(Context context, int minApkVersion, Callable<TResult> callable) {
        // The availability check runs on the executor thread when the task runs, not when this
        // method is called.
        return Tasks.callInBackground(executor, ServiceCheckCallable.create(context, minApkVersion, callable)).continueWithTask(ExceptionMappingContinuation.getInstance());
    }

    // Failures that are not already ApiExceptions are converted into one.
    static <TResult> Task<TResult> mapTaskFailure(Task<TResult> task) throws Exception {
        // Successful tasks and tasks that already failed with an ApiException are returned
        // unchanged.
        if (task.isSuccessful() || task.getException() instanceof ApiException) {
            return task;
        }
        return toTaskFailure(task.getException());
    }

    private static <TResult> Task<TResult> toTaskFailure(Exception e) {
        // A NearbyException is unwrapped to the ApiException it carries. Any other exception
        // becomes status 8 with that exception's message, which may be null.
        if (e instanceof NearbyException) {
            return Tasks.fromException(((NearbyException) e).getApiException());
        }
        return Tasks.fromException(new ApiException(new Status(8, e.getMessage())));
    }

    // A disabled Bluetooth adapter is reported instead of the checker's own error code.
    static <TResult> TResult checkAvailabilityAndCall(Context context, int minApkVersion, Callable<TResult> callable) throws Exception {
        // The callable runs only when the checker returns 0. Bluetooth state is consulted only
        // after a non-zero code, and anything the callable throws propagates unchanged for
        // mapTaskFailure to convert.
        final int errorCode = AvailabilityChecker.checkAvailability(context, minApkVersion);
        if (errorCode != 0) {
            if (!NearbyUtil.isBluetoothEnabled()) {
                throw new ApiException(new Status(8054, StatusCode.getStatusCode(8054)));
            }
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        return callable.call();
    }
}
