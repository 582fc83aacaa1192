/*
 * Process-wide executor that runs Runnables on the main thread after a delay. Each Runnable is
 * wrapped in a Message whose what is messageWhat and whose obj is the Runnable. removeCallbacks
 * cancels by that same what and the same Runnable instance.
 */
package com.huawei.hms.nearby;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

public class MainThreadExecutor {
    private MainThreadHandler handler = new MainThreadHandler(this);

    private static volatile MainThreadExecutor instance;

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    private MainThreadExecutor() {
    }

    public void removeCallbacks(Runnable action) {
        // With a null object, removeMessages would drop every pending message with this what,
        // cancelling all posted actions.
        if (action == null) {
            return;
        }
        handler.removeMessages(messageWhat, action);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        Message message = handler.obtainMessage(messageWhat);
        message.obj = action;
        // Scheduled against uptime, which does not count deep sleep: a delay of 200 posted at
        // uptime 50000 runs at 50200.
        handler.sendMessageAtTime(message, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * Shared what code of every message this class posts and the only one the handler runs.
     */
    private static int messageWhat;

    private static class MainThreadHandler
        extends Handler {
        private WeakReference<MainThreadExecutor> owner;

        MainThreadHandler(MainThreadExecutor owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<MainThreadExecutor>(owner);
        }

        @Override public void handleMessage(Message message) {
            MainThreadExecutor executor = owner.get();
            // The owner is held weakly; once it is gone, queued actions are dropped rather than
            // run.
            if (executor == null) {
                return;
            }

            if (message.what == MainThreadExecutor.messageWhat && message.obj instanceof Runnable) {
                ((Runnable) message.obj).run();
            }
        }
    }
}
