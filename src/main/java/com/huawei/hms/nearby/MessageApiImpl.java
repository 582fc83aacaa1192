/*
 * Implements the message API by keeping client-side records in NearbyRegistry and sending requests
 * through doWrite. Publish, subscribe and engine-trigger calls first run availability checks, then
 * return a completed task when a record for the same key already exists; otherwise they store a
 * new record and write a request. The matching un- calls take out or mark that record and write
 * the opposite request. Subscriptions given a callback get a delayed timeout task on the
 * main-thread executor, triggered engines get an eight-hour expiry task that cancels them, and
 * responses delivered through an intent are parsed and routed to a per-request dispatcher.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Api;
import com.huawei.hms.nearby.common.internal.ArgumentChecks;
import com.huawei.hms.nearby.common.internal.AvailabilityChecker;
import com.huawei.hms.nearby.framework.internal.MessageEngineRecord;
import com.huawei.hms.nearby.framework.internal.MessageHandlerRecord;
import com.huawei.hms.nearby.framework.internal.MessageRecord;
import com.huawei.hms.nearby.framework.internal.NearbyRegistry;
import com.huawei.hms.nearby.framework.internal.PendingIntentRecord;
import com.huawei.hms.nearby.framework.internal.SafeIntent;
import com.huawei.hms.nearby.framework.internal.StatusCallbackRegistry;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.nearby.message.CancelMessageEngineRequest;
import com.huawei.hms.nearby.message.GetCallback;
import com.huawei.hms.nearby.message.GetMessageRequest;
import com.huawei.hms.nearby.message.GetMessageResponse;
import com.huawei.hms.nearby.message.GetMsgPendingIntentRequest;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessageHandlerDispatcher;
import com.huawei.hms.nearby.message.MessageOption;
import com.huawei.hms.nearby.message.MessagePicker;
import com.huawei.hms.nearby.message.PutMessageRequest;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;
import com.huawei.hms.nearby.message.StopEngineRequest;
import com.huawei.hms.nearby.message.TriggerMessageEngineRequest;
import com.huawei.hms.nearby.message.UnGetMessageRequest;
import com.huawei.hms.nearby.message.UnGetMsgPendingIntentRequest;
import com.huawei.hms.nearby.message.UnPutMessageRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageApiImpl extends NearbyHuaweiApi<MessageOption> implements MessageApi {

  /**
   * One Api descriptor shared by every instance and passed to the superclass together with the
   * option.
   */
  private static final Api<MessageOption> API = new Api<MessageOption>("nearby.api");
  private Context context;
  private MessageOption messageOption;
  private NearbyRegistry registry;

  /**
   * With an Activity, lifecycle callbacks are registered so that stopping or destroying this
   * activity runs onStop.
   */
  public MessageApiImpl(Activity activity, MessageOption option) {
    super(activity, API, option);
    init(activity, option);
    activity.getApplication()
        .registerActivityLifecycleCallbacks(new MessageActivityLifecycleCallbacks(activity, this));
  }

  /**
   * A plain context gets no lifecycle tracking, and checkActivity later fails subscribe,
   * unsubscribe, publish and unpublish with 8055.
   */
  public MessageApiImpl(Context context, MessageOption option) {
    super(context, API, option);
    init(context, option);
  }

  /**
   * Nothing is scheduled without a callback, so such a get is never ended from here. The delay is
   * the timeout in seconds turned into milliseconds, e.g. 30 gives 30000.
   */
  private void scheduleTimeout(int timeout, GetCallback callback, MessageHandler handler,
      PendingIntent pendingIntent) {
    if (callback == null) {
      return;
    }
    // On timeout, drop the subscription and notify the callback.
    MainThreadExecutor
        .getInstance()
        .postDelayed(
            GetMessageRunnable.create(this, handler, pendingIntent, callback),
            TimeUnit.SECONDS.toMillis(timeout));
  }

  /**
   * Run by GetMessageRunnable when the get's time is up.
   */
  static void endTimedOutGet(MessageApiImpl engine, MessageHandler handler, PendingIntent pendingIntent,
      GetCallback callback) {
    // Only the subscription that was passed is undone: a handler from subscribeWithOption or a
    // pending intent from subscribeIntentWithOption. If it was already removed, the un- call
    // returns a completed task without writing.
    if (handler != null) {
      engine.unGetHandler(handler);
    }
    if (pendingIntent != null) {
      engine.unGetPendingIntent(pendingIntent);
    }
    // The callback hears of the timeout whether or not the subscription was still registered.
    callback.onTimeout();
  }

  /**
   * Shared by both constructors. Records are looked up in the registry by message, handler,
   * pending intent or picker, not by this instance.
   */
  private void init(Context context, MessageOption option) {
    this.context = context;
    messageOption = option;
    registry = NearbyRegistry.getInstance();
  }

  /**
   * Removing the runnable first leaves only the newest expiry pending, so each trigger restarts
   * the window: 60*60*8 = 28800 seconds, posted as 28,800,000 ms.
   */
  private void resetTimeout(Runnable runnable) {
    MainThreadExecutor.getInstance().removeCallbacks(runnable);
    MainThreadExecutor.getInstance()
        .postDelayed(runnable, TimeUnit.SECONDS.toMillis(60 * 60 * 8 /* seconds */));
  }

  /**
   * A null response is ignored, as is any type other than 2, 4 or 5. The dispatcher is created
   * once per requestId and then reused, so later responses go to the handler given on the first
   * call, even when another handler is passed.
   */
  private void dispatchResponse(String requestId, GetMessageResponse response,
      MessagePicker messagePicker, MessageHandler handler) {
    if (response == null) {
      return;
    }
    int type = response.getType();
    if (type != 2
        && type != 5
        && type != 4) {
      return;
    }
    MessageHandlerDispatcher dispatcher = registry.getDispatcher(requestId);
    if (dispatcher == null) {
      dispatcher = new MessageHandlerDispatcher(handler);
      registry.putDispatcher(requestId, dispatcher);
    }
    // isNeedAppMessage is only logged here; the other three checks decide dispatch below.
    NearbyLog.info(
        "MessageApiImpl",
        "isNeedAppMessage:"
            + MessagePickerChecks.isNeedAppMessage(messagePicker)
            + " -->>isNeedBeaconMessage:"
            + MessagePickerChecks.isNeedBeaconMessage(messagePicker)
            + " -->>isNeedIBeacon:"
            + MessagePickerChecks.isNeedIBeacon(messagePicker)
            + " -->>isNeedEddystone:"
            + MessagePickerChecks.isNeedEddystone(messagePicker));
    // Each type has its own picker gate: type 2 goes to dispatchFound when beacon messages are
    // wanted, type 5 goes to dispatchLost when Eddystone is wanted, and type 4 goes to
    // dispatchBeacon when iBeacon is wanted.
    switch (type) {
      case 2:
        if (MessagePickerChecks.isNeedBeaconMessage(messagePicker)) {
          dispatcher.dispatchFound(response);
        }
        break;
      case 5:
        if (MessagePickerChecks.isNeedEddystone(messagePicker)) {
          dispatcher.dispatchLost(response);
        }
        break;
      case 4:
        // A type 4 response is dispatched only when it carries a message.
        if (MessagePickerChecks.isNeedIBeacon(messagePicker) && response.getMessage() != null) {
          dispatcher.dispatchBeacon(response);
        }
        break;
      default:
        NearbyLog.info("MessageApiImpl", "other type, no action.");
        break;
    }
  }

  /**
   * A picker that isPickerValid rejects counts as supported with no check at all; any other
   * picker, a null one included, needs the availability-and-network check to return 0.
   */
  private boolean isPickerSupported(MessagePicker picker) {
    return !isPickerValid(picker) || checkAvailabilityAndNetwork(context) == 0;
  }

  @Override
  public int getApiLevel() {
    return apiLevel;
  }

  @Override
  public Task<List<MessageEnginePicker>> getMessageEngines() {
    // No availability check runs here; the request is only filled and written.
    BaseRequest request = fillRequest(new BaseRequest());
    return doWrite(new ListMessageEngineTask(request));
  }

  @Override
  public Task<Void> unsubscribeIntent(PendingIntent pendingIntent) {
    // Availability is checked before the null check, so an unavailable service fails the task even
    // for a null pending intent.
    int errorCode = checkAvailability(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }
    ArgumentChecks.checkNotNull(pendingIntent);
    return unGetPendingIntent(pendingIntent);
  }

  @Override
  public Task<Void> subscribeIntentWithOption(PendingIntent pendingIntent, GetOption option) {
    int errorCode = checkAvailability(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }

    ArgumentChecks.checkNotNull(pendingIntent);
    ArgumentChecks.checkNotNull(option);
    ArgumentChecks.checkNotNull(option.getPolicy());

    // A pending intent that already has a record makes the call succeed without a new request, and
    // the repeat call's option is ignored.
    PendingIntentRecord pendingIntentRecord =
        registry.getPendingIntentRecord(pendingIntent, /* needRemove */ false);
    if (pendingIntentRecord != null) {
      return NearbyTasks.completedVoidTask();
    }
    // The engine limit is checked only for new subscriptions, so repeats still succeed once the
    // limit is reached.
    if (registry.hasEngineLimit()) {
      errorCode = 8059;
      return NearbyTasks.failedTask(errorCode);
    }
    // The record is stored before the request is built so that the request id can be set on it; it
    // is taken out again if the picker check fails.
    pendingIntentRecord = new PendingIntentRecord();
    registry.putPendingIntentRecord(pendingIntent, pendingIntentRecord);

    GetMsgPendingIntentRequest request =
        fillRequest(new GetMsgPendingIntentRequest(option.getPolicy(), option.getPicker()));
    request.setMessagePermissions(messageOption.getPermissions());
    pendingIntentRecord.setRequestId(request.getRequestId());
    if (!isPickerSupported(request.getPicker())) {
      // The get never started: its record goes, so that a retry sends the request.
      registry.getPendingIntentRecord(pendingIntent, /* needRemove */ true);
      errorCode = 8002;
      return NearbyTasks.failedTask(errorCode);
    }
    // The timeout uses the request's ttl in seconds and carries only the pending intent, so expiry
    // runs unGetPendingIntent.
    scheduleTimeout(request.getTtlSeconds(), option.getCallback(), null, pendingIntent);
    return doWrite(new GetMsgPendingIntentTaskApiCall(request, pendingIntent));
  }

  @Override
  public Task<Void> unpublish(Message message) {
    // checkAll needs an Activity context first, then availability and network; a plain context
    // fails with 8055.
    int errorCode = checkAll(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }
    ArgumentChecks.checkNotNull(message);
    MessageRecord record = registry.getMessageRecord(message);
    // A message with no record counts as already unpublished and succeeds without a write.
    if (record == null) {
      return NearbyTasks.completedVoidTask();
    }
    UnPutMessageRequest request = fillRequest(new UnPutMessageRequest(message));
    // The unput reuses the message id and expire time stored on the record, so it names the same
    // publication as the put.
    request.setRequestId(record.getMessageId());
    request.setExpireTime(record.getExpireTime());
    // The record stays in the registry with state 3; it is not taken out here.
    record.setState(3);
    return doWrite(new UnPutMessageTaskApiCall(request));
  }

  @Override
  public Task<Void> publishWithOption(Message message, PutOption option) {
    int errorCode = checkAll(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }
    ArgumentChecks.checkNotNull(message);
    ArgumentChecks.checkNotNull(option);
    ArgumentChecks.checkNotNull(option.getPolicy());

    // A message that already has a record, in any state, returns success without a new put.
    MessageRecord messageRecord = registry.getMessageRecord(message);
    if (messageRecord != null) {
      return NearbyTasks.completedVoidTask();
    }
    messageRecord = new MessageRecord();
    registry.putMessageRecord(message, messageRecord);
    PutMessageRequest request = fillRequest(new PutMessageRequest(message, option.getPolicy()));
    request.setMessagePermissions(messageOption.getPermissions());
    // State 1 is set as the put is written; unpublish later sets 3 on this same record.
    messageRecord.setState(1);
    return doWrite(new PutMessageTaskApiCall(request, option));
  }

  @Override
  public Task<Void> cancelMessageEngine(MessageEnginePicker messagePicker) {
    // No availability check is made; a picker with no engine record succeeds without a write.
    ArgumentChecks.checkNotNull(messagePicker);
    return cancelEngine(messagePicker);
  }

  @Override
  public Task<Void> unsubscribe(MessageHandler handler) {
    int errorCode = checkActivity(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }
    ArgumentChecks.checkNotNull(handler);
    return unGetHandler(handler);
  }

  @Override
  public Task<Void> subscribeWithOption(MessageHandler handler, GetOption option) {
    int errorCode = checkActivity(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }
    ArgumentChecks.checkNotNull(handler);
    ArgumentChecks.checkNotNull(option);
    ArgumentChecks.checkNotNull(option.getPolicy());
    // Subscribing the same handler again succeeds without a second get.
    MessageHandlerRecord record = registry.getMessageHandlerRecord(handler, /* needRemove */ false);
    if (record != null) {
      return NearbyTasks.completedVoidTask();
    }
    record = new MessageHandlerRecord();
    registry.putMessageHandlerRecord(handler, record);
    GetMessageRequest request =
        fillRequest(new GetMessageRequest(option.getPolicy(), option.getPicker(), 0));
    request.setMessagePermissions(messageOption.getPermissions());
    record.setRequestId(request.getRequestId());
    if (!isPickerSupported(request.getPicker())) {
      // The get never started: its record goes, so that a retry sends the request.
      registry.removeRequestRecord(request);
      return NearbyTasks.failedTask(8002);
    }
    // Passing the handler and no pending intent makes the timeout undo this handler's get.
    scheduleTimeout(request.getTtlSeconds(), option.getCallback(), handler, null);
    return doWrite(new GetMessageTaskApiCall(request, option.getCallback(), handler));
  }

  @Override
  public Task<Void> registerStatusCallback(StatusCallback callback) {
    ArgumentChecks.checkNotNull(callback);
    // The callback is registered in the background through a call checked against the context.
    return NearbyTasks.callInBackgroundWithCheck(
        context, 0, StatusCallbackCallable.create(callback));
  }

  /**
   * Always returns null; its only effect is adding the callback to StatusCallbackRegistry.
   */
  static Object addStatusCallback(StatusCallback callback) {
    StatusCallbackRegistry.getInstance().addCallback(callback);
    return null;
  }

  /**
   * MessageActivityLifecycleCallbacks calls this with 1 on stop and 2 on destroy. Both clear the
   * registry's handlers and message records before the stop request is written, and only 2 also
   * clears engine records.
   */
  public void onStop(int reason) {
    StopEngineRequest request = fillRequest(new StopEngineRequest(reason));
    registry.clearHandlers();
    registry.clearMessageRecords();
    if (reason == 2) {
      registry.clearEngines();
    }
    // The task returned by doWrite is dropped, so a failed stop write is not reported to any
    // caller.
    doWrite(new StopMessageEngineApiCall(request));
    NearbyLog.info("MessageApiImpl", "Activity onStop, clear all handler.");
  }

  @Override
  public void handleIntent(Intent intent, MessageHandler handler) {
    ArgumentChecks.checkNotNull(intent);
    ArgumentChecks.checkNotNull(handler);
    SafeIntent safeIntent = new SafeIntent(intent);
    // Reads the request id, the response JSON and the picker JSON from extras under these exact
    // keys. A missing id or a response that does not parse ends the call silently.
    String requestId = safeIntent.getStringExtra("neaby.onPendingRequestId");
    GetMessageResponse messageResponse =
        JsonUtils.fromJson(
            safeIntent.getStringExtra("neaby.onPendingMessage"), GetMessageResponse.class);
    String pickerStr = safeIntent.getStringExtra("neaby.onPendingMessagePicker");
    if (requestId == null || messageResponse == null) {
      return;
    }
    dispatchResponse(
        requestId, messageResponse, JsonUtils.fromJson(pickerStr, MessagePicker.class), handler);
  }

  @Override
  public Task<Void> triggerMessageEngine(MessageEnginePicker messagePicker) {
    ArgumentChecks.checkNotNull(messagePicker);
    // Plain availability failures return their own code, but any failure of the
    // availability-and-network check is reported as 8002.
    int errorCode = checkAvailability(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(errorCode);
    }
    errorCode = checkAvailabilityAndNetwork(context);
    if (errorCode != 0) {
      return NearbyTasks.failedTask(8002);
    }
    // An existing record can be triggered again only in state 1; any other state fails with 8062.
    MessageEngineRecord record = registry.getMessageEngineRecord(messagePicker);
    if (record != null && record.getState() != 1) {
      errorCode = 8062;
      return NearbyTasks.failedTask(errorCode);
    }
    TriggerMessageEngineRequest request = fillRequest(new TriggerMessageEngineRequest(messagePicker));
    // A re-trigger keeps the first request id, so a later cancel names the same engine, and state
    // returns to 0.
    if (record != null) {
      record.setState(0);
      request.setRequestId(record.getRequestId());
    } else {
      // A new picker gets a record whose expire task is a PickerRunnable for this picker, which
      // ends in cancelExpiredEngine.
      record =
          new MessageEngineRecord(
              request.getRequestId(), PickerRunnable.create(this, messagePicker));
      registry.putMessageEngineRecord(messagePicker, record);
    }
    // Both paths restart the eight-hour expiry.
    resetTimeout(record.getExpireTask());
    return doWrite(new TriggerMessageEngineTaskApiCall(request));
  }

  /**
   * Run by PickerRunnable when the engine's time is up.
   */
  static void cancelExpiredEngine(MessageApiImpl engine, MessageEnginePicker messagePicker) {
    // Expiry goes through cancelEngine, so an engine whose record is not in state 1 when the time
    // is up is not cancelled.
    engine.cancelEngine(messagePicker);
  }

  @Override
  public Task<Void> unregisterStatusCallback(StatusCallback callback) {
    ArgumentChecks.checkNotNull(callback);
    return NearbyTasks.callInBackgroundWithCheck(
        context, 0, StatusCallbackRemoveCallable.create(callback));
  }

  static Object removeStatusCallback(StatusCallback callback) {
    // Always returns null; its only effect is removing the callback from StatusCallbackRegistry.
    StatusCallbackRegistry.getInstance().removeCallback(callback);
    return null;
  }

  /**
   * The record is removed before the request is written; an unknown pending intent succeeds
   * without a write. The timeout path and unsubscribeIntent both use this.
   */
  private Task<Void> unGetPendingIntent(PendingIntent pendingIntent) {
    PendingIntentRecord pendingIntentRecord =
        registry.getPendingIntentRecord(pendingIntent, /* needRemove */ true);
    if (pendingIntentRecord == null) {
      return NearbyTasks.completedVoidTask();
    }
    UnGetMsgPendingIntentRequest request =
        fillRequest(new UnGetMsgPendingIntentRequest(pendingIntentRecord.getRequestId()));
    return doWrite(new UnGetMsgPendingIntentTaskApiCall(request));
  }

  /**
   * Removes the handler's record first, then writes the unget with the request id saved at
   * subscribe time; an unknown handler succeeds without a write.
   */
  private Task<Void> unGetHandler(MessageHandler handler) {
    MessageHandlerRecord record =
        registry.getMessageHandlerRecord(handler, /* needRemove */ true);
    if (record == null) {
      return NearbyTasks.completedVoidTask();
    }
    UnGetMessageRequest request = fillRequest(new UnGetMessageRequest(record.getRequestId()));
    return doWrite(new UnGetMessageTaskApiCall(request));
  }

  /**
   * A null picker counts as valid. Otherwise the picker is valid when includeAll is set or at
   * least one message type is listed, e.g. includeAll false with an empty type list gives false.
   */
  private boolean isPickerValid(MessagePicker picker) {
    if (picker == null) {
      return true;
    }
    return picker.getIncludeAll()
        || (picker.getMsgType() != null && !picker.getMsgType().isEmpty());
  }

  /**
   * Returns the checker's code unchanged: 0 stays 0 and any nonzero code passes through.
   */
  private static int checkAvailability(Context context) {
    int errorCode = AvailabilityChecker.checkAvailability(context, 3);
    return errorCode != 0 ? errorCode : 0;
  }

  /**
   * 8002 is also the code that subscribe calls return for an unsupported picker.
   */
  private static int checkNetwork(Context context) {
    if (!Utils.isNetworkAvailable(context)) {
      return 8002;
    }
    return 0;
  }

  /**
   * A non-Activity context fails with 8055 before availability is checked.
   */
  private static int checkActivity(Context context) {
    if (!(context instanceof Activity)) {
      return 8055;
    }
    return checkAvailability(context);
  }

  /**
   * Passes 4 to the checker instead of the 3 used by checkAvailability; the first nonzero code,
   * from the checker or then from the network check, is returned.
   */
  private static int checkAvailabilityAndNetwork(Context context) {
    int errorCode = AvailabilityChecker.checkAvailability(context, 4);
    if (errorCode != 0) {
      return errorCode;
    }
    return checkNetwork(context);
  }

  // The activity check's code comes first, then the availability and network check's.
  private static int checkAll(Context context) {
    int errorCode = checkActivity(context);
    if (errorCode != 0) {
      return errorCode;
    }
    errorCode = checkAvailabilityAndNetwork(context);
    if (errorCode != 0) {
      return errorCode;
    }
    return 0;
  }

  /**
   * An unknown picker succeeds without a write, and a record not in state 1 fails with 8062.
   * Otherwise state 3 is set and the cancel reuses the record's request id. The record stays in
   * the registry, so a later trigger of this picker fails with 8062.
   */
  private Task<Void> cancelEngine(MessageEnginePicker messagePicker) {
    MessageEngineRecord record = registry.getMessageEngineRecord(messagePicker);
    NearbyLog.info("MessageApiImpl", "MessageEngine picker: " + messagePicker.toString());
    if (record == null) {
      return NearbyTasks.completedVoidTask();
    }

    if (record.getState() != 1) {
      return NearbyTasks.failedTask(8062);
    }
    record.setState(3);
    CancelMessageEngineRequest request =
        fillRequest(new CancelMessageEngineRequest(record.getRequestId(), messagePicker));
    return doWrite(new CancelMessageEngineTaskApiCall(request));
  }
}
