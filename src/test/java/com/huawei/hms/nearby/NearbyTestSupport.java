package com.huawei.hms.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.host.ApiHost;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.nearby.framework.internal.HmsCoreHeartBeat;
import com.huawei.hms.utils.HMSPackageManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part for tests: the platform package on the device, an API key, and waiting for a
 * task while the main looper runs.
 */
public final class NearbyTestSupport {
    private NearbyTestSupport() {
    }

    /**
     * Installs the platform package, holding the given permissions, and hands the library an API key.
     */
    public static Application setUpHost(String... hostPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo host = new PackageInfo();
        host.packageName = HMSPackageManager.getInstance(app).getHMSPackageName();
        host.setLongVersionCode(Long.MAX_VALUE);
        host.requestedPermissions = hostPermissions;
        host.requestedPermissionsFlags = new int[hostPermissions.length];
        Arrays.fill(host.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(host);
        NearbyApiContext.getInstance().setApiKey("test-api-key");
        return app;
    }

    /**
     * Runs the main looper until the task completes (at most ten seconds of real time) and returns
     * it.
     */
    public static <T> Task<T> await(Task<T> task) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!task.isComplete()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("task did not complete");
            }
            idle();
        }
        return task;
    }

    /**
     * Runs what is due on the main looper, then gives background threads a moment.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Installs the platform package at the given version, with the nearby service to bind to.
     */
    public static void installHost(Application app, long version) {
        PackageInfo host = new PackageInfo();
        host.packageName = HMSPackageManager.getInstance(app).getHMSPackageName();
        host.setLongVersionCode(version);
        shadowOf(app.getPackageManager()).installPackage(host);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(ApiHost.nearbyServiceComponent(app));
    }

    public static <T> void succeeds(Task<T> task) {
        NearbyTestSupport.await(task);
        if (!task.isSuccessful()) {
            throw new AssertionError("task failed", task.getException());
        }
    }

    public static <T> ApiException fails(int code, Task<T> task) {
        NearbyTestSupport.await(task);
        assertFalse("task succeeded", task.isSuccessful());
        ApiException e = (ApiException) task.getException();
        assertEquals(e.getMessage(), code, e.getStatusCode());
        return e;
    }

    static void waitFor(Events events, String... lines) {
        waitFor(events, () -> events.lines.containsAll(Arrays.asList(lines)));
    }

    static void waitFor(Events events, java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("not heard; heard so far: " + events.lines);
            }
            NearbyTestSupport.idle();
        }
    }

    /**
     * The library's singletons keep the previous test's service binding, handler listener,
     * heartbeat and update state: drop them.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : Arrays.asList(NearbyServiceConnection.class, DiscoveryEngineCallbackHandler.class,
            HmsCoreHeartBeat.class, HmsAvailabilityChecker.class)) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
