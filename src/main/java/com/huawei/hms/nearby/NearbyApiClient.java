/*
 * Contract for the nearby client: three service queries that return tasks and one synchronous
 * accessor for the app's identity details. ConnectionClient implements it.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.internal.NearbyResponse;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;

import java.util.List;

public interface NearbyApiClient {
    Task<NearbyResponse> checkPermissions(List<String> permissions);

    Task<NearbyStatusResponse> checkAuthState();

    AppAuthInfo getAppAuthInfo();

    Task<ResolutionResult> requestAuthInfo(String apiName);
}
