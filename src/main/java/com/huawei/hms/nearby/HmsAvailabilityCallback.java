/*
 * Adapts AvailableAdapter's completion callback to a static handler, so an availability check can
 * report its result code without holding a proxy reference.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.adapter.AvailableAdapter;

/**
 * Stateless singleton that forwards the availability result code to
 * NearbyServiceProxy.onHmsUpdateResult.
 */
final class HmsAvailabilityCallback implements AvailableAdapter.AvailableCallBack {
    /**
     * Created eagerly, once; having no state, it can serve every caller.
     */
    private static final HmsAvailabilityCallback instance = new HmsAvailabilityCallback();

    private HmsAvailabilityCallback() {
    }

    public static AvailableAdapter.AvailableCallBack getInstance() {
        return instance;
    }

    @Override
    public void onComplete(int resultCode) {
        NearbyServiceProxy.onHmsUpdateResult(resultCode);
    }
}
