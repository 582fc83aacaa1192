/*
 * Fixes BaseTaskApiCall's result type to Void for calls whose success carries no value; subclasses
 * still implement handleResult.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.nearby.message.BaseRequest;

public abstract class VoidTaskApiCall<ClientT extends AnyClient, RequestT extends BaseRequest>
    extends BaseTaskApiCall<ClientT, RequestT, Void> {
    public VoidTaskApiCall(String apiName, RequestT request) {
        super(apiName, request);
    }
}
