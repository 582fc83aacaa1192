/*
 * Drives message put, get, unget and unput, status callbacks and engine triggers through the
 * per-activity MessageEngine and the NearbyMessages/PendingResult calls, down to the host's
 * MessageBoard, and checks what handlers receive and what the registries hold. setUp empties the
 * NearbyRegistry and StatusCallbackRegistry singletons by reflection and resumes a fresh activity
 * whose engine most tests use; tearDown closes every activity a test made that is not yet
 * destroyed. Host answers arrive asynchronously, so tests call settle before reading what a
 * Recorder found, and use idleFor to move the main looper's clock past timeouts.
 */
package com.huawei.hms.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.host.MessageBoard;
import com.huawei.hms.nearby.framework.internal.NearbyRegistry;
import com.huawei.hms.nearby.framework.internal.StatusCallbackRegistry;
import com.huawei.hms.nearby.message.GetCallback;
import com.huawei.hms.nearby.message.GetMessageRequest;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEngine;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessagePicker;
import com.huawei.hms.nearby.message.MessagePolicy;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The message calls, from Nearby.getMessageEngine and NearbyMessages.instance down to the
 * host's MessageBoard and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageEngineTest {
    /**
     * The action of the broadcast intents that pendingIntent builds; the test's receiver hands
     * intents with it to handleIntent.
     */
    private static final String DELIVERY = "com.huawei.hms.nearby.test.MESSAGE";

    private Application app;

    /**
     * Every activity made by newActivity, kept so tearDown can close the ones still alive.
     */
    private final List<ActivityController<Activity>> controllers = new ArrayList<>();

    /**
     * The activity from setUp; tests that stop or destroy it use this controller.
     */
    private ActivityController<Activity> controller;

    private Activity activity;

    private MessageEngine engine;

    @Before
    public void setUp() throws Exception {
        app = NearbyTestSupport.setUpHost();
        // The registries are cleared before the activity and engine are made, so records left by
        // earlier tests cannot match this test's objects.
        clear(NearbyRegistry.getInstance());
        clear(StatusCallbackRegistry.getInstance());
        controller = newActivity();
        activity = controller.get();
        engine = Nearby.getMessageEngine(activity);
    }

    /**
     * No activity of these tests stays current for the tests that come after.
     */
    @After
    public void tearDown() {
        for (ActivityController<Activity> created : controllers) {
            if (!created.get().isDestroyed()) {
                created.close();
            }
        }
    }

    @Test
    public void putReachesGetsUntilUnputAndARepeatedPutSendsNothing() {
        Message message = message("hello", "a");
        ok(engine.put(message));
        ok(engine.put(message));
        Recorder before = new Recorder();
        ok(engine.get(before));
        settle();
        assertEquals(List.of(message), before.found);

        ok(engine.unput(message));
        Recorder after = new Recorder();
        ok(engine.get(after));
        settle();
        assertEquals(List.of(), after.found);
    }

    @Test
    public void putOptionCallbackHearsTimeoutAfterItsTime() {
        AtomicInteger timeouts = new AtomicInteger();
        PutOption option = new PutOption.Builder().setPolicy(new MessagePolicy(2))
            .setCallback(timeouts::incrementAndGet).build();
        ok(engine.put(message("hello", "a"), option));
        idleFor(1);
        assertEquals(0, timeouts.get());
        idleFor(1);
        assertEquals(1, timeouts.get());
    }

    @Test
    public void getsReceiveWhatTheirPickerWantsUntilUnget() {
        Recorder typed = new Recorder();
        Recorder all = new Recorder();
        ok(engine.get(typed, getOption(new MessagePicker.Builder().addMsgType("a").setIncludeIBeacon(true).build(),
            null, 300)));
        ok(engine.get(all, getOption(new MessagePicker.Builder().setIncludeAll(true).build(), null, 300)));
        Message wanted = message("wanted", "a");
        Message other = message("other", "b");
        ok(engine.put(wanted));
        ok(engine.put(other));
        MessageBoard.sightBeacon(app, 2, bytes("beacon"), "b");
        MessageBoard.sightBeacon(app, 4, bytes("ibeacon"), "b");
        MessageBoard.sightBeacon(app, 5, bytes("eddystone"), "b");
        settle();
        // Of the sightings, the typed picker gets only the one sent with code 4, after its wanted
        // put; the other put and the rest go only to the all picker.
        assertEquals(List.of(wanted, message("ibeacon", "b")), typed.found);
        assertEquals(List.of(wanted, other, message("beacon", "b"), message("ibeacon", "b"),
            message("eddystone", "b")), all.found);

        ok(engine.unget(typed));
        ok(engine.put(message("late", "a")));
        MessageBoard.sightBeacon(app, 4, bytes("ibeacon2"), "b");
        settle();
        // After unget, the late put and the second code-4 sighting go only to all: 5 + 2 = 7,
        // while typed stays at 2.
        assertEquals(2, typed.found.size());
        assertEquals(7, all.found.size());
    }

    @Test
    public void getOptionCallbackHearsTimeoutAndTheGetEnds() {
        Recorder recorder = new Recorder();
        AtomicInteger timeouts = new AtomicInteger();
        ok(engine.get(recorder, getOption(null, timeouts::incrementAndGet, 2)));
        idleFor(2);
        assertEquals(1, timeouts.get());
        ok(engine.put(message("hello", "a")));
        settle();
        assertEquals(List.of(), recorder.found);
    }

    @Test
    public void pendingIntentGetDeliversThroughHandleIntentUntilUngetOrTimeout() {
        Recorder recorder = new Recorder();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                engine.handleIntent(intent, recorder);
            }
        }, new IntentFilter(DELIVERY), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent pendingIntent = pendingIntent(0);
        PendingIntent timed = pendingIntent(1);
        AtomicInteger timeouts = new AtomicInteger();
        ok(engine.get(pendingIntent));
        ok(engine.get(timed, getOption(new MessagePicker.Builder().setIncludeBeacon(true).build(),
            timeouts::incrementAndGet, 2)));
        MessageBoard.sightBeacon(app, 2, bytes("beacon"), "b");
        settle();
        // One sighting, two deliveries: one for each PendingIntent get.
        assertEquals(List.of(message("beacon", "b"), message("beacon", "b")), recorder.found);

        idleFor(2);
        assertEquals(1, timeouts.get());
        MessageBoard.sightBeacon(app, 2, bytes("second"), "b");
        settle();
        // After the timed get's 2 s, only the untimed one delivers, so the count goes from 2 to 3.
        assertEquals(3, recorder.found.size());

        ok(engine.unget(pendingIntent));
        MessageBoard.sightBeacon(app, 2, bytes("third"), "b");
        settle();
        // After unget of the untimed PendingIntent nothing delivers, and the count stays at 3.
        assertEquals(3, recorder.found.size());
    }

    @Test
    public void statusCallbackIsHeldUntilUnregistered() throws Exception {
        StatusCallback callback = new StatusCallback() {
        };
        ok(engine.registerStatusCallback(callback));
        // Reads the registry's private field, so the check sees exactly the callbacks held, with
        // no API in between.
        assertEquals(List.of(callback), new ArrayList<>(statusCallbacks()));
        ok(engine.unregisterStatusCallback(callback));
        assertTrue(statusCallbacks().isEmpty());
    }

    @Test
    public void triggeredEngineOutlivesStopIsListedAfterDestroyAndCancelled() {
        MessageEnginePicker picker = new MessageEnginePicker("engine");
        NearbyRegistry registry = NearbyRegistry.getInstance();
        ok(engine.onTriggerMessageEngine(picker));
        // A second trigger of the same picker succeeds and leaves one record with state 1.
        ok(engine.onTriggerMessageEngine(picker));
        assertEquals(1, registry.getMessageEngineRecord(picker).getState());
        controller.pause().stop();
        assertNotNull(registry.getMessageEngineRecord(picker));
        controller.destroy();
        assertNull(registry.getMessageEngineRecord(picker));

        MessageEngine next = Nearby.getMessageEngine(newActivity().get());
        // Listing through the new engine returns the picker and sets its record to state 1 again.
        assertEquals(List.of(picker), ok(next.onListMessageEngine()));
        assertEquals(1, registry.getMessageEngineRecord(picker).getState());
        ok(next.onCancelMessageEngine(picker));
        assertNull(registry.getMessageEngineRecord(picker));
        assertEquals(List.of(), ok(next.onListMessageEngine()));
    }

    @Test
    public void activityStopEndsItsPutsAndGets() {
        Message message = message("hello", "a");
        Recorder recorder = new Recorder();
        ok(engine.put(message));
        ok(engine.get(recorder));
        settle();
        controller.pause().stop();
        NearbyRegistry registry = NearbyRegistry.getInstance();
        assertNull(registry.getMessageRecord(message));
        assertNull(registry.getMessageHandlerRecord(recorder, false));

        MessageEngine next = Nearby.getMessageEngine(newActivity().get());
        Recorder later = new Recorder();
        ok(next.get(later));
        ok(next.put(message("after", "a")));
        settle();
        assertEquals(List.of(message("after", "a")), later.found);
        assertEquals(List.of(message), recorder.found);
    }

    @Test
    public void legacyCallsAnswerStatusesThroughAwaitAndResultCallback() throws Exception {
        NearbyMessages messages = NearbyMessages.instance;
        HuaweiApiClient client = new HuaweiApiClient(activity);
        Message message = message("hello", "a");
        Recorder recorder = new Recorder();
        Recorder typed = new Recorder();
        StatusCallback callback = new StatusCallback() {
        };
        GetOption option = getOption(new MessagePicker.Builder().addMsgType("b").build(), null, 300);
        assertEquals(0, awaitOff(messages.put(client, message)));
        assertEquals(0, awaitOff(messages.get(client, recorder)));
        assertEquals(0, awaitOff(messages.get(client, typed, option)));
        assertEquals(0, awaitOff(messages.put(client, message("typed", "b"), PutOption.DEFAULT)));
        assertEquals(0, awaitOff(messages.get(client, pendingIntent(0))));
        assertEquals(0, awaitOff(messages.get(client, pendingIntent(1), option)));
        assertEquals(0, awaitOff(messages.registerStatusCallback(client, callback)));
        settle();
        assertEquals(List.of(message, message("typed", "b")), recorder.found);
        assertEquals(List.of(message("typed", "b")), typed.found);
        assertEquals(List.of(callback), new ArrayList<>(statusCallbacks()));
        NearbyRegistry registry = NearbyRegistry.getInstance();
        assertNotNull(registry.getPendingIntentRecord(pendingIntent(0), false));
        assertNotNull(registry.getPendingIntentRecord(pendingIntent(1), false));

        assertEquals(0, awaitOff(messages.unget(client, pendingIntent(0))));
        assertEquals(0, awaitOff(messages.unget(client, recorder)));
        assertEquals(0, awaitOff(messages.unput(client, message)));
        assertEquals(0, awaitOff(messages.unregisterStatusCallback(client, callback)));
        assertNull(registry.getPendingIntentRecord(pendingIntent(0), false));
        // Only pendingIntent(0) was ungot, so the record for request code 1 stays.
        assertNotNull(registry.getPendingIntentRecord(pendingIntent(1), false));
        assertNull(registry.getMessageHandlerRecord(recorder, false));
        assertNull(registry.getMessageRecord(message));
        assertTrue(statusCallbacks().isEmpty());

        assertEquals(0, byCallback(messages.put(client, message)).getStatusCode());
        // A client made on the Application context is refused with STATUS_NOT_ACTIVITY, through
        // both the callback and await.
        PendingResult<Status> notActivity = messages.get(new HuaweiApiClient(app), new Recorder());
        assertEquals(StatusCode.STATUS_NOT_ACTIVITY, byCallback(notActivity).getStatusCode());
        assertEquals(StatusCode.STATUS_NOT_ACTIVITY, awaitOff(notActivity));

        // An answered call's timed callback is heard once, and its timeout no longer fires.
        for (int run = 0; run < 30; run++) {
            PendingResult<Status> answered = messages.unget(client, new Recorder());
            List<Status> statuses = Collections.synchronizedList(new ArrayList<>());
            answered.setResultCallback(statuses::add, 2, TimeUnit.SECONDS);
            waitUntil(() -> !statuses.isEmpty());
            idleFor(2);
            assertEquals(1, statuses.size());
            assertEquals(0, statuses.get(0).getStatusCode());
            assertFalse(answered.isCanceled());
        }
    }

    @Test
    public void stateAndContextChecksFailWithTheirCodes() {
        // Engines made from the Application context refuse get with STATUS_NOT_ACTIVITY.
        assertEquals(StatusCode.STATUS_NOT_ACTIVITY, code(Nearby.getMessageEngine(app).get(new Recorder())));

        // Five PendingIntent gets succeed, with request codes 0 to 4; the sixth fails with
        // STATUS_REQUEST_LIMIT.
        for (int i = 0; i < 5; i++) {
            ok(engine.get(pendingIntent(i)));
        }
        assertEquals(StatusCode.STATUS_REQUEST_LIMIT, code(engine.get(pendingIntent(5))));

        // A handler that blocks the host's answers keeps the engine's trigger unanswered (state 0).
        CountDownLatch release = new CountDownLatch(1);
        // This handler blocks in onFound until release; the sighting below reaches it and holds
        // the host's answers back.
        ok(engine.get(new Recorder() {
            @Override
            public void onFound(Message message) {
                await(release);
            }
        }));
        MessageBoard.sightBeacon(app, 2, bytes("beacon"), "b");
        MessageEnginePicker picker = new MessageEnginePicker("engine");
        // Stays unanswered while the handler blocks, so a second trigger and a cancel of the same
        // picker fail with STATUS_ENGINE_STATE_ERROR.
        Task<Void> trigger = engine.onTriggerMessageEngine(picker);
        try {
            assertEquals(StatusCode.STATUS_ENGINE_STATE_ERROR, code(engine.onTriggerMessageEngine(picker)));
            assertEquals(StatusCode.STATUS_ENGINE_STATE_ERROR, code(engine.onCancelMessageEngine(picker)));
        } finally {
            // Released in finally, so a failed assertion does not leave the handler blocked for
            // the whole 10 s await.
            release.countDown();
        }
        ok(trigger);
        ok(engine.onCancelMessageEngine(picker));
    }

    @Test
    public void onlyPutsAndPickersThatWantAppMessagesNeedTheNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MessagePicker typed = new MessagePicker.Builder().addMsgType("a").build();
        MessagePicker beaconsOnly = new MessagePicker.Builder().setIncludeBeacon(true).build();
        assertEquals(StatusCode.STATUS_NETWORK_UNAVAILABLE, code(engine.put(message("hello", "a"))));
        Recorder retried = new Recorder();
        assertEquals(StatusCode.STATUS_NETWORK_UNAVAILABLE, code(engine.get(retried, getOption(typed, null, 300))));
        assertEquals(StatusCode.STATUS_NETWORK_UNAVAILABLE,
            code(engine.get(pendingIntent(0), getOption(typed, null, 300))));
        Recorder recorder = new Recorder();
        ok(engine.get(recorder, getOption(beaconsOnly, null, 300)));
        MessageBoard.sightBeacon(app, 2, bytes("beacon"), "b");
        settle();
        assertEquals(List.of(message("beacon", "b")), recorder.found);

        // With the network back, the failed gets start for real: the board knows them at unget.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ok(engine.get(retried, getOption(typed, null, 300)));
        ok(engine.get(pendingIntent(0), getOption(typed, null, 300)));
        ok(engine.unget(retried));
        ok(engine.unget(pendingIntent(0)));
    }

    @Test
    public void aGetAnsweredWithAFailingStatusOrAnUnreadableBodyFails() {
        GetMessageRequest request = new GetMessageRequest(new MessagePolicy(300), null, 0);
        TaskCompletionSource<Void> refused = new TaskCompletionSource<>();
        new GetMessageTaskApiCall(request, null, new Recorder()).onAnswer(null,
            new ResponseErrorCode(StatusCode.STATUS_NOT_STARTED, 0, "refused", null), null, refused);
        assertEquals(StatusCode.STATUS_NOT_STARTED, code(refused.getTask()));
        TaskCompletionSource<Void> unreadable = new TaskCompletionSource<>();
        new GetMessageTaskApiCall(request, null, new Recorder()).onAnswer(null,
            new ResponseErrorCode(0, 0, "ok", null), "not base64!", unreadable);
        assertTrue(unreadable.getTask().isComplete());
        assertFalse(unreadable.getTask().isSuccessful());
    }

    @Test
    public void legacyResultsEndOnceWhenTheirTaskFailsOrAnswersAfterTheTimeout() throws Exception {
        // A PendingResultImpl whose task fails with STATUS_INTERNAL_ERROR.
        PendingResult<Status> failed = new PendingResultImpl<>(
            () -> Tasks.fromException(new ApiException(new Status(StatusCode.STATUS_INTERNAL_ERROR))));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // await runs off the main thread and returns null when the task fails; the callback is
            // given null as well.
            assertNull(executor.submit(() -> failed.await()).get(10, TimeUnit.SECONDS));
        } finally {
            executor.shutdown();
        }
        assertNull(byCallback(failed));

        TaskCompletionSource<Status> late = new TaskCompletionSource<>();
        PendingResult<Status> timed = new PendingResultImpl<>(late::getTask);
        List<Status> statuses = Collections.synchronizedList(new ArrayList<>());
        // A 1 s callback timeout, passed before the task completes.
        timed.setResultCallback(statuses::add, 1, TimeUnit.SECONDS);
        idleFor(1);
        late.setResult(new Status(StatusCode.STATUS_SUCCESS));
        // The late result is set from the test thread; the sleep and idle give it time to show up
        // as a second status before the check.
        Thread.sleep(200);
        NearbyTestSupport.idle();
        // Only the timeout's null is recorded, and the result counts as canceled.
        assertEquals(Collections.singletonList(null), statuses);
        assertTrue(timed.isCanceled());
    }

    @Test
    public void undoingWhatWasNeverDoneCompletesWithoutARequest() {
        // The board answers STATUS_NOT_STARTED to an unknown id, so a request sent would fail these.
        ok(engine.unput(message("never", "a")));
        ok(engine.unget(new Recorder()));
        ok(engine.unget(pendingIntent(0)));
        ok(engine.onCancelMessageEngine(new MessageEnginePicker("never")));
    }

    /**
     * Keeps every message found, in order; onLost throws, so any lost message fails the test.
     */
    private static class Recorder extends MessageHandler {
        final List<Message> found = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onFound(Message message) {
            found.add(message);
        }

        @Override
        public void onLost(Message message) {
            throw new AssertionError("lost " + message);
        }
    }

    private ActivityController<Activity> newActivity() {
        // setup() takes the activity through create, start and resume, so its engine has a current
        // activity.
        ActivityController<Activity> created = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(created);
        return created;
    }

    private static Message message(String content, String type) {
        return new Message(bytes(content), type);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static GetOption getOption(MessagePicker picker, GetCallback callback, int seconds) {
        return new GetOption.Builder().setPicker(picker).setPolicy(new MessagePolicy(seconds)).setCallback(callback)
            .build();
    }

    private PendingIntent pendingIntent(int requestCode) {
        // With the same request code and an equal intent, getBroadcast gives back an equal
        // PendingIntent, which is how the registry lookups in these tests match it.
        Intent intent = new Intent(DELIVERY).setPackage(app.getPackageName());
        // Android 12 and later require a mutability flag; MUTABLE lets whoever sends the intent
        // fill in extras.
        return PendingIntent.getBroadcast(app, requestCode, intent, PendingIntent.FLAG_MUTABLE);
    }

    private static <T> T ok(Task<T> task) {
        NearbyTestSupport.await(task);
        // The assertion message is the exception's text, so a failure shows why the task failed.
        assertTrue(String.valueOf(task.getException()), task.isSuccessful());
        return task.getResult();
    }

    /**
     * Fails the test if the task succeeded; it casts the exception to ApiException to read its
     * status code.
     */
    private static int code(Task<?> task) {
        NearbyTestSupport.await(task);
        assertFalse(task.isSuccessful());
        return ((ApiException) task.getException()).getStatusCode();
    }

    /**
     * Lets every answer the host has sent so far arrive: the host answers in order, so once a later
     * call is answered the earlier answers are in; then what they posted to the main looper runs.
     */
    private void settle() {
        // Uses an Application-context engine: onListMessageEngine succeeds there, while get is
        // refused.
        ok(Nearby.getMessageEngine(app).onListMessageEngine());
        NearbyTestSupport.idle();
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock on and runs whatever falls due meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void await(CountDownLatch latch) {
        try {
            // Bounded at 10 s, so a missing countDown fails the test instead of hanging it.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * PendingResult.await refuses the main thread, which is the test's own.
     */
    private static int awaitOff(PendingResult<Status> result) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Each call gets its own single-thread executor and is bounded at 10 s; the executor
            // is shut down even on failure.
            return executor.submit(() -> result.await()).get(10, TimeUnit.SECONDS).getStatusCode();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Returns the first status delivered, waiting up to 10 s; any later status is not checked.
     */
    private static Status byCallback(PendingResult<Status> result) {
        List<Status> statuses = Collections.synchronizedList(new ArrayList<>());
        result.setResultCallback(statuses::add);
        waitUntil(() -> !statuses.isEmpty());
        return statuses.get(0);
    }

    private static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline of 10 s, with an idle between checks so callbacks posted to the
        // main looper can run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            NearbyTestSupport.idle();
        }
    }

    private static Collection<?> statusCallbacks() throws Exception {
        // Reads the private "callbacks" field by name; the cast assumes it holds a Collection.
        return (Collection<?>) field(StatusCallbackRegistry.getInstance(), "callbacks");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Empties the maps and sets of a process-wide registry, which outlives each test.
     */
    private static void clear(Object registry) throws Exception {
        for (Field field : registry.getClass().getDeclaredFields()) {
            // Static fields are skipped, so the singleton stays in place; fields that are neither
            // a Map nor a Collection are left as they are.
            if (!Modifier.isStatic(field.getModifiers())) {
                Object value = field(registry, field.getName());
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                }
            }
        }
    }
}
