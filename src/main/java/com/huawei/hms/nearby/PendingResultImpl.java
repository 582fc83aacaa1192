package com.huawei.hms.nearby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.ResultCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts a TaskCall to PendingResult: the result is either awaited on a worker thread or handed to
 * a callback through a Handler. Every await or setResultCallback calls call() again and listens on
 * the task it returns.
 */
public class PendingResultImpl<T extends Result> extends PendingResult<T> {
    private static final String TAG = "PendingResultImpl";

    /**
     * Set to true when a timed await or a timed result callback runs out of time.
     */
    AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Released when TaskCall.call().addOnCompleteListener() gets the result.
     */
    CountDownLatch latch = new CountDownLatch(1);

    /**
     * Holds at most 100 queued listener runs; once 8 threads are busy and the queue is full,
     * DiscardOldestPolicy drops the oldest queued run, and its callback never fires.
     */
    private BlockingQueue workQueue = new LinkedBlockingQueue(100);

    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
        2,
        8, // corePoolSize, maxPoolSize
        30L,
        TimeUnit.SECONDS, // timeout
        workQueue,
        Executors.defaultThreadFactory(),
        new ThreadPoolExecutor.DiscardOldestPolicy());

    // The msg what used to excute ResultCallback in handleMessage
    private static final int EXECUTE_CALLBACK_MSG = 1;

    /**
     * handleSuccess removes pending messages by this value when the result wins the race.
     */
    private static final int TASK_CALL_TIMEOUT_MSG = 3;

    private TaskCall<T> taskCall;

    /**
     * Shared by every await and callback path. It stays null until a completion stores it, so a
     * timed-out await returns null.
     */
    T result = null;

    PendingResultImpl(TaskCall<T> call) {
        this.taskCall = call;
        // Idle threads end after the 30 s keep-alive, so a finished instance holds none.
        executor.allowCoreThreadTimeOut(true);
    }

    private T awaitAnyThread() {
        NearbyLog.info(TAG, "awaitOnAnyThread");
        checkTaskCall();
        addCompleteListener();

        try {
            // The latch counts from 1, so once released, later awaits on this instance return at
            // once with whatever result holds.
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt is kept for the caller; the current result, possibly null, is returned.
            NearbyLog.error(TAG, "await in anythread InterruptedException");
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private T awaitAnyThreadTimeout(long time, TimeUnit timeUnit) {
        NearbyLog.info(TAG, "awaitOnAnyThread timeout: " + time + "unit: " + timeUnit.toString());
        checkTaskCall();
        addCompleteListener();

        try {
            // Setting cancelled makes onTaskComplete skip any late result. The flag never resets, so
            // every later await on this instance also loses its result.
            if (!latch.await(time, timeUnit)) {
                cancelled.set(true);
            }
        } catch (InterruptedException e) {
            NearbyLog.error(TAG, "await in anythread InterruptedException");
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * Completion of the await listener: keeps the result unless the await already timed out, then releases the latch.
     */
    static void onTaskComplete(PendingResultImpl pendingResult, Task task) {
        // A null or failed task or an earlier timeout leaves result unchanged, but the latch is
        // still released.
        if (task != null && task.isSuccessful() && !pendingResult.cancelled.get()) {
            pendingResult.result = (Result) task.getResult();
        }
        pendingResult.latch.countDown();
    }

    /**
     * Completion of the callback listener: stores the result and posts it to the handler.
     */
    static void handleComplete(PendingResultImpl pendingResult, PendingResultImpl.ResultHandler resultHandler, ResultCallback resultCallback,
        Task task) {
        // Unlike the await path, this stores the result even after a timeout. A failed task
        // delivers the result as it stands.
        if (task != null && task.isSuccessful()) {
            pendingResult.result = (Result) task.getResult();
        }
        resultHandler.sendResult(resultCallback, pendingResult.result);
    }

    /**
     * Success of the timed callback listener: drops the pending timeout and posts the result to the handler.
     */
    static void handleSuccess(PendingResultImpl pendingResult, PendingResultImpl.ResultHandler resultHandler, ResultCallback resultCallback,
        Result result) {
        // Decided on the handler's thread, where the timeout runs: the result is delivered only
        // while the timeout is pending, and then the timeout no longer calls onResult(null).
        resultHandler.post(() -> {
            if (resultHandler.hasMessages(TASK_CALL_TIMEOUT_MSG)) {
                resultHandler.removeMessages(TASK_CALL_TIMEOUT_MSG);
                pendingResult.result = result;
                resultHandler.sendResult(resultCallback, result);
            }
        });
    }

    private void checkTaskCall() {
        if (taskCall == null) {
            NearbyLog.error(TAG, "messages client or TaskCall is null");
            throw new IllegalArgumentException("TaskCall must not be null.");
        }
    }

    private void addCompleteListener() {
        taskCall.call().addOnCompleteListener(TaskCompleteListener.create(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T await() {
        NearbyLog.info(TAG, "await");
        // Only the main looper is rejected; a thread with some other looper may still block here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            NearbyLog.error(TAG, "await in main thread");
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return awaitAnyThread();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T await(long time, TimeUnit timeUnit) {
        NearbyLog.info(TAG, "await timeout: " + time + "unit: " + timeUnit.toString());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            NearbyLog.error(TAG, "await in main thread");
            throw new IllegalStateException("await must not be called on the UI thread");
        }
        return awaitAnyThreadTimeout(time, timeUnit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // Always throws; isCanceled only reports timeouts.
        throw new UnsupportedOperationException("cancel is not implemented.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCanceled() {
        return cancelled.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResultCallback(Looper looper, ResultCallback<T> resultCallback) {
        NearbyLog.info(TAG, "setResultCallback");
        // On a thread without a looper this is still null.
        if (looper == null) {
            looper = Looper.myLooper();
        }
        final ResultHandler resultHandler = new ResultHandler(looper);
        checkTaskCall();
        // The listener runs on the executor; the delivery is then posted so the callback runs on
        // the looper's thread.
        taskCall.call().addOnCompleteListener(executor, ApiCompleteListener.create(this, resultHandler, resultCallback));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResultCallback(ResultCallback<T> resultCallback) {
        setResultCallback(Looper.getMainLooper(), resultCallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResultCallback(ResultCallback<T> resultCallback, long time, TimeUnit timeUnit) {
        NearbyLog.info(TAG, "setResultCallback");
        // The timed variant always delivers on the main looper.
        final ResultHandler resultHandler = new ResultHandler(Looper.getMainLooper());
        checkTaskCall();
        // The timeout carries result as it stands now, usually null, but the handler passes null
        // anyway. For example, 5 SECONDS gives a 5000 ms delay.
        resultHandler.sendMessageDelayed(Message.obtain(resultHandler, TASK_CALL_TIMEOUT_MSG, new Pair<ResultCallback<T>, Result>(resultCallback, result)), timeUnit.toMillis(time));
        taskCall.call().addOnSuccessListener(executor, ApiSuccessListener.create(this, resultHandler, resultCallback));
    }

    public interface TaskCall<T extends Result> {
        Task<T> call();
    }

    final class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        /**
         * Implementation callback on any thread making call.
         * It will use handler to notify ResultCallBack that results are ready.
         */
        void sendResult(ResultCallback<T> resultCallback, T results) {
            sendMessage(obtainMessage(EXECUTE_CALLBACK_MSG, new Pair<ResultCallback<T>, T>(resultCallback, results)));
        }

        /**
         * Deliver a message result to client callback.
         * It will run in handler thread after sendResult call via sendMessage.
         */
        void deliverResult(ResultCallback<T> resultCallback, T results) {
            resultCallback.onResult(results);
        }

        /**
         * It will run when {@link Handler#sendMessage} call in complete listenter, callback
         * of {@link PendingResultImpl#setResultCallback} will execute on the handler looper thread.
         *
         * @param message contains ResultCallback and result data
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case EXECUTE_CALLBACK_MSG:
                    if (message.obj instanceof Pair) {
                        Pair<ResultCallback<T>, T> reply = (Pair<ResultCallback<T>, T>) message.obj;
                        deliverResult(reply.first, reply.second);
                    } else {
                        NearbyLog.error(TAG, "EXECUTE_CALLBACK_MSG message has wrong msg.obj instance");
                    }
                    break;
                case TASK_CALL_TIMEOUT_MSG:
                    if (message.obj instanceof Pair) {
                        Pair<ResultCallback<T>, Result> reply = (Pair<ResultCallback<T>, Result>) message.obj;
                        // The callback sees null before cancelled is set.
                        reply.first.onResult(null);
                        cancelled.set(true);
                    } else {
                        NearbyLog.error(TAG, "TASK_CALL_TIMEOUT_MSG message has wrong msg.obj instance");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
