/*
 * Implements the discovery engine by forwarding each call to the nearby service binder inside a
 * background task, then telling a ConnectionStateManager about each successful call. Caller
 * callbacks are wrapped with the shared callback handler so that service events arrive on the main
 * thread. Methods returning Task fail with an ApiException carrying the service's code when that
 * code is nonzero, and state manager updates happen only after a zero status and only if a state
 * manager exists. The void methods also run in the background, but their tasks are discarded and a
 * RemoteException is only logged.
 */
package com.huawei.hms.nearby.discovery.internal;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.ConnectCallbackWrapper;
import com.huawei.hms.nearby.ConnectionStateManager;
import com.huawei.hms.nearby.DataCallbackWrapper;
import com.huawei.hms.nearby.NearbyLog;
import com.huawei.hms.nearby.NearbyServiceBinder;
import com.huawei.hms.nearby.NearbyTasks;
import com.huawei.hms.nearby.ScanEndpointCallbackWrapper;
import com.huawei.hms.nearby.StatusCode;
import com.huawei.hms.nearby.common.internal.ArgumentChecks;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.DiscoveryEngine;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.support.api.client.Status;

/**
 * DiscoveryEngineImpl
 */
public class DiscoveryEngineImpl extends DiscoveryEngine {
    NearbyServiceBinder service;
    /**
     * May be null, which is why each operation checks it. It is told about each successful
     * operation, with the endpoint or service id it concerns.
     */
    ConnectionStateManager stateManager;
    /**
     * Passed to every ConnectCallbackWrapper this engine creates. Only requestConnect and
     * requestConnectEx wait on it; startBroadcasting passes it but never waits.
     */
    final Object lock = new Object();
    private Context context;
    /**
     * The process-wide handler, so all engines share one main-thread delivery path and one
     * internal listener.
     */
    private DiscoveryEngineCallbackHandler engineHandler;
    /**
     * service.getStateManager() may return null. Every method checks the stateManager field before using it.
     */
    public DiscoveryEngineImpl(Context context) {
        this.context = context;
        this.service = new NearbyServiceBinder(context, "nearby.getNearbyService");
        this.engineHandler = DiscoveryEngineCallbackHandler.getInstance();
        this.stateManager = this.service.getStateManager();
    }

