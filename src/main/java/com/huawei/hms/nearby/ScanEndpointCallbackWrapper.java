/*
 * Receives endpoint scan events on the binder stub and forwards them as Messages to a
 * DiscoveryEngineCallbackHandler rather than calling the ScanEndpointCallback directly. Each event
 * builds a Message with what 3 and arg1 set to 1 for found or 2 for lost. It carries a
 * ScanEndpointEvent holding the callback, the endpoint id and, for found events only, the info. A
 * null callback is only logged by the constructor, and every event for it is then dropped.
 */
package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;

public class ScanEndpointCallbackWrapper extends IScanEndpointCallback.ScanEndpointCallbackStub {
  private ScanEndpointCallback callback;
  private DiscoveryEngineCallbackHandler handler;

  /**
   * get ScanEndpointCallbackWrapper instance
   *
   * @param handler ScanEndpointCallback handler
   * @param callback ScanEndpointCallback instance
   */
  public ScanEndpointCallbackWrapper(final DiscoveryEngineCallbackHandler handler,
      ScanEndpointCallback callback) {
    if (callback == null) {
      NearbyLog.warn("ScanEndpointCallbackWrapper", "ScanEndpointCallback is null");
    }
    this.callback = callback;
    this.handler = handler;
  }

  private Message createMessage(int arg) {
    Message msg = new Message();
    // The value 3 in what keeps scan events apart from other message kinds sent to the shared
    // handler; arg1 selects found or lost.
    msg.what = 3;
    msg.arg1 = arg;
    return msg;
  }

  @Override
  public void onEndpointLost(String endpointId) throws RemoteException {
    if (callback == null) {
      return;
    }
    // Lost events carry no info, so getInfo on them returns null.
    Message msg = createMessage(2);
    msg.obj = new ScanEndpointEvent(callback, endpointId, null);
    handler.sendMessage(msg);
  }

  @Override
  public void onEndpointFound(String endpointId, ScanEndpointInfo info) {
    if (callback == null) {
      return;
    }
    Message msg = createMessage(1);
    msg.obj = new ScanEndpointEvent(callback, endpointId, info);
    handler.sendMessage(msg);
  }

  /**
   * ScanEndpointEvent class
   */
  public static class ScanEndpointEvent {
    /**
     * Fields are set only in the constructor; the handler reads them through the getters.
     */
    private ScanEndpointCallback callback;
    private String endpointId;
    private ScanEndpointInfo info;

    public ScanEndpointEvent(ScanEndpointCallback callback, String endpointId,
        ScanEndpointInfo info) {
      this.callback = callback;
      this.endpointId = endpointId;
      this.info = info;
    }

    public ScanEndpointCallback getCallback() {
      return callback;
    }

    public ScanEndpointInfo getInfo() {
      return info;
    }

    public String getEndpointId() {
      return endpointId;
    }
  }
}
