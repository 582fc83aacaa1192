/*
 * Keeps one process-wide binding to the host's nearby service. requestHmsIntent asks the connector
 * for a resolution intent; IntentCallback checks that the intent resolves to an installed service
 * and binds it. The ServiceConnection callbacks then store the INearbyService binder and notify
 * the one registered listener, the NearbyServiceProxy built in the constructor. Every failure
 * path, whether no usable intent, a refused bind, a bind or intent timeout, a disconnect or a dead
 * binding, funnels into retryGetIntent. That method posts one retry at a doubling delay capped at
 * 16 seconds. Shared state is guarded by lock, and a successful connect resets the backoff and
 * clears every pending handler message.
 */
package com.huawei.hms.nearby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.nearby.common.INearbyService;

import java.util.List;
import java.util.NoSuchElementException;

public class NearbyServiceConnection {
    /**
     * True while a retry is posted but has not yet run; retryGetIntent returns early while it is
     * set, so at most one retry waits at a time.
     */
    boolean retrying;
    /**
     * Uptime in ms of the last posted retry, which postWithBackoff uses to tell a new run of
     * failures from a continuing one.
     */
    private long lastRetryTime;
    String apiName;
    NearbyApiClient nearbyConnector;
    /**
     * Non-null from the first requestHmsIntent on, which makes later requestHmsIntent calls return
     * early, and the retry path reuses this same listener. It goes back to null only when the
     * result is ok but brings no usable intent.
     */
    IntentCallback intentCallback;
    private final Object lock = new Object();
    private static volatile NearbyServiceConnection sInstance;
    private Context context;
    /**
     * The live service binder, null whenever no connection is up; bindTimeoutTask and
     * isHostAvailable read it to decide whether a connection exists.
     */
    private INearbyService nearbyService;
    private ServiceConnection serviceConnection;
    private Runnable intentTimeoutTask;
    /**
     * Holds a single listener; addConnectionNotify replaces any earlier one.
     */
    private ServiceConnectionNotify connectionNotify;
    private ServiceDeathRecipient deathRecipient;
    /**
     * Set only after the resolved intent matched an installed service; bindHmsService binds
     * exactly this intent.
     */
    private Intent hmsIntent;
    private NearbyServiceProxy engine;
    /**
     * Bound to the main looper, so every timeout and retry runnable executes on the main thread.
     */
    private Handler handler;
    /**
     * Current backoff delay; it doubles after each posted retry, up to MAX_RETRY_INTERVAL.
     */
    private long retryDelay = 2000; // Unit:ms
    private static final String TAG = "NearbyServiceConnection";
    private static final int MAX_RETRY_INTERVAL = 16 * 1000; // Unit:ms
    private static final int INIT_RETRY_INTERVAL = 2 * 1000; // Unit:ms
    /**
     * Time allowed between bindService and onServiceConnected before bindTimeoutTask unbinds and
     * retries.
     */
    private static final int BIND_TIMEOUT_INTERVAL = 10 * 1000; // Unit:ms

    private NearbyServiceConnection(Context context, String apiName) {
        // Each callback first cancels the bind timeout, then updates nearbyService under lock, and
        // notifies the listener only after leaving the lock.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName componentName) {
                NearbyLog.warn(TAG, "service on binding died: " + componentName);
                // A dead binding is handled like a disconnect: the binder is cleared, a retry is
                // started, and then the listener is told.
                handler.removeCallbacks(bindTimeoutTask);
                synchronized (lock) {
                    nearbyService = null;
                    onBindFailed();
                }
                connectionNotify.onDisconnected();
            }

            @Override
            public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {
                NearbyLog.info(TAG, "Service connected.");
                // remove timeout runnable.
                handler.removeCallbacks(bindTimeoutTask);

                synchronized (lock) {
                    if (iBinder != null) {
                        try {
                            // The death link is registered before the binder is published, so a
                            // binder that cannot be linked is never used; the RemoteException path
                            // treats it as a failed bind.
                            iBinder.linkToDeath(deathRecipient, 0);
                            nearbyService = INearbyService.Stub.asInterface(iBinder);
                            // Besides resetting the backoff, this removes every pending handler
                            // message, including a queued retry or intent timeout.
                            resetRetryStatus(); // reset retry status
                        } catch (RemoteException e) {
                            nearbyService = null;
                            onBindFailed();
                            NearbyLog.error(TAG, "register linkToDeath function fail.");
                        }
                    } else {
                        onBindFailed();
                        NearbyLog.info(TAG, "Service connected, but get null binder: " + componentName);
                    }
                }

                // Null after a failed link or a null binder, so the listener is notified only of a
                // usable service.
                if (nearbyService != null) {
                    connectionNotify.onConnected(nearbyService);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                NearbyLog.info(TAG, "service disconnected: " + componentName);
                // remove timeout runnable.
                handler.removeCallbacks(bindTimeoutTask);
                synchronized (lock) {
                    nearbyService = null;
                    onBindFailed();
                }
                connectionNotify.onDisconnected();
            }
        };

