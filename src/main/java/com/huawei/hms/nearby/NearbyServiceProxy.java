/*
 * Forwards INearbyService calls from the SDK to a remote Nearby service, which is held in
 * remoteService. Every forwarding method takes serviceLock and first runs checkServiceStatus. That
 * check may start an HMS update and fail, or reconnect through NearbyServiceConnection and wait
 * for onConnected to publish the service. Scan and broadcast then also run checkServicePermission,
 * which blocks until the permission listeners report back through onPermissionCheckSuccess or
 * onPermissionCheckFailure. onConnected and onDisconnected set and clear remoteService under the
 * same lock, then notify the ConnectionStateManager. A call that finds no service while on the
 * main thread fails instead of waiting.
 */
package com.huawei.hms.nearby;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.common.internal.NearbyResponse;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.framework.internal.NearbyException;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.IDataCallback;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.HMSPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NearbyService Proxy
 */
public class NearbyServiceProxy implements INearbyService, NearbyServiceConnection.ServiceConnectionNotify {

    private static final String TAG = "NearbyServiceProxy";

    /**
     * These permissions are checked for the HMS package, not for this app, before scan and
     * broadcast. On Android Q and later, background location is checked as well.
     */
    private static final List<String> requiredPermissions = Collections.unmodifiableList(Arrays
        .asList(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));

    // 连接管理器
    private ConnectionStateManager serviceManager;

    // 服务
    private INearbyService remoteService = null;

    // 注册到服务端的Client标识
    private final IBinder clientBinder = new Binder();

    /**
     * Guards remoteService and hmsChecked; checkServiceStatus waits on it and onConnected notifies
     * it. Object.wait releases every hold this thread has on the monitor, including the outer
     * synchronized block of the calling method, so onConnected can enter while a caller is
     * waiting.
     */
    private final Object serviceLock = new Object();

    /**
     * Monitor for the permission handshake. checkServicePermission waits on it, and the two static
     * permission callbacks set the flag and notify under it.
     */
    final Object permissionLock = new Object();

    private Context context;

    /**
     * Becomes true once canResolveHms reports nothing to resolve, and after that the HMS check is
     * skipped for the life of this proxy. While an update is pending it stays false, so every call
     * checks again.
     */
    private boolean hmsChecked = false;

    private AppAuthInfo authInfo;

    public NearbyServiceProxy(Context context,AppAuthInfo authInfo) {
        this.authInfo = authInfo;
        this.context = context;
        serviceManager = new ConnectionStateManager(context,this);
    }

    /**
     * Only logs; a resultCode of 0 is logged as a successful update.
     */
    static void onHmsUpdateResult(int resultCode) {
        NearbyLog.info(TAG, "update hms is " + (resultCode == 0));
    }

    /**
     * Both callbacks set synSuccess to true, so the flag means a result has arrived, not that the
     * permissions were granted. The waiting thread continues either way.
     */
    static void onPermissionCheckSuccess(NearbyServiceProxy proxy, AtomicBoolean synSuccess,
        NearbyResponse result) {
        synchronized (proxy.permissionLock) {
            synSuccess.set(true);
            proxy.permissionLock.notifyAll();
            NearbyLog.info(TAG, "Syn Check Service Permission Success");
            NearbyLog.info(TAG, "resultCode : " + result.getResultCode());
            NearbyLog.info(TAG, "GrantedPermissions : "
                + Arrays.toString(result.getGrantedPermissions().toArray(new String[0])));
            NearbyLog.info(TAG, "DeniedPermissions : "
                + Arrays.toString(result.getDeniedPermissions().toArray(new String[0])));
        }
    }

