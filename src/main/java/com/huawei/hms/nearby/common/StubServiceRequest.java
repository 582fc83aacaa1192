package com.huawei.hms.nearby.common;

import com.huawei.hms.nearby.message.BaseRequest;

/**
 * Asks the host for the Intent of its nearby service. Carries the kit SDK version the library
 * was built for.
 */
public class StubServiceRequest extends BaseRequest {
    private int sdkVersion;

    public StubServiceRequest(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