    @Override
    public Task<Void> acceptConnect(String endpointId, DataCallback callback) {
        ArgumentChecks.checkNotNull(endpointId);
        ArgumentChecks.checkNotNull(callback);
        NearbyLog.info("DiscoveryEngine", "call acceptConnect");
        // The same wrapper instance goes to the service and then to the state manager, so the
        // callback stored there is the one the service invokes.
        final DataCallbackWrapper dataCallbackWrapper = new DataCallbackWrapper(engineHandler, callback);
        // A nonzero status from the service becomes an ApiException holding that code and its
        // description. The state manager is updated only when the status is 0.
        return NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            int statusCode = service.acceptConnect2(endpointId, dataCallbackWrapper);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.stateManager != null) {
                this.stateManager.putTransferCallback(endpointId, dataCallbackWrapper);
            }
            return null;
        });
    }

    @Override
    public void disconnect(String endpointId) {
        ArgumentChecks.checkNotNull(endpointId);
        NearbyLog.info("DiscoveryEngine", "call disconnect");
        // The returned task is ignored, so disconnect returns at once and the caller gets no
        // completion signal. Callbacks are removed only if disconnect2 did not throw.
        NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            try {
                service.disconnect2(endpointId);
                if (this.stateManager != null) {
                    this.stateManager.removeEndpointCallbacks(endpointId);
                }
            } catch (RemoteException e) {
                NearbyLog.error("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }

    @Override
    public void disconnectAll() {
        NearbyLog.info("DiscoveryEngine", "call disconnectAll");
        NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            try {
                service.disconnectAll2();
                if (this.stateManager != null) {
                    // The whole state is reset only after disconnectAll2 returns without throwing;
                    // on a RemoteException the state manager is left as it was.
                    this.stateManager.resetState();
                }
            } catch (RemoteException e) {
                NearbyLog.error("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }

    @Override
    public Task<Void> rejectConnect(String endpointId) {
        ArgumentChecks.checkNotNull(endpointId);
        NearbyLog.info("DiscoveryEngine", "call rejectConnect");
        return NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            int statusCode = service.rejectConnect2(endpointId);
            // Unlike acceptConnect, a successful reject leaves the state manager untouched; only
            // the status code decides the task's outcome.
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            return null;
        });
    }

    @Override
    public Task<Void> requestConnect(String name, final String endpointId, ConnectCallback callback) {
        ArgumentChecks.checkNotNull(name);
        ArgumentChecks.checkNotNull(endpointId);
        ArgumentChecks.checkNotNull(callback);
        NearbyLog.info("DiscoveryEngine", "call requestConnect");
        // The wrapper receives the engine's lock so that it can wake the task thread that waits on
        // that lock below.
        final ConnectCallbackWrapper connectCallbackWrapper = new ConnectCallbackWrapper(engineHandler,
                callback, lock);
        return NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            int statusCode = service.requestConnect2(name, endpointId, connectCallbackWrapper);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            // The callback is registered before the wait, so the state manager keeps this wrapper
            // even if the request later fails or times out and the task throws.
            if (this.stateManager != null) {
                this.stateManager.putRequestCallback(endpointId, connectCallbackWrapper);
            }
            // After the request succeeds, the task thread blocks for up to 30000 ms (30 s) on the
            // lock shared with the wrapper, until this request's result is in. The lock belongs to
            // the engine, so every connect request made through this instance waits on the same
            // monitor.
            synchronized (lock) {
                NearbyLog.info("DiscoveryEngine", "start wait request result");
                connectCallbackWrapper.awaitRequestResult(30000);
            }
            // The wrapper's status is read once the result is in or the full 30 s ran out. A
            // nonzero value fails the task just like a rejected request.
            int status = connectCallbackWrapper.getStatusCode();
            if (status != 0) {
                throw new ApiException(new Status(status, StatusCode.getStatusCode(status)));
            }
            return null;
        });
    }

    @Override
    public Task<Void> requestConnectEx(String name, final String endpointId, ConnectCallback callback,
                                       ConnectOption option) {
        ArgumentChecks.checkNotNull(name);
        ArgumentChecks.checkNotNull(endpointId);
        ArgumentChecks.checkNotNull(callback);
        ArgumentChecks.checkNotNull(option);
        NearbyLog.info("DiscoveryEngine", "call requestConnectEx");
        final ConnectCallbackWrapper connectCallbackWrapper = new ConnectCallbackWrapper(engineHandler,
                callback, lock);
        return NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            // Same flow as requestConnect, including registration and the 30 s wait on the shared
            // lock. Only the service call differs, because it also passes the option.
            int statusCode = service.requestConnectWithOption(name, endpointId, connectCallbackWrapper, option);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.stateManager != null) {
                this.stateManager.putRequestCallback(endpointId, connectCallbackWrapper);
            }
            synchronized (lock) {
                NearbyLog.info("DiscoveryEngine", "start wait request result");
                connectCallbackWrapper.awaitRequestResult(30000);
            }
            // A nonzero status left in the wrapper after the wait fails the task with that code.
            int status = connectCallbackWrapper.getStatusCode();
            if (status != 0) {
                throw new ApiException(new Status(status, StatusCode.getStatusCode(status)));
            }
            return null;
        });
    }

    @Override
    public Task<Void> startBroadcasting(String name, final String serviceId, ConnectCallback callback,
                                        BroadcastOption option) {
        ArgumentChecks.checkNotNull(name);
        ArgumentChecks.checkNotNull(serviceId);
        ArgumentChecks.checkNotNull(callback);
        ArgumentChecks.checkNotNull(option);
        NearbyLog.info("DiscoveryEngine", "call startBroadcasting");
        final ConnectCallbackWrapper connectCallbackWrapper = new ConnectCallbackWrapper(engineHandler,
                callback, lock);
        return NearbyTasks.callInBackgroundWithCheck(context, 1, () -> {
            int statusCode = service.startBroadcasting2(name, serviceId, connectCallbackWrapper, option);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.stateManager != null) {
                // The state manager receives the caller's original callback, not the wrapper given
                // to the service, together with the name, service id and option.
                this.stateManager.startBroadcast(name, serviceId, callback, option);
            }
            return null;
        });
    }

    @Override
    public Task<Void> startScan(String serviceId, ScanEndpointCallback callback, ScanOption option) {
        ArgumentChecks.checkNotNull(serviceId);
        ArgumentChecks.checkNotNull(callback);
        ArgumentChecks.checkNotNull(option);
        // This wrapper gets no lock and nothing here waits for scan results, so the task completes
        // as soon as the service accepts the scan.
        final ScanEndpointCallbackWrapper scanEndpointCallbackWrapper = new ScanEndpointCallbackWrapper(engineHandler,
                callback);
        NearbyLog.info("DiscoveryEngine", "call startScan");
        return NearbyTasks.callInBackgroundWithCheck(context, 1, () -> {
            int statusCode = service.startScan2(serviceId, scanEndpointCallbackWrapper, option);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.stateManager != null) {
                // As with broadcasting, the original ScanEndpointCallback is stored here rather
                // than the wrapper the service calls back through.
                this.stateManager.startScan(serviceId, callback, option);
            }
            return null;
        });
    }

    @Override
    public void stopBroadcasting() {
        NearbyLog.info("DiscoveryEngine", "call stopBroadcasting");
        NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            try {
                // Failures are only logged. The state manager is notified only if the service
                // call does not throw.
                service.stopBroadcasting2("nearby");
                if (this.stateManager != null) {
                    this.stateManager.stopBroadcast();
                }
            } catch (RemoteException e) {
                NearbyLog.error("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }

    @Override
    public void stopScan() {
        NearbyLog.info("DiscoveryEngine", "call stopScan");
        NearbyTasks.callInBackgroundWithCheck(context, 0, () -> {
            try {
                // Has the same rule as stopBroadcasting: a RemoteException skips the state manager
                // notification and is only logged.
                service.stopScan2("nearby");
                if (this.stateManager != null) {
                    this.stateManager.stopScan();
                }
            } catch (RemoteException e) {
                NearbyLog.error("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }
}
