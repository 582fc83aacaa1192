package com.huawei.hms.nearby.discovery.internal;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.StatusCode;
import com.huawei.hms.nearby.a0;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.DiscoveryEngine;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.g2;
import com.huawei.hms.nearby.l2;
import com.huawei.hms.nearby.o;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.support.api.client.Status;

/**
 * DiscoveryEngineImpl
 */
public class DiscoveryEngineImpl extends DiscoveryEngine {
    a0 service;
    o callback;
    final Object lock = new Object();
    private Context context;
    private DiscoveryEngineCallbackHandler engineHandler;
    /**
     * service.b() may return null. Every method checks the callback field before using it.
     */
    public DiscoveryEngineImpl(Context context) {
        this.context = context;
        this.service = a0.a(context, "nearby.getNearbyService");
        this.engineHandler = DiscoveryEngineCallbackHandler.getInstance();
        this.callback = this.service.b();
    }

    @Override
    public Task<Void> acceptConnect(String endpointId, DataCallback callback) {
        com.huawei.hms.nearby.common.internal.d.a(endpointId);
        com.huawei.hms.nearby.common.internal.d.a(callback);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call acceptConnect");
        // The wrapper is built before the task with the shared handler, so data events go through
        // the main-thread handler.
        final g2 dataCallbackWrapper = new g2(engineHandler, callback);
        // A nonzero status from the service becomes an ApiException holding that code and its
        // description. The callback field is updated only when the status is 0.
        return l2.a(context, 0, () -> {
            int statusCode = service.a(endpointId, dataCallbackWrapper);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.callback != null) {
                this.callback.a(endpointId, dataCallbackWrapper);
            }
            return null;
        });
    }

    @Override
    public void disconnect(String endpointId) {
        com.huawei.hms.nearby.common.internal.d.a(endpointId);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call disconnect");
        // Returns nothing. A RemoteException is only logged, and the caller gets no failure
        // signal.
        l2.a(context, 0, () -> {
            try {
                service.a(endpointId);
                if (this.callback != null) {
                    this.callback.e(endpointId);
                }
            } catch (RemoteException e) {
                com.huawei.hms.nearby.a.b("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }

    @Override
    public void disconnectAll() {
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call disconnectAll");
        l2.a(context, 0, () -> {
            try {
                service.a();
                if (this.callback != null) {
                    this.callback.h();
                }
            } catch (RemoteException e) {
                com.huawei.hms.nearby.a.b("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }

    @Override
    public Task<Void> rejectConnect(String endpointId) {
        com.huawei.hms.nearby.common.internal.d.a(endpointId);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call rejectConnect");
        return l2.a(context, 0, () -> {
            int statusCode = service.b(endpointId);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            return null;
        });
    }

    @Override
    public Task<Void> requestConnect(String name, final String endpointId, ConnectCallback callback) {
        com.huawei.hms.nearby.common.internal.d.a(name);
        com.huawei.hms.nearby.common.internal.d.a(endpointId);
        com.huawei.hms.nearby.common.internal.d.a(callback);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call requestConnect");
        // The wrapper is given this engine's lock, the same object the task waits on below.
        final com.huawei.hms.nearby.i connectCallbackWrapper = new com.huawei.hms.nearby.i(engineHandler,
                callback, lock);
        return l2.a(context, 0, () -> {
            int statusCode = service.a(name, endpointId, connectCallbackWrapper);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.callback != null) {
                this.callback.a(endpointId, connectCallbackWrapper);
            }
            // After the request succeeds, the task thread blocks for up to 30000 ms (30 s) on the
            // lock shared with the wrapper. The lock belongs to the engine, so every connect
            // request made through this instance waits on the same monitor.
            synchronized (lock) {
                com.huawei.hms.nearby.a.a("DiscoveryEngine", "start wait request result");
                lock.wait(30000);
            }
            // The wrapper's status is read whether the wait ended early or ran the full 30 s. A
            // nonzero value fails the task just like a rejected request.
            int status = connectCallbackWrapper.f();
            if (status != 0) {
                throw new ApiException(new Status(status, StatusCode.getStatusCode(status)));
            }
            return null;
        });
    }

    @Override
    public Task<Void> requestConnectEx(String name, final String endpointId, ConnectCallback callback,
                                       ConnectOption option) {
        com.huawei.hms.nearby.common.internal.d.a(name);
        com.huawei.hms.nearby.common.internal.d.a(endpointId);
        com.huawei.hms.nearby.common.internal.d.a(callback);
        com.huawei.hms.nearby.common.internal.d.a(option);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call requestConnectEx");
        // Follows the same wait-then-check sequence as requestConnect. The only difference is that
        // the option is also passed to the service.
        final com.huawei.hms.nearby.i connectCallbackWrapper = new com.huawei.hms.nearby.i(engineHandler,
                callback, lock);
        return l2.a(context, 0, () -> {
            int statusCode = service.a(name, endpointId, connectCallbackWrapper, option);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.callback != null) {
                this.callback.a(endpointId, connectCallbackWrapper);
            }
            synchronized (lock) {
                com.huawei.hms.nearby.a.a("DiscoveryEngine", "start wait request result");
                lock.wait(30000);
            }
            int status = connectCallbackWrapper.f();
            if (status != 0) {
                throw new ApiException(new Status(status, StatusCode.getStatusCode(status)));
            }
            return null;
        });
    }

    @Override
    public Task<Void> startBroadcasting(String name, final String serviceId, ConnectCallback callback,
                                        BroadcastOption option) {
        com.huawei.hms.nearby.common.internal.d.a(name);
        com.huawei.hms.nearby.common.internal.d.a(serviceId);
        com.huawei.hms.nearby.common.internal.d.a(callback);
        com.huawei.hms.nearby.common.internal.d.a(option);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call startBroadcasting");
        final com.huawei.hms.nearby.i connectCallbackWrapper = new com.huawei.hms.nearby.i(engineHandler,
                callback, lock);
        return l2.a(context, 1, () -> {
            int statusCode = service.a(name, serviceId, connectCallbackWrapper, option);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.callback != null) {
                // This hands over the app's original callback and option, not the wrapper, unlike
                // the connect requests.
                this.callback.a(name, serviceId, callback, option);
            }
            return null;
        });
    }

    @Override
    public Task<Void> startScan(String serviceId, ScanEndpointCallback callback, ScanOption option) {
        com.huawei.hms.nearby.common.internal.d.a(serviceId);
        com.huawei.hms.nearby.common.internal.d.a(callback);
        com.huawei.hms.nearby.common.internal.d.a(option);
        final com.huawei.hms.nearby.j scanEndpointCallbackWrapper = new com.huawei.hms.nearby.j(engineHandler,
                callback);
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call startScan");
        return l2.a(context, 1, () -> {
            int statusCode = service.a(serviceId, scanEndpointCallbackWrapper, option);
            if (statusCode != 0) {
                throw new ApiException(new Status(statusCode, StatusCode.getStatusCode(statusCode)));
            }
            if (this.callback != null) {
                // This passes the app's own ScanEndpointCallback and option, not the wrapper given
                // to the service.
                this.callback.a(serviceId, callback, option);
            }
            return null;
        });
    }

    @Override
    public void stopBroadcasting() {
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call stopBroadcasting");
        l2.a(context, 0, () -> {
            try {
                // Failures are only logged. The callback field is notified only if the service
                // call does not throw.
                service.c("nearby");
                if (this.callback != null) {
                    this.callback.i();
                }
            } catch (RemoteException e) {
                com.huawei.hms.nearby.a.b("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }

    @Override
    public void stopScan() {
        com.huawei.hms.nearby.a.a("DiscoveryEngine", "call stopScan");
        l2.a(context, 0, () -> {
            try {
                // Has the same rule as stopBroadcasting: a RemoteException skips the callback
                // notification and is only logged.
                service.d("nearby");
                if (this.callback != null) {
                    this.callback.j();
                }
            } catch (RemoteException e) {
                com.huawei.hms.nearby.a.b("DiscoveryEngine", e.getMessage());
            }
            return null;
        });
    }
}
