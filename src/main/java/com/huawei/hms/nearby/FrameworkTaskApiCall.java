/*
 * Void-result Nearby call that captures the NearbyRegistry singleton at construction, giving each
 * subclass a registry field alongside the compressed request payload.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.nearby.framework.internal.NearbyRegistry;
import com.huawei.hms.nearby.message.BaseRequest;

public abstract class FrameworkTaskApiCall<ClientT extends AnyClient, RequestT extends BaseRequest>
    extends VoidTaskApiCall<ClientT, RequestT> {
    protected final NearbyRegistry registry;

    public FrameworkTaskApiCall(String apiName, RequestT request) {
        super(apiName, request);
        this.registry = NearbyRegistry.getInstance();
    }
}