        // Created once and reused, so handler.removeCallbacks can cancel it by identity.
        intentTimeoutTask = IntentTimeoutRunnable.create(this);

        // The application context is kept so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();

        this.nearbyConnector = NearbyClientFactory.createClient(context);

        this.deathRecipient = new ServiceDeathRecipient();

        this.hmsIntent = null;

        this.handler = new Handler(Looper.getMainLooper());

        // save the api name.
        this.apiName = apiName;
        // create engine proxy instance.
        this.engine = new NearbyServiceProxy(this.context, this.nearbyConnector.getAppAuthInfo());
        // get connection notify when Hms Nearby service connected.
        addConnectionNotify(engine);
    }

    // The intent timeout task: the answer did not come in time, so retry.
    static void onIntentTimeout(NearbyServiceConnection connection) {
        NearbyLog.info(TAG, "get StubService timeout, retry get.");
        connection.retryGetIntent();
    }

    /**
     * Double-checked lazy creation. Only the first caller's context and apiName are used; later
     * arguments are ignored.
     */
    public static NearbyServiceConnection getInstance(Context context, String apiName) {
        if (sInstance == null) {
            synchronized (NearbyServiceConnection.class) {
                if (sInstance == null) {
                    sInstance = new NearbyServiceConnection(context, apiName);
                }
            }
        }
        return sInstance;
    }

    private void bindHmsService() {
        NearbyLog.info(TAG, "try to bind hms kit service");
        synchronized (lock) {
            try {
                // BIND_AUTO_CREATE starts the service if it is not running. A false return starts
                // a retry, and the bind timeout below is posted in both cases.
                boolean isBindSuccess = context.bindService(hmsIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (!isBindSuccess) {
                    NearbyLog.info(TAG, "unable to bind kit service.");
                    // try again, after some internal.
                    onBindFailed();
                }
                // retry if no connection arrives within the timeout.
                handler.postDelayed(bindTimeoutTask, BIND_TIMEOUT_INTERVAL);
            } catch (SecurityException e) {
                // A SecurityException from bindService posts no bind timeout and goes straight to
                // a retry.
                NearbyLog.info(TAG, "bindHmsNearbyService SecurityException");
                onBindFailed();
            }
        }
    }

    public interface ServiceConnectionNotify {
        void onConnected(INearbyService nearbyService);

        void onDisconnected();
    }

    private void addConnectionNotify(ServiceConnectionNotify serviceConnectionNotify) {
        if (serviceConnectionNotify == null) {
            NearbyLog.warn(TAG, "add null ServiceConnectionNotify");
            return;
        }
        connectionNotify = serviceConnectionNotify;
        // If a service is already connected, a newly registered listener is told at once.
        if (nearbyService != null) {
            connectionNotify.onConnected(nearbyService);
        }
    }

    /**
     * Example of the delays: 2000, 4000, 8000, 16000, then 16000 again. If more than twice 16000 ms
     * have passed since the last retry, longer than a retry with its timeouts takes, the delay
     * first drops back to 2000. After a reset, lastRetryTime is 0, so the gap since boot normally
     * forces that drop.
     */
    private void postWithBackoff(Runnable runnable) {
        long now = SystemClock.uptimeMillis();
        long lastRetryInternal = now - lastRetryTime;
        if (lastRetryInternal > 2 * MAX_RETRY_INTERVAL) {
            retryDelay = INIT_RETRY_INTERVAL;
        }
        lastRetryTime = now;
        handler.postDelayed(runnable, retryDelay);
        NearbyLog.info(TAG, "retryAction delay " + retryDelay);
        // The doubling happens after posting, so the delay logged is the one just used. For
        // example, 4000 becomes 8000 for the next retry.
        retryDelay = Math.min(retryDelay * 2, MAX_RETRY_INTERVAL);
    }

    private boolean isStubServiceExist(Intent intent) {
        String content;
        if (intent == null) {
            content = "Intent from hms is null.";
        } else {
            PackageManager pm = context.getPackageManager();
            // With flag 0, any resolved entry that carries a serviceInfo is enough to treat the
            // intent as bindable.
            List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.serviceInfo != null) {
                    NearbyLog.info(TAG, "hms stub service is exist, can bind it.");
                    return true;
                }
            }
            content = "hms stub service is not exist, retry again after some delay";
        }
        NearbyLog.info(TAG, content);
        return false;
    }

    private class IntentCallback implements OnSuccessListener<ResolutionResult>, OnFailureListener {
        @Override
        public void onSuccess(ResolutionResult resolutionResult) {
            handler.removeCallbacks(intentTimeoutTask); // remove timeout runnable.
            synchronized (lock) {
                // Binding needs both a non-null intent and a resolvable service; otherwise the
                // result's ok flag decides between retrying and stopping.
                if (resolutionResult.getIntent() != null && isStubServiceExist(resolutionResult.getIntent())) {
                    NearbyLog.info(TAG, "get intent success.");
                    hmsIntent = resolutionResult.getIntent();
                    // The reset runs before bindHmsService, because it clears all handler messages
                    // and would otherwise remove the bind timeout posted there.
                    resetRetryStatus(); // reset retry status
                    bindHmsService();
                } else {
                    NearbyLog.info(TAG, "get intent not right.");
                    // A result that is not ok is retried. An ok result without a usable intent
                    // stops retrying and clears intentCallback, so a later requestHmsIntent can
                    // start over.
                    if (!resolutionResult.isResultOk()) {
                        retryGetIntent(); // retry
                    } else {
                        intentCallback = null;
                        NearbyLog.info(TAG,
                                "Need Update kit, not need to retry. retry=" + retrying);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            NearbyLog.info(TAG, "get intent fail.");
            // The timeout is cancelled first so that this failure and the timeout do not both try
            // to retry; retryGetIntent's guard also catches a second attempt.
            handler.removeCallbacks(intentTimeoutTask); // remove timeout runnable.
            synchronized (lock) {
                hmsIntent = null;
                retryGetIntent(); // retry.
            }
        }
    }

    private class ServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            NearbyLog.info(TAG, "the HmsNearbyService has died!");
            synchronized (lock) {
                // Only unlinks and clears the binder; starting a retry and notifying the listener
                // are left to the ServiceConnection callbacks.
                if (nearbyService != null) {
                    NearbyLog.info(TAG, "the HmsNearbyService has died, unlinkToDeath");
                    try {
                        nearbyService.asBinder().unlinkToDeath(deathRecipient, 0);
                    } catch (NoSuchElementException ex) {
                        NearbyLog.error(TAG, "NoSuchElementException when NearbyServiceConnection binderDied unlinkToDeath.");
                    }
                    nearbyService = null;
                }
            }
        }
    }

    private void resetRetryStatus() {
        retrying = false;
        retryDelay = INIT_RETRY_INTERVAL;
        lastRetryTime = 0;
        handler.removeCallbacksAndMessages(null);
        NearbyLog.info(TAG, "resetRetryStatus remove all msg.");
    }

    final void requestHmsIntent() {
        synchronized (lock) {
            // Prevents overlapping requests: while a listener exists, another call does nothing.
            if (intentCallback != null) {
                NearbyLog.info(TAG, "already try to get intent, just return.");
                return;
            }
            NearbyLog.info(TAG, "try to get nearby intent.");
            intentCallback = new IntentCallback();
            nearbyConnector.requestAuthInfo(apiName).addOnSuccessListener(intentCallback).addOnFailureListener(intentCallback);
            // If no answer comes within 2 seconds, onIntentTimeout starts a retry.
            handler.postDelayed(intentTimeoutTask, 2 * 1000);
        }
    }

    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            NearbyLog.info(TAG, "bindService timeout, retry bindService.");
            // A service that connected in the meantime needs no retry.
            if (nearbyService != null) {
                return;
            }
            // The pending bind is dropped before retrying, so the next attempt starts from an
            // unbound state.
            context.unbindService(serviceConnection); // unbind service.
            onBindFailed();
        }
    };

    private void onBindFailed() {
        retryGetIntent();
    }

    final void retryGetIntent() {
        // Failures reported while a retry is pending are ignored, so several failure paths firing
        // together post only one retry.
        if (retrying) {
            NearbyLog.info(TAG, "already retrying get hms intent.");
            return;
        }
        retrying = true;
        postWithBackoff(RetryIntentRunnable.create(this));
    }

    // The retry posted by retryGetIntent. A retry that gets no answer times out like the first
    // request; an answer removes that timeout and waits for the lock, so it finds retrying cleared.
    static void retryRequestIntent(NearbyServiceConnection connection) {
        NearbyLog.info(TAG, "retry get hms intent.");
        synchronized (connection.lock) {
            // The intent timeout here is a fixed 2 seconds; the backoff only decides when this
            // retry starts.
            connection.handler.postDelayed(connection.intentTimeoutTask, 2 * 1000);
            connection.nearbyConnector.requestAuthInfo(connection.apiName)
                .addOnSuccessListener(connection.intentCallback).addOnFailureListener(connection.intentCallback);
            connection.retrying = false;
        }
    }

    /**
     * Returns the proxy created in the constructor, not the raw binder, so callers keep the same
     * object across reconnects.
     */
    public synchronized INearbyService getEngine() {
        return engine;
    }

    /**
     * True while a service of the host is bound. Before the first bind, or after the binding was
     * lost, the host package installed on the device answers. False while no connection exists.
     */
    public static boolean isHostAvailable() {
        NearbyServiceConnection connection = sInstance;
        if (connection == null) {
            return false;
        }
        synchronized (connection.lock) {
            if (connection.nearbyService != null) {
                return true;
            }
        }
        // When no binder is held, the answer comes from an AvailableAdapter built with 40002300,
        // and only a return of 0 counts as available.
        return new AvailableAdapter(40002300).isHuaweiMobileServicesAvailable(connection.context) == 0;
    }

    public void reconnect() {
        // Posted to the main handler, so the request runs on the main thread; requestHmsIntent
        // skips it if a listener is still set.
        handler.post(RequestIntentRunnable.create(this));
    }
}