    /**
     * The status code is logged before the lock is taken. The flag is set and the notify is sent
     * under permissionLock, so the waiter cannot miss the wake-up between testing the flag and
     * calling wait.
     */
    static void onPermissionCheckFailure(NearbyServiceProxy proxy, AtomicBoolean synSuccess, Exception e) {
        if (e instanceof ApiException) {
            NearbyLog.info(TAG, "resultCode : " + ((ApiException) e).getStatusCode());
        }
        synchronized (proxy.permissionLock) {
            synSuccess.set(true);
            proxy.permissionLock.notifyAll();
            NearbyLog.info(TAG, "Syn Check Service Permission Failure");
        }
    }

    private void checkServicePermission() {
        NearbyLog.info(TAG, "synCheckServicePermission");
        // Runtime permissions do not exist below Android M, so the method returns without asking
        // the service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NearbyLog.info(TAG, "android api level is lower M, just granted.");
            return;
        }

        PackageManager pm = context.getPackageManager();
        // Permissions are checked for the HMS package named by HMSPackageManager, not for this
        // app.
        String appId = HMSPackageManager.getInstance(context).getHMSPackageName();

        synchronized (permissionLock) {
            List<String> permissionsNotGranted = new ArrayList<>(requiredPermissions.size());
            for (String permission : requiredPermissions) {
                // 如果权限没有打开，添加到权限列表
                if (pm.checkPermission(permission, appId) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(permission);
                }
            }

            // Example: on Q, if HMS has storage granted but location denied, the list holds fine,
            // coarse and background location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (pm.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, appId)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionsNotGranted.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            }
            NearbyLog.info(TAG, "permissionsNotGranted : " + Arrays.toString(permissionsNotGranted.toArray(new String[0])));
            // Nothing is requested when every permission is already held.
            if (!permissionsNotGranted.isEmpty()) {
                AtomicBoolean synSuccess = new AtomicBoolean(false);
                NearbyClientFactory.createClient(context).checkPermissions(permissionsNotGranted)
                        .addOnSuccessListener(PermissionSuccessListener.create(this,synSuccess))
                        .addOnFailureListener(PermissionFailureListener.create(this, synSuccess));
                // Looping on the flag covers spurious wake-ups. An InterruptedException is only
                // logged and the wait resumes, so an interrupt does not end the wait. The caller
                // still holds serviceLock during this wait, so onConnected and onDisconnected
                // block until the permission result arrives.
                while (!synSuccess.get()){
                    try {
                        permissionLock.wait();
                    } catch (InterruptedException e) {
                        NearbyLog.info(TAG, "Syn Check Service Permission InterruptedException");
                    }
                }
            }
        }
    }



    /**
     * Precondition for every forwarding call: when this method returns, remoteService is non-null;
     * otherwise it throws a NearbyException.
     */
    private void checkServiceStatus() throws NearbyException {
        synchronized(serviceLock){
            try {
                // If an HMS update can be resolved, the call always fails. It fails with status 10
                // when resolveHms returns false, and with status 8 when the update flow was
                // started, so the caller has to retry after the update.
                if (!hmsChecked && HmsAvailabilityChecker.getInstance().canResolveHms(context)){
                    NearbyLog.info(TAG, "Need update Hms core.");
                    if (!HmsAvailabilityChecker.getInstance().resolveHms(context, HmsAvailabilityCallback.getInstance())){
                        throw new NearbyException(new Status(10,"update failed, because no activity incoming, can't pop update page"));
                    }else {
                        throw new NearbyException(new Status(8,"Need update HMS Framework."));
                    }
                }else {
                    hmsChecked = true;
                }
                if (remoteService == null) {
                    NearbyLog.info(TAG, "binder null, start to wait.");
                    // Waiting here would block the main thread for up to 20 seconds, so the call
                    // fails with status 10 instead.
                    if (Looper.myLooper() == Looper.getMainLooper()){
                        throw new NearbyException(new Status(10,"can't call this api on ui thread."));
                    }
                    NearbyServiceConnection conn = NearbyServiceConnection
                            .getInstance(context, "nearby.getNearbyService");
                    conn.reconnect();
                    // A single timed wait of 20000 ms. It ends on timeout, on any notifyAll from
                    // onConnected (including its failure branch), or spuriously; in each case the
                    // null check below decides the outcome.
                    serviceLock.wait(20000);
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; execution then falls through to the null check.
                NearbyLog.info(TAG, "Syn Check Service Status InterruptedException");
            }
            if (remoteService == null){
                throw new NearbyException(new Status(8,"can't get Nearby Service."));
            }
        }
    }

    /**
     * 通用：取消一个数据传输.
     * 参数：dataId
     * @param dataId 传出数据ID.
     * @return 取消结果。
     * @throws RemoteException IPC异常
     */
    @Override
    public int cancelDataTransfer2(long dataId) throws RemoteException {
        // The forwarding methods hold serviceLock from the status check through the remote call,
        // so onDisconnected cannot clear remoteService between the two.
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_TRANS][SDK]cancelDataTransfer(), dataId=" + dataId);
            checkServiceStatus();
            return remoteService.cancelDataTransfer2(dataId);
        }
    }

    @Override
    public int startScan2(String serviceId,IScanEndpointCallback callback, ScanOption scanOption) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_DISC][SDK]startScan(), serviceId=" + serviceId);
            checkServiceStatus();
            NearbyLog.info(TAG,"synCheckServiceStatus end");
            // Status is checked before permissions, so the permission handshake starts only once a
            // service is bound. If the status check throws, the permission check is skipped.
            checkServicePermission();
            NearbyLog.info(TAG,"synCheckServicePermission end");
            return remoteService.startScan2(serviceId, callback, scanOption);
        }
    }

    @Override
    public int acceptConnect2(String endpointId, IDataCallback payloadCallback) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_CONN][SDK]acceptConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return remoteService.acceptConnect2(endpointId, payloadCallback);
        }
    }

    @Override
    public int requestConnect2(String name,String endpointId,IConnectCallback connectCallback) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_CONN][SDK]requestConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return remoteService.requestConnect2(name,endpointId, connectCallback);
        }
    }

    @Override
    public int startBroadcasting2(String name, String serviceId, IConnectCallback callback,BroadcastOption option) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_DISC][SDK]startBroadcasting(), serviceId=" + serviceId);
            checkServiceStatus();
            NearbyLog.info(TAG,"synCheckServiceStatus end");
            checkServicePermission();
            NearbyLog.info(TAG,"synCheckServicePermission end");
            return remoteService.startBroadcasting2(name, serviceId, callback, option);
        }
    }

    @Override
    public int requestConnectWithOption(String name, String endpointId, IConnectCallback connectCallback, ConnectOption options) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_CONN][SDK]requestConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            return remoteService.requestConnectWithOption(name,endpointId, connectCallback, options);
        }
    }

    @Override
    public int sendData2(List<String> targetEndpoints, Data payload) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_TRANS][SDK]sendData(), dataId=" + payload.getId());
            checkServiceStatus();
            return remoteService.sendData2(targetEndpoints, payload);
        }
    }

    @Override
    public void onDisconnected() {
        synchronized(serviceLock){
            try {
                if (remoteService != null) {
                    // The same clientBinder that onConnected registered is sent here, so the
                    // service drops this client before the reference is cleared. An IPC failure is
                    // logged, and the reference is cleared anyway.
                    remoteService.onServiceUnbound(clientBinder);
                }
            } catch (RemoteException e) {
                NearbyLog.info(TAG, "unregisterClient error, " + e.getMessage());
            }
            remoteService = null;
        }
        // Called after serviceLock has been released.
        serviceManager.onServiceDisconnected();
    }

    /**
     * The proxy's own bind and unbind methods do nothing. Registration goes to the remote service
     * from onConnected and onDisconnected.
     */
    @Override
    public void onServiceBound(IBinder binder,AppAuthInfo authInfo) throws RemoteException {

    }

    @Override
    public void onServiceUnbound(IBinder binder) throws RemoteException {

    }

    /**
     * Publishes the service, registers this client with authInfo, and wakes threads waiting in
     * checkServiceStatus. If registration throws, the service is dropped again and the waiters
     * wake without it.
     */
    @Override
    public void onConnected(INearbyService iNearbyService) {
        synchronized(serviceLock){
            try {
                remoteService = iNearbyService;
                remoteService.onServiceBound(clientBinder,authInfo);
                serviceLock.notifyAll();
                NearbyLog.info(TAG, "get service right, notifyAll wait.");
            } catch (RemoteException e) {
                NearbyLog.error(TAG, "registerClient error, " + e.getMessage());
                remoteService = null;
                serviceLock.notifyAll();
            }
        }
        // Runs outside serviceLock, whether or not registration succeeded.
        serviceManager.restoreActiveOperations();
    }

    /* wifi share 公有API */

    /**
     * 通用：处理WiFi共享请求.
     *
     * @param token    令牌.
     * @param delegate 回调.
     * @throws RemoteException IPC异常
     */
    @Override
    public void handleWifiShare(String token, WifiShareCallback delegate)
        throws RemoteException {
        synchronized(serviceLock) {
            NearbyLog.debug(TAG, "[NEARBY_WIFISHARE][SDK]handleWifiShare()");
            checkServiceStatus();
            remoteService.handleWifiShare(token, delegate);
        }
    }


    /**
     * 通用：注册WiFi共享.
     *
     * @throws RemoteException IPC异常
     */
    @Override
    public void registerWifiShare2() throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_WIFISHARE][SDK]registerWifiShare()");
            checkServiceStatus();
            remoteService.registerWifiShare2();
        }
    }

    /**
     * 通用：注销WiFi共享.
     *
     * @throws RemoteException IPC异常
     */
    @Override
    public void unregisterWifiShare2() throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_WIFISHARE][SDK]unregisterWifiShare()");
            checkServiceStatus();
            remoteService.unregisterWifiShare2();
        }
    }

    /**
     * 断开所有连接
     *
     * @throws RemoteException IPC异常
     */
    @Override
    public void disconnectAll2() throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_DISC][SDK]disconnectAll()");
            checkServiceStatus();
            remoteService.disconnectAll2();
        }
    }

    /**
     * 广播模式: 停止广播。入参：serviceId；无返回
     *
     * @param type serviceId
     * @throws RemoteException IPC异常
     */
    @Override
    public void stopBroadcasting2(String type) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_DISC][SDK]stopBroadcasting(), serviceId=" + type);
            checkServiceStatus();
            remoteService.stopBroadcasting2(type);
        }
    }

    /**
     * Returns the manager created in the constructor, which has this proxy as its notify target.
     */
    public ConnectionStateManager getServiceManager() {
        return serviceManager;
    }

    /**
     * 通用：断开与Endpoint(数据对端)断开连接.
     *
     * @param endpointId endpoint ID
     * @throws RemoteException IPC异常
     */
    @Override
    public void disconnect2(String endpointId) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_CONN][SDK]disconnect(), endpointId=" + endpointId);
            checkServiceStatus();
            remoteService.disconnect2(endpointId);
        }
    }

    /**
     * This proxy is not itself a Binder, so it returns none. clientBinder is the identity that is
     * sent to the service.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void stopScan2(String serviceId) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_DISC][SDK]stopScan(), serviceId=" + serviceId);
            checkServiceStatus();
            remoteService.stopScan2(serviceId);
        }
    }

    /**
     * 拒绝连接请求
     *
     * @param endpointId endpoint ID
     * @throws RemoteException IPC异常
     */
    @Override
    public int rejectConnect2(String endpointId) throws RemoteException {
        synchronized(serviceLock){
            NearbyLog.debug(TAG, "[NEARBY_CONN][SDK]rejectConnect(), endpointId=" + endpointId);
            checkServiceStatus();
            // Like the other connection calls, this skips the permission check; only scan and
            // broadcast run it.
            return remoteService.rejectConnect2(endpointId);
        }
    }

}
