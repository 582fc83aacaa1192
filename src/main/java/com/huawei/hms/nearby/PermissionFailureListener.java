/*
 * Adapts a failed permission-check task to NearbyServiceProxy. The listener holds the proxy and an
 * AtomicBoolean passed in by reference, and onFailure hands both on together with the exception.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.OnFailureListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Failure counterpart of PermissionSuccessListener. Forwards the exception and the shared registered
 * flag to NearbyServiceProxy.onPermissionCheckFailure.
 */
final class PermissionFailureListener implements OnFailureListener {
    private final NearbyServiceProxy proxy;
    /**
     * Shared by reference, so a change made through onPermissionCheckFailure is seen by every
     * other holder of the same object.
     */
    private final AtomicBoolean registered;

    private PermissionFailureListener(NearbyServiceProxy proxy, AtomicBoolean registered) {
        this.proxy = proxy;
        this.registered = registered;
    }

    public static OnFailureListener create(NearbyServiceProxy proxy, AtomicBoolean registered) {
        return new PermissionFailureListener(proxy, registered);
    }

    @Override
    public void onFailure(Exception e) {
        NearbyServiceProxy.onPermissionCheckFailure(proxy, registered, e);
    }
}
