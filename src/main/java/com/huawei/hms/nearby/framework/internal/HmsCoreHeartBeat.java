package com.huawei.hms.nearby.framework.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.nearby.NearbyInstallClient;
import com.huawei.hms.nearby.NearbyLog;
import com.huawei.hms.support.common.ActivityMgr;

/**
 * Keeps telling HMS Core that the app uses the Nearby kit. Started by the first successful call;
 * while running it sends a heartbeat request on the main looper every HEART_BEAT_INTERVAL. A
 * heartbeat that fails stops it, and the next successful call starts it again.
 */
public class HmsCoreHeartBeat {
    private static final String TAG = "HmsCoreHeartBeat";

    private static final long HEART_BEAT_INTERVAL = 60 * 1000; // Unit:ms

    private static volatile HmsCoreHeartBeat instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable beatTask = new Runnable() {
        @Override
        public void run() {
            beat();
        }
    };

    private volatile boolean running;

    private NearbyInstallClient installClient;

    private HmsCoreHeartBeat() {
    }

    public static HmsCoreHeartBeat getInstance() {
        if (instance == null) {
            synchronized (HmsCoreHeartBeat.class) {
                if (instance == null) {
                    instance = new HmsCoreHeartBeat();
                }
            }
        }
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Needs a current activity for the application context; without one it does not start.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        Activity activity = ActivityMgr.INST.getCurrentActivity();
        if (activity == null) {
            NearbyLog.warn(TAG, "no current activity, heartbeat not started.");
            return;
        }
        installClient = new NearbyInstallClient(activity.getApplicationContext());
        running = true;
        handler.post(beatTask);
    }

    private synchronized void beat() {
        if (!running) {
            return;
        }
        handler.postDelayed(beatTask, HEART_BEAT_INTERVAL);
        installClient.writeInstallRequest()
            .addOnSuccessListener(code -> {
                if (code != 0) {
                    stop("heartbeat answered " + code);
                }
            })
            .addOnFailureListener(e -> stop("heartbeat failed, " + e.getMessage()));
    }

    private synchronized void stop(String reason) {
        NearbyLog.warn(TAG, reason + ", stop heartbeat.");
        running = false;
        handler.removeCallbacks(beatTask);
    }
}
