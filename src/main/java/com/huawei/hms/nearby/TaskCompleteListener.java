/*
 * Completion listener that passes each finished task, together with the PendingResultImpl captured
 * when the listener was created, to the static PendingResultImpl.onTaskComplete.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

final class TaskCompleteListener implements OnCompleteListener {
    private final PendingResultImpl owner;

    private TaskCompleteListener(PendingResultImpl pendingResultImpl) {
        this.owner = pendingResultImpl;
    }

    public static OnCompleteListener create(PendingResultImpl pendingResultImpl) {
        return new TaskCompleteListener(pendingResultImpl);
    }

    @Override
    public void onComplete(Task task) {
        PendingResultImpl.onTaskComplete(this.owner, task);
    }
}
