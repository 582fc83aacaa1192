/*
 * Runs after a put message's timeout: it drops that message's registry record, then notifies the
 * PutOption callback via onTimeout().
 */
package com.huawei.hms.nearby;

final class PutMessageTimeoutTask implements Runnable {

    private final PutMessageTaskApiCall task;

    private PutMessageTimeoutTask(PutMessageTaskApiCall putTask) {
        this.task = putTask;
    }

    public static Runnable create(PutMessageTaskApiCall putTask) {
        return new PutMessageTimeoutTask(putTask);
    }

    @Override
    public void run() {
        task.registry.removeRecord(task.message);
        task.putOption.getCallback().onTimeout();
    }
}
