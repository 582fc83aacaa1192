/*
 * Checks that ConnectionClient.requestAuthInfo, run against the host from
 * NearbyTestSupport.setUpHost, completes successfully with a ResolutionResult whose intent targets
 * the host's nearby service.
 */
package com.huawei.hms.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.host.ApiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionClientTest {
    @Test
    public void requestAuthInfoResolvesWithTheServiceIntent() {
        Application app = NearbyTestSupport.setUpHost();

        Task<ResolutionResult> task = NearbyTestSupport.await(
            new ConnectionClient(app).requestAuthInfo("nearby.getNearbyService"));

        assertTrue(task.isSuccessful());
        // The intent must name exactly the component that ApiHost reports for this app, not merely
        // some service.
        assertEquals(ApiHost.nearbyServiceComponent(app), task.getResult().getIntent().getComponent());
    }
}
