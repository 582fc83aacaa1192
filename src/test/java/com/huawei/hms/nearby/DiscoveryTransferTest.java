/*
 * Runs phone A's DiscoveryEngineImpl and TransferEngineImpl through a NearbyServiceHost named "A",
 * and runs peer phones as further hosts on the same Air, called directly through their *2 methods.
 * Each side's callbacks write text lines into its own Events, and a test waits until the expected
 * lines appear. setUp resets the singletons, registers host A for binding, installs a host version
 * and only then creates the engines; tearDown closes any activity a test resumed and resets the
 * singletons again. The helpers broadcasting, requested and connected each build on the one
 * before, so a test can start from a broadcasting, requested or connected peer.
 */
package com.huawei.hms.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.huawei.hms.nearby.NearbyTestSupport.fails;
import static com.huawei.hms.nearby.NearbyTestSupport.installHost;
import static com.huawei.hms.nearby.NearbyTestSupport.resetSingletons;
import static com.huawei.hms.nearby.NearbyTestSupport.succeeds;
import static com.huawei.hms.nearby.NearbyTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.host.ApiHost;
import com.huawei.hms.host.NearbyServiceHost;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.internal.NearbyResponse;
import com.huawei.hms.nearby.common.internal.NearbyStatusResponse;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineImpl;
import com.huawei.hms.nearby.framework.internal.HmsCoreHeartBeat;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.TransferEngine;
import com.huawei.hms.support.common.ActivityMgr;
import com.huawei.hms.utils.HMSPackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Discovery, connections and transfer from DiscoveryEngineImpl / TransferEngineImpl through the
 * bound service (this phone "A", a NearbyServiceHost) to peer phones on the same air, each driven
 * directly through its own NearbyServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTransferTest {
    /**
     * Every broadcast and scan in these tests uses this one service id, on A and on each peer
     * alike.
     */
    private static final String SID = "com.example.chat";

    private static final BroadcastOption BROADCAST = new BroadcastOption.Builder().build();

    private static final ScanOption SCAN = new ScanOption.Builder().build();

    /**
     * Lines heard by A's own callbacks; each Peer keeps its own Events, so an assertion can tell
     * which side heard an event.
     */
    private final Events me = new Events();

    private Application app;

    /**
     * Shared by host A and by every Peer host made in the test; tests call hold and release on it
     * to keep sent data from arriving until they choose.
     */
    private NearbyServiceHost.Air air;

    /**
     * Set only by tests that need a resumed activity; tearDown pauses, stops and destroys it so it
     * does not stay current for later tests.
     */
    private ActivityController<Activity> activity;

    private DiscoveryEngineImpl discovery;

    private TransferEngineImpl transfer;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the host is set up, so nothing bound or registered in an
        // earlier test carries into this one.
        resetSingletons();
        app = NearbyTestSupport.setUpHost();
        // An activity of an earlier test may still count as current: none is.
        ActivityMgr.INST.register(app);
        // This create and destroy happens after ActivityMgr is registered with the app, so
        // ActivityMgr sees the activity both come and go.
        Robolectric.buildActivity(Activity.class).create().destroy();
        air = new NearbyServiceHost.Air();
        // Any bind to the app's nearby service component now reaches host "A", which is how A's
        // engines reach the Air.
        shadowOf(app).setComponentNameAndServiceForBindService(ApiHost.nearbyServiceComponent(app),
            new NearbyServiceHost(air, "A"));
        // Long.MAX_VALUE is the up-to-date install;
        // anOutdatedHostIsOfferedForUpdateBeforeTheServiceIsUsed installs 1 to get the outdated
        // path and then reinstalls MAX_VALUE.
        installHost(app, Long.MAX_VALUE);
        discovery = new DiscoveryEngineImpl(app);
        // Both engines are built from the same app, after the binding is set up.
        transfer = new TransferEngineImpl(app);
    }

    @After
    public void tearDown() throws Exception {
        // Only the tests that resumed an activity set this field; the others leave it null.
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        resetSingletons();
    }

    @Test
    public void broadcastingIsFoundByScanningPeersAndReceivesTheirRequests() {
        Peer bob = new Peer("B");
        succeeds(discovery.startBroadcasting("Alice", SID, me.connectCallback(), BROADCAST));
        bob.host.startScan2(SID, bob.heard.scanStub(), SCAN);
        waitFor(bob.heard, "found A Alice");

        // The *2 host calls return a status code directly; every peer-side call in these tests
        // expects 0.
        assertEquals(0, bob.host.requestConnect2("Bob", "A", bob.heard.connectStub()));
        waitFor(me, "establish B Bob");
        waitFor(bob.heard, "establish A Alice", "request A 0");
        // Each side stores the code under the other side's id, so matching values mean both ends
        // got one code for the pair.
        assertEquals(me.authCodes.get("B"), bob.heard.authCodes.get("A"));

        discovery.stopBroadcasting();
        waitFor(bob.heard, "lost A");
    }

    @Test
    public void scanFindsBroadcastingPeersAndLosesThemWhenTheyStop() {
        Peer bob = broadcasting("B", "Bob");
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
        waitFor(me, "found B Bob");
        bob.host.stopBroadcasting2(SID);
        waitFor(me, "lost B");

        // While the scan runs, a second startScan fails with STATUS_ALREADY_SCANNING; after
        // stopScan the same call succeeds, so stopScan clears the scan state.
        fails(StatusCode.STATUS_ALREADY_SCANNING, discovery.startScan(SID, me.scanCallback(), SCAN));
        discovery.stopScan();
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
    }

    @Test
    public void requestConnectCompletesOnTheRequestResultAndEstablishesBothSides() {
        Peer bob = broadcasting("B", "Bob");
        Peer carol = broadcasting("C", "Carol");
        // The request result comes before the task waits for it, and await gives up after 10 s:
        // the task may not sit out the 30 s wait.
        succeeds(discovery.requestConnect("Alice", "B", me.connectCallback()));
        succeeds(discovery.requestConnectEx("Alice", "C", me.connectCallback(), new ConnectOption()));
        waitFor(me, "establish B Bob", "establish C Carol");
        waitFor(bob.heard, "establish A Alice");
        waitFor(carol.heard, "establish A Alice");
        // The auth codes are compared per pair, so B and C each match what A heard for them.
        assertEquals(me.authCodes.get("B"), bob.heard.authCodes.get("A"));
        assertEquals(me.authCodes.get("C"), carol.heard.authCodes.get("A"));
    }

    @Test
    public void acceptOnBothSidesConnectsAndARejectFailsBothSides() {
        connected("B", "Bob");
        Peer carol = requested("C", "Carol");
        succeeds(discovery.rejectConnect("C"));
        waitFor(me, "result C " + StatusCode.STATUS_CONNECT_REJECTED);
        // A rejects, yet C hears the same STATUS_CONNECT_REJECTED result that A hears.
        waitFor(carol.heard, "result A " + StatusCode.STATUS_CONNECT_REJECTED);
    }

    @Test
    public void sentDataReachesEachPeerWithItsContentAndIdAndBothSidesHearTheEnd() {
        Peer bob = connected("B", "Bob");
        Peer carol = connected("C", "Carol");
        Data one = Data.fromBytes("hi bob".getBytes());
        succeeds(transfer.sendData("B", one));
        // Bob hears the payload and an update with status 1, both carrying the id that Data gave
        // the payload when it was made, so the id is kept across the trip.
        waitFor(bob.heard, "received A hi bob " + one.getId(), "update A 1 " + one.getId());
        // A, the sender, also hears status 1 for the same id, through the data callback it gave in
        // acceptConnect.
        waitFor(me, "update B 1 " + one.getId());

        Data all = Data.fromBytes("hi all".getBytes());
        // The list form sends one Data to several endpoints; each of them receives it under the
        // same id.
        succeeds(transfer.sendData(Arrays.asList("B", "C"), all));
        waitFor(bob.heard, "received A hi all " + all.getId());
        waitFor(carol.heard, "received A hi all " + all.getId());

        Data back = Data.fromBytes("hi alice".getBytes());
        // The reverse direction starts at Bob's host and reaches A's dataCallback.
        assertEquals(0, bob.host.sendData2(Collections.singletonList("A"), back));
        waitFor(me, "received B hi alice " + back.getId());
    }

    @Test
    public void cancelDataTransferStopsDataInFlightOnBothSides() {
        Peer bob = connected("B", "Bob");
        Data data = Data.fromBytes("never".getBytes());
        // Held before sending, so the data is still in flight when the cancel comes.
        air.hold();
        succeeds(transfer.sendData("B", data));
        succeeds(transfer.cancelDataTransfer(data.getId()));
        // The release comes after the cancel, so both sides then hear status 4 for the id, and
        // Bob's receive line is never added.
        air.release();
        waitFor(me, "update B 4 " + data.getId());
        waitFor(bob.heard, "update A 4 " + data.getId());
        assertFalse(bob.heard.lines.contains("received A never " + data.getId()));
        // Once cancelled the id is forgotten, so a second cancel of it fails with
        // STATUS_TRANSFER_UNKNOWN.
        fails(StatusCode.STATUS_TRANSFER_UNKNOWN, transfer.cancelDataTransfer(data.getId()));
    }

    @Test
    public void disconnectAndDisconnectAllTellBothSides() {
        Peer bob = connected("B", "Bob");
        Peer carol = connected("C", "Carol");
        // disconnect ends only B, and each side hears it; disconnectAll then ends the remaining C.
        discovery.disconnect("B");
        waitFor(me, "disconnected B");
        waitFor(bob.heard, "disconnected A");
        discovery.disconnectAll();
        waitFor(me, "disconnected C");
        waitFor(carol.heard, "disconnected A");
    }

    @Test
    public void unknownEndpointsFailWithTheServiceCode() {
        fails(StatusCode.STATUS_ENDPOINT_UNKNOWN, discovery.requestConnect("Alice", "Z", me.connectCallback()));
        fails(StatusCode.STATUS_ENDPOINT_UNKNOWN, discovery.acceptConnect("Z", me.dataCallback()));
        fails(StatusCode.STATUS_ENDPOINT_UNKNOWN, transfer.sendData("Z", Data.fromBytes(new byte[1])));
    }

    @Test
    public void sendDataRefusesOversizedBytesMissingDescriptorsAndListsNoEndpointTakes() {
        Peer bob = connected("B", "Bob");
        requested("C", "Carol");
        // One byte over MAX_SIZE_DATA is refused with STATUS_INTERNAL_ERROR, and the message names
        // the limit.
        ApiException tooLong = fails(StatusCode.STATUS_INTERNAL_ERROR,
            transfer.sendData("B", Data.fromBytes(new byte[TransferEngine.MAX_SIZE_DATA + 1])));
        assertTrue(tooLong.getMessage(), tooLong.getMessage().contains(String.valueOf(TransferEngine.MAX_SIZE_DATA)));
        // File and stream Data built from null are refused with the same code.
        fails(StatusCode.STATUS_INTERNAL_ERROR, transfer.sendData("B", Data.fromFile(null)));
        fails(StatusCode.STATUS_INTERNAL_ERROR, transfer.sendData("B", Data.fromStream(null)));
        // An empty endpoint list fails with -1, not with a StatusCode constant.
        fails(-1, transfer.sendData(Collections.<String>emptyList(), Data.fromBytes(new byte[1])));
        // Z is unknown, C not yet accepted: the last code is the task's.
        fails(StatusCode.STATUS_NOT_CONNECTED, transfer.sendData(Arrays.asList("Z", "C"), Data.fromBytes(new byte[1])));
        // None of the refused sends got as far as Bob.
        assertTrue(bob.heard.lines.stream().noneMatch(line -> line.startsWith("received")));
    }

    @Test
    public void serviceDeathReportsWhatWasPendingAndRestoresScanAndBroadcast() {
        Peer bob = connected("B", "Bob");
        bob.host.startScan2(SID, bob.heard.scanStub(), SCAN);
        requested("C", "Carol");
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
        succeeds(discovery.startBroadcasting("Alice", SID, me.connectCallback(), BROADCAST));
        waitFor(me, "found B Bob", "found C Carol");
        waitFor(bob.heard, "found A Alice");
        Data data = Data.fromBytes("in flight".getBytes());
        air.hold();
        succeeds(transfer.sendData("B", data));

        // Calls onServiceDisconnected directly on the one bound connection, as the framework does
        // when a bound service dies.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(ApiHost.nearbyServiceComponent(app));
        // Found peers are lost, the held transfer ends with status 2, the unanswered request to C
        // fails with STATUS_SERVICE_FAILURE and connected B is disconnected.
        waitFor(me, "lost B", "lost C", "update B 2 " + data.getId(), "result C " + StatusCode.STATUS_SERVICE_FAILURE,
            "disconnected B");
        air.release();
        // Bob's side is waited for only after the air is released.
        waitFor(bob.heard, "lost A", "disconnected A");

        // The connection binds again after its retry delay and restarts the scan and the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A count of 2 tells the sighting after the rebind apart from the first one, since both
        // lines are the same.
        waitFor(me, () -> Collections.frequency(me.lines, "found B Bob") == 2);
        waitFor(bob.heard, () -> Collections.frequency(bob.heard.lines, "found A Alice") == 2);
    }

    @Test
    public void aRetryWhoseServiceRequestIsNeverAnsweredIsTriedAgain() {
        Peer bob = broadcasting("B", "Bob");
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
        waitFor(me, "found B Bob");
        // Looks up the connection by the service name, the same one ConnectionClientTest uses, and
        // swaps its connector.
        NearbyServiceConnection connection = NearbyServiceConnection.getInstance(app, "nearby.getNearbyService");
        NearbyApiClient host = connection.nearbyConnector;
        AtomicBoolean unanswered = new AtomicBoolean(true);
        connection.nearbyConnector = new NearbyApiClient() {
            @Override
            public Task<NearbyResponse> checkPermissions(List<String> list) {
                return host.checkPermissions(list);
            }

            @Override
            public Task<NearbyStatusResponse> checkAuthState() {
                return host.checkAuthState();
            }

            @Override
            public AppAuthInfo getAppAuthInfo() {
                return host.getAppAuthInfo();
            }

            @Override
            public Task<ResolutionResult> requestAuthInfo(String appId) {
                // getAndSet turns the flag off on the first call, so only that call gets the task
                // that never completes; later calls go to the real client.
                return unanswered.getAndSet(false) ? new TaskCompletionSource<ResolutionResult>().getTask()
                    : host.requestAuthInfo(appId);
            }
        };

        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(ApiHost.nearbyServiceComponent(app));
        waitFor(me, "lost B");
        // The first retry (after 2 s) times out after 2 s more; the next one (after 4 s) binds again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(me, () -> Collections.frequency(me.lines, "found B Bob") == 2);
    }

    @Test
    public void permissionRoundTripBeforeAScanStartsTheHeartbeat() {
        // A resumed activity gives the engine a current activity for the permission round trip.
        activity = Robolectric.buildActivity(Activity.class).create().resume();
        // The heartbeat must be off before the call, so the assertion after it shows that the scan
        // started it.
        assertFalse(HmsCoreHeartBeat.getInstance().isRunning());
        // The host holds none of the permissions: the scan waits for the host's permission answer,
        // the first successful call, which starts the heartbeat.
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
        assertTrue(HmsCoreHeartBeat.getInstance().isRunning());
        // Two 60 s periods, each followed by 20 idle rounds so that work on other threads and its
        // posts to the main looper can finish before the check.
        for (int beat = 0; beat < 2; beat++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            for (int i = 0; i < 20; i++) {
                NearbyTestSupport.idle();
            }
            assertTrue("a beat was not answered with 0", HmsCoreHeartBeat.getInstance().isRunning());
        }
    }

    @Test
    public void anOutdatedHostIsOfferedForUpdateBeforeTheServiceIsUsed() {
        // With version 1 installed and no activity current, the call fails with
        // STATUS_API_UNAVAILABLE.
        installHost(app, 1);
        fails(StatusCode.STATUS_API_UNAVAILABLE, discovery.startScan(SID, me.scanCallback(), SCAN));

        activity = Robolectric.buildActivity(Activity.class).create().resume();
        // With an activity resumed, the call fails with STATUS_INTERNAL_ERROR, and the activity
        // starts a market intent for the host's package name.
        fails(StatusCode.STATUS_INTERNAL_ERROR, discovery.startScan(SID, me.scanCallback(), SCAN));
        assertEquals("market://details?id=" + HMSPackageManager.getInstance(app).getHMSPackageName(),
            shadowOf(activity.get()).getNextStartedActivity().getDataString());

        installHost(app, Long.MAX_VALUE);
        // The pause and resume come after the reinstall, before the scan is tried again.
        activity.pause().resume();
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
    }

    private Peer broadcasting(String id, String name) {
        Peer peer = new Peer(id);
        // The peer broadcasts straight from its host under its own name; a non-zero code fails the
        // test here.
        assertEquals(0, peer.host.startBroadcasting2(name, SID, peer.heard.connectStub(), BROADCAST));
        return peer;
    }

    /**
     * A broadcasting peer this phone asked for a connection, not yet answered.
     */
    private Peer requested(String id, String name) {
        Peer peer = broadcasting(id, name);
        succeeds(discovery.requestConnect("Alice", id, me.connectCallback()));
        // Waits until the peer hears the request, so a caller's accept or reject follows a request
        // that has arrived.
        waitFor(peer.heard, "establish A Alice");
        return peer;
    }

    /**
     * A peer connected with this phone: both sides accepted and heard so.
     */
    private Peer connected(String id, String name) {
        Peer peer = requested(id, name);
        // A accepts through its engine with its data callback, and the peer through its host with
        // its data stub; both result lines are awaited after both accepts.
        succeeds(discovery.acceptConnect(id, me.dataCallback()));
        assertEquals(0, peer.host.acceptConnect2("A", peer.heard.dataStub()));
        waitFor(me, "result " + id + " 0");
        waitFor(peer.heard, "result A 0");
        return peer;
    }

    /**
     * A peer phone: its own service stand-in on the same air, driven directly.
     */
    private final class Peer {
        final NearbyServiceHost host;

        /**
         * What this peer's own stubs heard, separate from A's lines.
         */
        final Events heard = new Events();

        Peer(String id) {
            // The id given here is the endpoint id that A's callbacks report for this peer.
            host = new NearbyServiceHost(air, id);
        }
    }
}
