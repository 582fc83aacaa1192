package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.internal.DiscoveryEngineCallbackHandler;
import com.huawei.hms.support.api.client.Status;

/** ConnectCallbackWrapper class */
public class ConnectCallbackWrapper extends IConnectCallback.Stub {
  private ConnectCallback callback;
  private DiscoveryEngineCallbackHandler handler;
  private final Object lock;
  private int statusCode;
  private volatile boolean hasRequestResult;

  /**
   * get ConnectCallbackWrapper instance
   *
   * @param handler ConnectCallback handler
   * @param callback ConnectCallback instance
   * @param lock object notified once the request result arrives
   */
  public ConnectCallbackWrapper(final DiscoveryEngineCallbackHandler handler, ConnectCallback callback, Object lock) {
    // A null callback is allowed. Every event except onRequestResult is then dropped.
    if (callback == null) {
      NearbyLog.warn("NearbyConnection", "ConnectCallback is null");
    }
    this.callback = callback;
    this.handler = handler;
    this.lock = lock;
  }

  private Message createMessage(int arg) {
    Message msg = new Message();
    msg.what = 1;
    msg.arg1 = arg;
    return msg;
  }

  @Override
  public void onRequestResult(String endpointId, int errorCode) throws RemoteException {
    // Stored before the lock is notified, so a thread woken by the notify can read it through
    // getStatusCode.
    statusCode = errorCode;
    hasRequestResult = true;
    NearbyLog.info("NearbyConnection", "onRequestResult call back, statusCode: " + errorCode);
    // Posted even when callback is null. The error code travels in arg2.
    Message msg = createMessage(4);
    msg.obj = new ConnectEvent(callback, endpointId, null, null);
    msg.arg2 = errorCode;
    handler.sendMessage(msg);
    if (lock != null) {
      synchronized (lock){
        lock.notifyAll();
      }
    }  
  }

  @Override
  public void onResult(String endpointId, int errorCode, ChannelPolicy policy)
      throws RemoteException {
    if (callback == null) {
      return;
    }
    Message msg = createMessage(2);
    // The raw error code is wrapped in a Status for the callback.
    ConnectResult result = new ConnectResult(new Status(errorCode), policy);
    msg.obj = new ConnectEvent(callback, endpointId, null, result);
    handler.sendMessage(msg);
  }

  @Override
  public void onEstablish(String endpointId, ConnectInfo info) throws RemoteException {
    if (callback == null) {
      return;
    }
    Message msg = createMessage(1);
    msg.obj = new ConnectEvent(callback, endpointId, info, null);
    handler.sendMessage(msg);
  }

  @Override
  public void onDisconnected(String endpointId) throws RemoteException {
    if (callback == null) {
      return;
    }
    Message msg = createMessage(3);
    msg.obj = new ConnectEvent(callback, endpointId, null, null);
    handler.sendMessage(msg);
  }

  /**
   * get ConnectCallback instance
   *
   * @return callback instance
   */
  public ConnectCallback getCallback() {
    return callback;
  }

  /**
   * Waits on the lock, at most timeoutMillis, until onRequestResult has stored this request's
   * status: a result that came before the wait is not missed, and another request's notify on a
   * shared lock does not end it.
   *
   * @param timeoutMillis longest wait in ms
   * @throws InterruptedException when the waiting thread is interrupted
   */
  public void awaitRequestResult(long timeoutMillis) throws InterruptedException {
    long deadline = System.currentTimeMillis() + timeoutMillis;
    synchronized (lock) {
      for (long left = timeoutMillis; !hasRequestResult && left > 0;
          left = deadline - System.currentTimeMillis()) {
        lock.wait(left);
      }
    }
  }

  /**
   * get StatusCode
   *
   * @return status code
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * ConnectEvent class
   */
  public static class ConnectEvent {
    private ConnectCallback callback;
    private ConnectInfo info;
    private ConnectResult result;
    private String endpointId;

    public ConnectEvent(ConnectCallback callback, String endpointId, ConnectInfo info,
        ConnectResult result) {
      this.callback = callback;
      this.endpointId = endpointId;
      this.info = info;
      this.result = result;
    }

    public ConnectCallback getCallback() {
      return callback;
    }

    public ConnectInfo getInfo() {
      return info;
    }

    public ConnectResult getResult() {
      return result;
    }

    public String getEndpointId() {
      return endpointId;
    }
  }
}
