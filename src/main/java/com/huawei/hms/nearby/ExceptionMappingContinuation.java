/*
 * Stateless continuation that sends a finished task through NearbyTasks.mapTaskFailure, so callers
 * see successes unchanged and failures as ApiException.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;

final class ExceptionMappingContinuation<TResult> implements Continuation<TResult, Task<TResult>> {

    /**
     * One raw instance serves every result type, since the continuation keeps no state.
     */
    private static final ExceptionMappingContinuation INSTANCE = new ExceptionMappingContinuation();

    private ExceptionMappingContinuation() {
    }

    public static <TResult> Continuation<TResult, Task<TResult>> getInstance() {
        return INSTANCE;
    }

    @Override
    public Task<TResult> then(Task<TResult> task) throws Exception {
        return NearbyTasks.mapTaskFailure(task);
    }
}
