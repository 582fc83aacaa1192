package com.huawei.hms.nearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.utils.HMSPackageManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
        java.util.Arrays.fill(host.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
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
}
