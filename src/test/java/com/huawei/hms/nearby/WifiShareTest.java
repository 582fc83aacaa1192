/*
 * Drives Wi-Fi share end to end. WifiShareEngineImpl talks through the bound service hostA, and
 * each peer phone on the same Air is driven directly through its own host, while every test waits
 * on the text lines that both sides' callbacks record. setUp resets the shared singletons, names
 * this phone "Alice", binds hostA and installs a host version high enough to pass the version
 * check; tearDown winds down every activity a test built. POLICY_SET tests have this phone found
 * by a peer and take the peer's setting, and POLICY_SHARE tests have it find a peer and send its
 * own setting once the user answers the alert.
 */
package com.huawei.hms.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.huawei.hms.nearby.NearbyTestSupport.fails;
import static com.huawei.hms.nearby.NearbyTestSupport.installHost;
import static com.huawei.hms.nearby.NearbyTestSupport.resetSingletons;
import static com.huawei.hms.nearby.NearbyTestSupport.succeeds;
import static com.huawei.hms.nearby.NearbyTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.hms.host.ApiHost;
import com.huawei.hms.host.NearbyServiceHost;
import com.huawei.hms.nearby.common.internal.WifiShareAlertActivityProxy;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;
import com.huawei.hms.support.common.ActivityMgr;
import com.huawei.hms.utils.HMSPackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi share from WifiShareEngineImpl through the bound service (this phone "A", a
 * NearbyServiceHost) to a peer phone on the same air, driven directly through its own
 * NearbyServiceHost. The test plays the user at the host's confirmation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiShareTest {
    /**
     * Lines reported by the engine's callback, such as "found B Bob" or "result B 0", which
     * waitFor matches.
     */
    private final Events me = new Events();

    /**
     * Every activity controller a test builds, kept so tearDown can pause, stop and destroy each
     * one before the singletons are reset.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private Application app;

    private String serviceId;

    /**
     * The shared medium through which hostA and each Peer's host find and reach one another.
     */
    private NearbyServiceHost.Air air;

    private NearbyServiceHost hostA;

    private WifiShareEngineImpl engine;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = NearbyTestSupport.setUpHost();
        // An activity of an earlier test may still count as current: none is.
        ActivityMgr.INST.register(app);
        Robolectric.buildActivity(Activity.class).create().destroy();
        // The name peers see for this phone, as in "found A Alice" and "establish A Alice".
        Settings.Global.putString(app.getContentResolver(), "unified_device_name", "Alice");
        // The id that peers scan and broadcast on; the engine's "already started" result also
        // carries it in place of an endpoint.
        serviceId = app.getPackageName() + "NearbyWifiShare";
        air = new NearbyServiceHost.Air();
        hostA = new NearbyServiceHost(air, "A");
        // Binding to the nearby service component now yields hostA, so the engine's calls reach
        // phone "A".
        shadowOf(app).setComponentNameAndServiceForBindService(ApiHost.nearbyServiceComponent(app), hostA);
        // Long.MAX_VALUE meets any minimum version;
        // hmsCoreCheckAnswersFromTheBoundHostNotTheInstalledOne shows that version 1 is refused
        // before binding.
        installHost(app, Long.MAX_VALUE);
        engine = new WifiShareEngineImpl(app);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<? extends Activity> activity : activities) {
            // Winding each built activity down keeps a resumed one from carrying over into the
            // next test.
            activity.pause().stop().destroy();
        }
        resetSingletons();
    }

    @Test
    public void setPolicyReportsTheAuthCodeThenTakesThePeersSetting() {
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SET));
        Peer bob = new Peer("B", "ssid=home");
        bob.host.startScan2(serviceId, bob.heard.scanStub(), new ScanOption.Builder().build());
        waitFor(bob.heard, "found A Alice");

        // Bob asks "A" for a connection under the name "Bob"; 0 means the request was taken.
        assertEquals(0, bob.host.requestConnect2("Bob", "A", bob.heard.connectStub()));
        waitFor(bob.heard, "establish A Alice");
        // Both sides must see the same auth code: the engine's line has to carry the code that
        // Bob's side recorded for A.
        waitFor(me, "auth B " + bob.heard.authCodes.get("A"));
        assertEquals(0, bob.host.acceptConnect2("A", bob.heard.dataStub()));
        // Bob registers to share, which sends "ssid=home"; hostA ends up storing it.
        bob.host.handleWifiShare("A", bob.heard.wifiStub());
        waitFor(me, "result B 0");
        waitFor(bob.heard, "status A 0", "disconnected A");
        assertEquals("ssid=home", hostA.getWifiConfig());
    }

    @Test
    public void shareAfterTheUsersYesSendsTheSettingToTheFoundPeer() {
        Peer bob = requestedShare();
        answerAlert(Activity.RESULT_OK);
        waitFor(me, "result B 0");
        // Bob receives "ssid=office" only after the user's yes, and its own result for A is 0.
        waitFor(bob.heard, "result A 0", "status A 0");
        assertEquals("ssid=office", bob.host.getWifiConfig());

        // Bob leaving the air must reach the engine as a lost endpoint.
        bob.host.stopBroadcasting2(serviceId);
        waitFor(me, "lost B");
    }

    @Test
    public void shareRefusedByTheUserDisconnectsAndReportsTheRefusal() {
        Peer bob = requestedShare();
        answerAlert(Activity.RESULT_CANCELED);
        // On refusal this phone reports STATUS_WIFI_SHARE_FAILED, while Bob sees
        // STATUS_CONNECT_REJECTED and stores no setting.
        waitFor(me, "result B " + StatusCode.STATUS_WIFI_SHARE_FAILED);
        waitFor(bob.heard, "result A " + StatusCode.STATUS_CONNECT_REJECTED);
        assertNull(bob.host.getWifiConfig());
    }

    @Test
    public void stopEndsDiscoveryDropsConnectionsAndTellsTheService() {
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SET));
        Peer bob = new Peer("B", "ssid=home");
        bob.host.startScan2(serviceId, bob.heard.scanStub(), new ScanOption.Builder().build());
        assertEquals(0, bob.host.requestConnect2("Bob", "A", bob.heard.connectStub()));
        // Any auth line will do, because the code itself is not needed here; it only proves that a
        // connection exists for stop to drop.
        waitFor(me, () -> me.lines.stream().anyMatch(line -> line.startsWith("auth B ")));

        succeeds(engine.stopWifiShare());
        waitFor(bob.heard, "lost A", "disconnected A");
        // The service no longer takes a share from this phone.
        Events after = new Events();
        // After stop, hostA answers a share from "B" with STATUS_NOT_STARTED.
        hostA.handleWifiShare("B", after.wifiStub());
        waitFor(after, "status B " + StatusCode.STATUS_NOT_STARTED);
    }

    @Test
    public void aSecondStartAnswers8013AndLeavesTheRunningSessionToStop() {
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SET));
        Peer bob = new Peer("B", null);
        bob.host.startScan2(serviceId, bob.heard.scanStub(), new ScanOption.Builder().build());
        waitFor(bob.heard, "found A Alice");

        // The second start fails with STATUS_ALREADY_STARTED, and its own callback is never
        // checked.
        fails(StatusCode.STATUS_ALREADY_STARTED, engine.startWifiShare(new Events().callback(),
            WifiSharePolicy.POLICY_SHARE));
        // The running session's callback hears the same code, with the service id where an
        // endpoint would be.
        waitFor(me, "result " + serviceId + " " + StatusCode.STATUS_ALREADY_STARTED);
        // The first session is still running, so stop succeeds and Bob loses A.
        succeeds(engine.stopWifiShare());
        waitFor(bob.heard, "lost A");
    }

    @Test
    public void shareWifiConfigFailsBeforeStartAndWithoutTheService() {
        fails(StatusCode.STATUS_NOT_STARTED, engine.shareWifiConfig("B"));
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SHARE));
        // With the service lost, a connect request on the main thread cannot wait for it.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(ApiHost.nearbyServiceComponent(app));
        // The handler is called directly so that its raw return value, -1, is checked.
        assertEquals(-1, engine.shareHandler.shareWifiConfig("B"));
    }

    @Test
    public void hmsCoreCheckAnswersFromTheBoundHostNotTheInstalledOne() {
        // An outdated host package, nothing bound: Wi-Fi share is refused before the service is used.
        installHost(app, 1);
        // Version 1 is below the minimum, so start fails with STATUS_SERVICE_FAILURE.
        fails(StatusCode.STATUS_SERVICE_FAILURE, engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SET));
        installHost(app, Long.MAX_VALUE);
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SET));
        succeeds(engine.stopWifiShare());
        // Bound now: the host that serves the calls answers, whatever package is installed.
        installHost(app, 1);
        // Once a start has bound the service, the installed version 1 no longer blocks a start.
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SET));
    }

    /**
     * This phone shares "ssid=office" in a POLICY_SHARE session, found the setting peer B and
     * asked it for a connection, which B accepted; the user is now asked.
     */
    private Peer requestedShare() {
        // The setting this phone sends, which is checked on Bob's side after the user agrees.
        hostA.setWifiConfig("ssid=office");
        // setUp left no activity current, so one is resumed here before the library has to show
        // its alert.
        resumedActivity();
        succeeds(engine.startWifiShare(me.callback(), WifiSharePolicy.POLICY_SHARE));
        Peer bob = new Peer("B", null);
        // Bob broadcasts while this POLICY_SHARE session scans, so the engine reports "found B
        // Bob".
        assertEquals(0, bob.host.startBroadcasting2("Bob", serviceId, bob.heard.connectStub(),
            new BroadcastOption.Builder().build()));
        waitFor(me, "found B Bob");

        // Asking B for a connection makes Bob hear "establish A Alice"; Bob accepts and registers
        // to receive, which leaves the share waiting on the user.
        succeeds(engine.shareWifiConfig("B"));
        waitFor(bob.heard, "establish A Alice");
        assertEquals(0, bob.host.acceptConnect2("A", bob.heard.dataStub()));
        bob.host.handleWifiShare("A", bob.heard.wifiStub());
        return bob;
    }

    /**
     * Plays the user: the library starts its alert proxy, which starts the host's confirmation
     * screen for a result; the screen answers with the given result code.
     */
    private void answerAlert(int resultCode) {
        // The first activity started is the library's alert proxy.
        Intent proxyIntent = waitForStartedActivity();
        assertEquals(WifiShareAlertActivityProxy.class.getName(), proxyIntent.getComponent().getClassName());
        ActivityController<WifiShareAlertActivityProxy> proxy =
            Robolectric.buildActivity(WifiShareAlertActivityProxy.class, proxyIntent).setup();
        activities.add(proxy);
        // The request code of this IntentSender request routes the answer back to the proxy.
        ShadowActivity.IntentSenderRequest request = shadowOf(proxy.get()).getLastIntentSenderRequest();
        assertEquals(new ComponentName(HMSPackageManager.getInstance(app).getHMSPackageName(),
            "com.huawei.hms.host.WifiShareAuthActivity"), waitForStartedActivity().getComponent());
        shadowOf(proxy.get()).callOnActivityResult(request.requestCode, resultCode, null);
        // Once the answer is delivered, the proxy finishes itself.
        assertTrue(proxy.get().isFinishing());
    }

    private Intent waitForStartedActivity() {
        // Polls for up to 10 seconds and calls NearbyTestSupport.idle between tries; a timeout
        // fails with every line heard so far, to show how far the exchange got.
        long deadline = System.currentTimeMillis() + 10_000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("no activity started; heard so far: " + me.lines);
            }
            NearbyTestSupport.idle();
        }
        return intent;
    }

    private void resumedActivity() {
        // The controller is kept so tearDown can destroy the activity.
        activities.add(Robolectric.buildActivity(Activity.class).create().resume());
    }

    /**
     * A peer phone with its Wi-Fi setting (null: none), registered for Wi-Fi share on its own
     * service stand-in on the same air, driven directly.
     */
    private final class Peer {
        final NearbyServiceHost host;

        final Events heard = new Events();

        Peer(String id, String wifiConfig) {
            // Each Peer's host shares the test's air, so it can find hostA and be found by it.
            host = new NearbyServiceHost(air, id);
            host.setWifiConfig(wifiConfig);
            host.registerWifiShare2();
        }
    }
}
