/*
 * Adapts a permission-check success into a static NearbyServiceProxy callback. The AtomicBoolean
 * is passed by reference, so every listener given it reads and sets the same registered state.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.nearby.common.internal.NearbyResponse;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forwards each success to NearbyServiceProxy.onPermissionCheckSuccess along with the shared
 * registered flag.
 */
final class PermissionSuccessListener implements OnSuccessListener {
    private final NearbyServiceProxy proxy;
    private final AtomicBoolean registered;

    private PermissionSuccessListener(NearbyServiceProxy proxy, AtomicBoolean registered) {
        this.proxy = proxy;
        this.registered = registered;
    }

    public static OnSuccessListener create(NearbyServiceProxy proxy, AtomicBoolean registered) {
        return new PermissionSuccessListener(proxy, registered);
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to NearbyResponse; a result of another type would throw
        // ClassCastException here.
        NearbyServiceProxy.onPermissionCheckSuccess(proxy, registered, (NearbyResponse) result);
    }
}
