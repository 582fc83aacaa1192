/*
 * Drives the library end to end against two in-process nearby services that share one simulated
 * air. B's service advertises, and the library on A scans, connects, exchanges bytes both ways,
 * publishes and receives a message, then shares a Wi-Fi setting after a confirmation screen.
 * Library callbacks on A append lines to appA, and B's service-side stubs append to peer. Each
 * step waits, through Heard.await or done, for the event or task before it while the main looper
 * runs, and that waiting is what keeps the calls in order.
 */
package com.huawei.hms.nearby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.host.ApiHost;
import com.huawei.hms.host.NearbyServiceHost;
import com.huawei.hms.nearby.common.internal.WifiShareAlertActivityProxy;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineImpl;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEngine;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library used as an app would, on this phone "A", with a second phone "B" nearby. Not part of
 * the test run: see "Example" in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyExample {
    /**
     * B broadcasts under this same id and A scans for it.
     */
    private static final String SERVICE_ID = "com.example.chat";

    /**
     * Default options, used by both of B's broadcasts.
     */
    private static final BroadcastOption BROADCAST = new BroadcastOption.Builder().build();

    /**
     * Collects lines from the library's callbacks on A; the padded name lines up the printed
     * columns with peer's.
     */
    private final Heard appA = new Heard("A app    ");

    /**
     * Collects lines from the stubs handed to B's service, B's side of each exchange.
     */
    private final Heard peer = new Heard("B service");

    @Test
    public void run() {
        // The host's part: the platform and its nearby service on phone A, the app's activity, and
        // phone B on the same air, driven through its own service.
        Application app = NearbyTestSupport.setUpHost();
        // Names phone A in global settings; the connection request below sends the same name.
        Settings.Global.putString(app.getContentResolver(), "unified_device_name", "Alice");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NearbyServiceHost.Air air = new NearbyServiceHost.Air();
        NearbyServiceHost serviceA = new NearbyServiceHost(air, "A");
        // Makes a bind to the nearby service component return serviceA, so the library talks to
        // phone A's host in process.
        shadowOf(app).setComponentNameAndServiceForBindService(ApiHost.nearbyServiceComponent(app), serviceA);
        // Also registers the component with the package manager, so a lookup of the service finds
        // what the binding above serves.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(ApiHost.nearbyServiceComponent(app));
        NearbyServiceHost serviceB = new NearbyServiceHost(air, "B");
        // B is already broadcasting on the shared air before A starts scanning, and its connection
        // events go to peer's stub.
        serviceB.startBroadcasting2("Bob", SERVICE_ID, peer.connectStub(), BROADCAST);

        // Discovery, a connection, and bytes both ways.
        DiscoveryEngineImpl discovery = new DiscoveryEngineImpl(app);
        TransferEngineImpl transfer = new TransferEngineImpl(app);
        done(discovery.startScan(SERVICE_ID, new ScanEndpointCallback() {
            @Override
            public void onFound(String endpointId, ScanEndpointInfo info) {
                appA.add("found " + endpointId + " (" + info.getName() + ")");
            }

            @Override
            public void onLost(String endpointId) {
                appA.add("lost " + endpointId);
            }
        }, new ScanOption.Builder().build()));
        // "B" is the endpoint id that requestConnect addresses next.
        appA.await("found B");
        done(discovery.requestConnect("Alice", "B", new ConnectCallback() {
            @Override
            public void onEstablish(String endpointId, ConnectInfo info) {
                appA.add("connection offered with " + endpointId + " (" + info.getEndpointName() + ")");
            }

            @Override
            public void onResult(String endpointId, ConnectResult result) {
                appA.add("connection result " + endpointId + ": " + result.getStatus().getStatusCode());
            }

            @Override
            public void onDisconnected(String endpointId) {
                appA.add("disconnected " + endpointId);
            }
        }));
        appA.await("connection offered");
        // Both sides must have seen the offer before either accepts.
        peer.await("connection offered");
        done(discovery.acceptConnect("B", new DataCallback() {
            @Override
            public void onReceived(String endpointId, Data data) {
                appA.add("received from " + endpointId + ": \"" + new String(data.asBytes()) + "\"");
            }

            @Override
            public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
                appA.add("transfer with " + endpointId + ": status " + update.getStatus() + ", "
                    + update.getBytesTransferred() + " of " + update.getTotalBytes() + " bytes");
            }
        }));
        // A's accept alone is not enough: the connection result is awaited only after B's service
        // has accepted too.
        serviceB.acceptConnect2("A", peer.dataStub());
        appA.await("connection result");
        done(transfer.sendData("B", Data.fromBytes("hello Bob".getBytes())));
        peer.await("received");
        // Including the success status in the prefix skips any earlier update line for this
        // transfer; that line stays in the list.
        appA.await("transfer with B: status " + TransferStateUpdate.STATUS_TRANSFER_SUCCESS);
        // B replies through its service to a one-element endpoint list.
        serviceB.sendData2(Collections.singletonList("A"), Data.fromBytes("hi Alice".getBytes()));
        appA.await("received");
        // Tears down in reverse: disconnect, stop scanning, stop B's broadcast.
        discovery.disconnect("B");
        appA.await("disconnected");
        discovery.stopScan();
        serviceB.stopBroadcasting2(SERVICE_ID);

        // A message put and received by a subscriber.
        MessageEngine messages = Nearby.getMessageEngine(activity);
        // Subscribes first, then puts, and waits for the handler to report the put message.
        done(messages.get(new MessageHandler() {
            @Override
            public void onFound(Message message) {
                appA.add("message found: \"" + new String(message.getContent()) + "\" (" + message.getType() + ")");
            }

            @Override
            public void onLost(Message message) {
                appA.add("message lost: \"" + new String(message.getContent()) + "\"");
            }
        }));
        done(messages.put(new Message("lunch at noon".getBytes(), "note")));
        appA.await("message found");

        // Wi-Fi share: this phone shares its Wi-Fi setting with B, which asks for one.
        serviceA.setWifiConfig("ssid=office");
        // B's service registers for Wi-Fi share before broadcasting under the share id below.
        serviceB.registerWifiShare2();
        WifiShareEngineImpl wifiShare = new WifiShareEngineImpl(app);
        done(wifiShare.startWifiShare(new WifiShareCallback() {
            @Override
            public void onFound(String endpointId, ScanEndpointInfo info) {
                appA.add("Wi-Fi share found " + endpointId + " (" + info.getName() + ")");
            }

            @Override
            public void onLost(String endpointId) {
                appA.add("Wi-Fi share lost " + endpointId);
            }

            @Override
            public void onFetchAuthCode(String endpointId, String authCode) {
                appA.add("Wi-Fi share auth code for " + endpointId);
            }

            @Override
            public void onWifiShareResult(String endpointId, int statusCode) {
                appA.add("Wi-Fi share result " + endpointId + ": " + statusCode);
            }
        }, WifiSharePolicy.POLICY_SHARE));
        // B now broadcasts under the app's package name followed by NearbyWifiShare, the name the
        // share scan reports B under in the next await.
        serviceB.startBroadcasting2("Bob", app.getPackageName() + "NearbyWifiShare", peer.connectStub(), BROADCAST);
        appA.await("Wi-Fi share found B");
        done(wifiShare.shareWifiConfig("B"));
        // This is a second "connection offered" line for peer; the first was removed at its
        // earlier await, so this wait needs the new offer from shareWifiConfig.
        peer.await("connection offered");
        serviceB.acceptConnect2("A", peer.dataStub());
        serviceB.handleWifiShare("A", peer.wifiStub());
        // The share does not finish until the user confirms on A.
        userSaysYes(app);
        appA.await("Wi-Fi share result B");
        peer.await("Wi-Fi share status");
        // Shows the setting that reached B's service.
        System.out.println("B service  Wi-Fi setting now: " + serviceB.getWifiConfig());
        done(wifiShare.stopWifiShare());
    }

    /**
     * The host's part: the library's alert activity opens the platform's confirmation screen; the
     * user taps yes.
     */
    private static void userSaysYes(Application app) {
        // Polls up to ten seconds for the library to start an activity, running the main looper
        // between tries.
        Intent alert;
        long end = System.currentTimeMillis() + 10_000;
        while ((alert = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            NearbyTestSupport.idle();
        }
        if (alert == null) {
            throw new AssertionError("no confirmation screen");
        }
        WifiShareAlertActivityProxy proxy =
            Robolectric.buildActivity(WifiShareAlertActivityProxy.class, alert).setup().get();
        // Answers with the request code the proxy used when it started its intent sender, so the
        // result reaches that request.
        int requestCode = shadowOf(proxy).getLastIntentSenderRequest().requestCode;
        shadowOf(proxy).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    /**
     * Waits for the task, then fails with the task's own exception as the cause if it did not
     * succeed.
     */
    private static <T> void done(Task<T> task) {
        NearbyTestSupport.await(task);
        if (!task.isSuccessful()) {
            throw new AssertionError("task failed", task.getException());
        }
    }

    /**
     * One phone's events, one line each; await prints the first one starting with the given text.
     */
    private static final class Heard {
        private final String who;

        /**
         * Callbacks may add from other threads while await reads, so the list is synchronized and
         * iterated under its lock.
         */
        private final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        Heard(String who) {
            this.who = who;
        }

        void add(String line) {
            lines.add(line);
        }

        /**
         * Finds the first line starting with the prefix, removes it, prints it with the phone's
         * name and returns; the removal keeps one event from satisfying two waits.
         */
        void await(String start) {
            // Gives up after ten seconds of real time.
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
                synchronized (lines) {
                    for (String line : lines) {
                        if (line.startsWith(start)) {
                            // Removing inside the loop is only safe because the method returns at
                            // once, before the iterator moves on.
                            lines.remove(line);
                            System.out.println(who + "  " + line);
                            return;
                        }
                    }
                }
                // Runs outside the lock so callbacks can add lines while the main looper and
                // background threads make progress.
                NearbyTestSupport.idle();
            }
            // The message lists every line not yet consumed.
            throw new AssertionError(who + " did not hear \"" + start + "\"; heard: " + lines);
        }

        /**
         * Uses the same line formats as A's callbacks, so one prefix such as "connection offered"
         * works for either phone.
         */
        IConnectCallback connectStub() {
            return new IConnectCallback.Stub() {
                @Override
                public void onEstablish(String endpointId, ConnectInfo info) {
                    add("connection offered with " + endpointId + " (" + info.getEndpointName() + ")");
                }

                @Override
                public void onResult(String endpointId, int code, ChannelPolicy policy) {
                    add("connection result " + endpointId + ": " + code);
                }

                @Override
                public void onDisconnected(String endpointId) {
                    add("disconnected " + endpointId);
                }

                @Override
                public void onRequestResult(String endpointId, int code) {
                    add("request " + endpointId + ": " + code);
                }
            };
        }

        /**
         * Transfer updates here print "transfer from" and the status only, unlike A's "transfer
         * with" lines.
         */
        IDataCallback dataStub() {
            return new IDataCallback.Stub() {
                @Override
                public void onReceived(String endpointId, Data data) {
                    add("received from " + endpointId + ": \"" + new String(data.asBytes()) + "\"");
                }

                @Override
                public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
                    add("transfer from " + endpointId + ": status " + update.getStatus());
                }
            };
        }

        /**
         * Records B's Wi-Fi share status reports, which the last peer await in run waits for.
         */
        WifiShareCallback.Stub wifiStub() {
            return new WifiShareCallback.Stub() {
                @Override
                public void onStatus(String name, int code) {
                    add("Wi-Fi share status " + name + ": " + code);
                }
            };
        }
    }
}
