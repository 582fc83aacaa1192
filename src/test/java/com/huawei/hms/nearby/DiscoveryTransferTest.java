package com.huawei.hms.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.host.ApiHost;
import com.huawei.hms.host.NearbyServiceHost;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineImpl;
import com.huawei.hms.nearby.framework.internal.HmsCoreHeartBeat;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.transfer.TransferEngine;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.support.common.ActivityMgr;
import com.huawei.hms.utils.HMSPackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Discovery, connections and transfer from DiscoveryEngineImpl / TransferEngineImpl through the
 * bound service (this phone "A", a NearbyServiceHost) to peer phones on the same air, each driven
 * directly through its own NearbyServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTransferTest {
    private static final String SID = "com.example.chat";

    private static final BroadcastOption BROADCAST = new BroadcastOption.Builder().build();

    private static final ScanOption SCAN = new ScanOption.Builder().build();

    private final Events me = new Events();

    private Application app;

    private NearbyServiceHost.Air air;

    private ActivityController<Activity> activity;

    private DiscoveryEngineImpl discovery;

    private TransferEngineImpl transfer;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = NearbyTestSupport.setUpHost();
        // An activity of an earlier test may still count as current: none is.
        ActivityMgr.INST.register(app);
        Robolectric.buildActivity(Activity.class).create().destroy();
        air = new NearbyServiceHost.Air();
        shadowOf(app).setComponentNameAndServiceForBindService(ApiHost.nearbyServiceComponent(app),
            new NearbyServiceHost(air, "A"));
        installHost(Long.MAX_VALUE);
        discovery = new DiscoveryEngineImpl(app);
        transfer = new TransferEngineImpl(app);
    }

    @After
    public void tearDown() throws Exception {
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

        assertEquals(0, bob.host.requestConnect2("Bob", "A", bob.heard.connectStub()));
        waitFor(me, "establish B Bob");
        waitFor(bob.heard, "establish A Alice", "request A 0");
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

        fails(StatusCode.STATUS_ALREADY_SCANNING, discovery.startScan(SID, me.scanCallback(), SCAN));
        discovery.stopScan();
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
    }

    @Test
    public void requestConnectCompletesOnTheRequestResultAndEstablishesBothSides() {
        Peer bob = broadcasting("B", "Bob");
        Peer carol = broadcasting("C", "Carol");
        // await gives up after 10 s: the task may not sit out the 30 s wait for the request result.
        succeeds(discovery.requestConnect("Alice", "B", me.connectCallback()));
        succeeds(discovery.requestConnectEx("Alice", "C", me.connectCallback(), new ConnectOption()));
        waitFor(me, "establish B Bob", "establish C Carol");
        waitFor(bob.heard, "establish A Alice");
        waitFor(carol.heard, "establish A Alice");
        assertEquals(me.authCodes.get("B"), bob.heard.authCodes.get("A"));
        assertEquals(me.authCodes.get("C"), carol.heard.authCodes.get("A"));
    }

    @Test
    public void acceptOnBothSidesConnectsAndARejectFailsBothSides() {
        connected("B", "Bob");
        Peer carol = requested("C", "Carol");
        succeeds(discovery.rejectConnect("C"));
        waitFor(me, "result C " + StatusCode.STATUS_CONNECT_REJECTED);
        waitFor(carol.heard, "result A " + StatusCode.STATUS_CONNECT_REJECTED);
    }

    @Test
    public void sentDataReachesEachPeerWithItsContentAndIdAndBothSidesHearTheEnd() {
        Peer bob = connected("B", "Bob");
        Peer carol = connected("C", "Carol");
        Data one = Data.fromBytes("hi bob".getBytes());
        succeeds(transfer.sendData("B", one));
        waitFor(bob.heard, "received A hi bob " + one.getId(), "update A 1 " + one.getId());
        waitFor(me, "update B 1 " + one.getId());

        Data all = Data.fromBytes("hi all".getBytes());
        succeeds(transfer.sendData(Arrays.asList("B", "C"), all));
        waitFor(bob.heard, "received A hi all " + all.getId());
        waitFor(carol.heard, "received A hi all " + all.getId());

        Data back = Data.fromBytes("hi alice".getBytes());
        assertEquals(0, bob.host.sendData2(Collections.singletonList("A"), back));
        waitFor(me, "received B hi alice " + back.getId());
    }

    @Test
    public void cancelDataTransferStopsDataInFlightOnBothSides() {
        Peer bob = connected("B", "Bob");
        Data data = Data.fromBytes("never".getBytes());
        air.hold();
        succeeds(transfer.sendData("B", data));
        succeeds(transfer.cancelDataTransfer(data.getId()));
        air.release();
        waitFor(me, "update B 4 " + data.getId());
        waitFor(bob.heard, "update A 4 " + data.getId());
        assertFalse(bob.heard.lines.contains("received A never " + data.getId()));
        fails(StatusCode.STATUS_TRANSFER_UNKNOWN, transfer.cancelDataTransfer(data.getId()));
    }

    @Test
    public void disconnectAndDisconnectAllTellBothSides() {
        Peer bob = connected("B", "Bob");
        Peer carol = connected("C", "Carol");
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
        ApiException tooLong = fails(StatusCode.STATUS_INTERNAL_ERROR,
            transfer.sendData("B", Data.fromBytes(new byte[TransferEngine.MAX_SIZE_DATA + 1])));
        assertTrue(tooLong.getMessage(), tooLong.getMessage().contains(String.valueOf(TransferEngine.MAX_SIZE_DATA)));
        fails(StatusCode.STATUS_INTERNAL_ERROR, transfer.sendData("B", Data.fromFile(null)));
        fails(StatusCode.STATUS_INTERNAL_ERROR, transfer.sendData("B", Data.fromStream(null)));
        fails(-1, transfer.sendData(Collections.<String>emptyList(), Data.fromBytes(new byte[1])));
        // Z is unknown, C not yet accepted: the last code is the task's.
        fails(StatusCode.STATUS_NOT_CONNECTED, transfer.sendData(Arrays.asList("Z", "C"), Data.fromBytes(new byte[1])));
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

        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(ApiHost.nearbyServiceComponent(app));
        waitFor(me, "lost B", "lost C", "update B 2 " + data.getId(), "result C " + StatusCode.STATUS_SERVICE_FAILURE,
            "disconnected B");
        air.release();
        waitFor(bob.heard, "lost A", "disconnected A");

        // The connection binds again after its retry delay and restarts the scan and the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(me, () -> Collections.frequency(me.lines, "found B Bob") == 2);
        waitFor(bob.heard, () -> Collections.frequency(bob.heard.lines, "found A Alice") == 2);
    }

    @Test
    public void permissionRoundTripBeforeAScanStartsTheHeartbeat() {
        activity = Robolectric.buildActivity(Activity.class).create().resume();
        assertFalse(HmsCoreHeartBeat.getInstance().isRunning());
        // The host holds none of the permissions: the scan waits for the host's permission answer,
        // the first successful call, which starts the heartbeat.
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
        assertTrue(HmsCoreHeartBeat.getInstance().isRunning());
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
        installHost(1);
        fails(StatusCode.STATUS_API_UNAVAILABLE, discovery.startScan(SID, me.scanCallback(), SCAN));

        activity = Robolectric.buildActivity(Activity.class).create().resume();
        fails(StatusCode.STATUS_INTERNAL_ERROR, discovery.startScan(SID, me.scanCallback(), SCAN));
        assertEquals("market://details?id=" + HMSPackageManager.getInstance(app).getHMSPackageName(),
            shadowOf(activity.get()).getNextStartedActivity().getDataString());

        installHost(Long.MAX_VALUE);
        activity.pause().resume();
        succeeds(discovery.startScan(SID, me.scanCallback(), SCAN));
    }

    private void installHost(long version) {
        PackageInfo host = new PackageInfo();
        host.packageName = HMSPackageManager.getInstance(app).getHMSPackageName();
        host.setLongVersionCode(version);
        shadowOf(app.getPackageManager()).installPackage(host);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(ApiHost.nearbyServiceComponent(app));
    }

    private Peer broadcasting(String id, String name) {
        Peer peer = new Peer(id);
        assertEquals(0, peer.host.startBroadcasting2(name, SID, peer.heard.connectStub(), BROADCAST));
        return peer;
    }

    /**
     * A broadcasting peer this phone asked for a connection, not yet answered.
     */
    private Peer requested(String id, String name) {
        Peer peer = broadcasting(id, name);
        succeeds(discovery.requestConnect("Alice", id, me.connectCallback()));
        waitFor(peer.heard, "establish A Alice");
        return peer;
    }

    /**
     * A peer connected with this phone: both sides accepted and heard so.
     */
    private Peer connected(String id, String name) {
        Peer peer = requested(id, name);
        succeeds(discovery.acceptConnect(id, me.dataCallback()));
        assertEquals(0, peer.host.acceptConnect2("A", peer.heard.dataStub()));
        waitFor(me, "result " + id + " 0");
        waitFor(peer.heard, "result A 0");
        return peer;
    }

    private static <T> void succeeds(Task<T> task) {
        NearbyTestSupport.await(task);
        if (!task.isSuccessful()) {
            throw new AssertionError("task failed", task.getException());
        }
    }

    private static <T> ApiException fails(int code, Task<T> task) {
        NearbyTestSupport.await(task);
        assertFalse("task succeeded", task.isSuccessful());
        ApiException e = (ApiException) task.getException();
        assertEquals(e.getMessage(), code, e.getStatusCode());
        return e;
    }

    private static void waitFor(Events events, String... lines) {
        waitFor(events, () -> events.lines.containsAll(Arrays.asList(lines)));
    }

    private static void waitFor(Events events, java.util.function.BooleanSupplier condition) {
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
    private static void resetSingletons() throws Exception {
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

    /**
     * A peer phone: its own service stand-in on the same air, driven directly.
     */
    private final class Peer {
        final NearbyServiceHost host;

        final Events heard = new Events();

        Peer(String id) {
            host = new NearbyServiceHost(air, id);
        }
    }

    /**
     * What one phone's callbacks heard, one line per event ("found B Bob", "result B 0", ...).
     */
    static final class Events {
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        final Map<String, String> authCodes = new ConcurrentHashMap<>();

        void found(String endpointId, ScanEndpointInfo info) {
            lines.add("found " + endpointId + " " + info.getName());
        }

        void establish(String endpointId, ConnectInfo info) {
            authCodes.put(endpointId, info.getAuthCode());
            lines.add("establish " + endpointId + " " + info.getEndpointName());
        }

        void received(String endpointId, Data data) {
            lines.add("received " + endpointId + " " + new String(data.asBytes()) + " " + data.getId());
        }

        void update(String endpointId, TransferStateUpdate update) {
            lines.add("update " + endpointId + " " + update.getStatus() + " " + update.getDataId());
        }

        ConnectCallback connectCallback() {
            return new ConnectCallback() {
                @Override
                public void onEstablish(String endpointId, ConnectInfo connectInfo) {
                    establish(endpointId, connectInfo);
                }

                @Override
                public void onResult(String endpointId, ConnectResult connectResult) {
                    lines.add("result " + endpointId + " " + connectResult.getStatus().getStatusCode());
                }

                @Override
                public void onDisconnected(String endpointId) {
                    lines.add("disconnected " + endpointId);
                }
            };
        }

        ScanEndpointCallback scanCallback() {
            return new ScanEndpointCallback() {
                @Override
                public void onFound(String endpointId, ScanEndpointInfo scanEndpointInfo) {
                    found(endpointId, scanEndpointInfo);
                }

                @Override
                public void onLost(String endpointId) {
                    lines.add("lost " + endpointId);
                }
            };
        }

        DataCallback dataCallback() {
            return new DataCallback() {
                @Override
                public void onReceived(String endpointId, Data data) {
                    received(endpointId, data);
                }

                @Override
                public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
                    update(endpointId, update);
                }
            };
        }

        IConnectCallback connectStub() {
            return new IConnectCallback.Stub() {
                @Override
                public void onEstablish(String endpointId, ConnectInfo info) {
                    establish(endpointId, info);
                }

                @Override
                public void onResult(String endpointId, int code, ChannelPolicy policy) {
                    lines.add("result " + endpointId + " " + code);
                }

                @Override
                public void onDisconnected(String endpointId) {
                    lines.add("disconnected " + endpointId);
                }

                @Override
                public void onRequestResult(String endpointId, int code) {
                    lines.add("request " + endpointId + " " + code);
                }
            };
        }

        IScanEndpointCallback scanStub() {
            return new IScanEndpointCallback.ScanEndpointCallbackStub() {
                @Override
                public void onEndpointFound(String endpointId, ScanEndpointInfo info) {
                    found(endpointId, info);
                }

                @Override
                public void onEndpointLost(String endpointId) {
                    lines.add("lost " + endpointId);
                }
            };
        }

        IDataCallback dataStub() {
            return new IDataCallback.Stub() {
                @Override
                public void onReceived(String endpointId, Data data) {
                    received(endpointId, data);
                }

                @Override
                public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
                    update(endpointId, update);
                }
            };
        }
    }
}
