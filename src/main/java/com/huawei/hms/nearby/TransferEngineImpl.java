/*
 * Implements TransferEngine by handing each send or cancel request to
 * NearbyTasks.callInBackgroundWithCheck as a small callable built by a factory class. The static
 * do* methods perform the work against the NearbyServiceBinder. They turn a non-zero service code
 * into an ApiException whose Status carries that code and its StatusCode mapping. Sends call
 * validateData before touching the service, and each successful send is recorded per endpoint in
 * the ConnectionStateManager obtained from the binder.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.ArgumentChecks;
import com.huawei.hms.nearby.common.internal.AvailabilityChecker;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.TransferEngine;
import com.huawei.hms.support.api.client.Status;

import java.util.Arrays;
import java.util.List;

public class TransferEngineImpl extends TransferEngine {
    NearbyServiceBinder service;
    /**
     * Taken from the binder at construction and may be null, so every use is null-checked.
     */
    ConnectionStateManager stateManager;
    private Context context;

    public TransferEngineImpl(Context context) {
        this.service = new NearbyServiceBinder(context, "nearby.getNearbyService");
        this.stateManager = this.service.getStateManager();
        this.context = context;
    }

    /**
     * Returns null on success (code 0) to satisfy the Void result; any other code becomes an
     * ApiException.
     */
    static Void doCancelDataTransfer(TransferEngineImpl impl, long transferId) throws Exception {
        int errorCode = impl.service.cancelDataTransfer2(transferId);
        if (errorCode != 0) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        return null;
    }

    /**
     * Validation runs first, so rejected data never reaches the service, and storeData runs only
     * after the service returned 0.
     */
    static Void doSendDataToEndpoint(TransferEngineImpl impl, Data data, String endpointId) throws Exception {
        impl.validateData(data);
        int errorCode = impl.service.sendData2(Arrays.asList(endpointId), data);
        if (errorCode != 0) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        ConnectionStateManager stateManager = impl.stateManager;
        if (stateManager != null) {
            stateManager.storeData(endpointId, data);
        }
        return null;
    }

    /**
     * Sends to each endpoint separately, so a partial failure still succeeds overall. Example:
     * with A, B and C, if A succeeds and B and C fail, nothing is thrown and only A is stored. An
     * empty list leaves errorCode at -1 and anySent false, so it throws an ApiException with
     * status -1.
     */
    static Void doSendDataToEndpoints(TransferEngineImpl impl, Data data, List endpointIds) throws Exception {
        impl.validateData(data);
        int errorCode = -1;
        boolean anySent = false;
        for (String endpointId : (List<String>) endpointIds) {
            errorCode = impl.service.sendData2(Arrays.asList(endpointId), data);
            if (errorCode == 0) {
                ConnectionStateManager stateManager = impl.stateManager;
                if (stateManager != null) {
                    stateManager.storeData(endpointId, data);
                }
                anySent = true;
            }
        }
        // Fails only when no endpoint accepted the data; reports the last error code.
        if (!anySent) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        return null;
    }

    /**
     * Byte payloads over MAX_SIZE_DATA and file or stream payloads without a ParcelFileDescriptor
     * throw IllegalArgumentException, not ApiException. Any other type passes unchecked.
     */
    final void validateData(Data data) throws ApiException {
        if (data.getType() == Data.TYPE_BYTES && data.asBytes().length > TransferEngine.MAX_SIZE_DATA) {
            throw new IllegalArgumentException("Data cannot be longer than " + TransferEngine.MAX_SIZE_DATA + " bytes");
        }
        if (data.getType() == Data.TYPE_FILE) {
            // The availability check runs before the descriptor check, so an unavailable service
            // is reported as an ApiException even when the descriptor is also missing.
            int errorCode = AvailabilityChecker.checkAvailability(this.context, 2);
            if (errorCode != 0) {
                throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
            } else if (data.asFile().asParcelFileDescriptor() == null) {
                NearbyLog.error("TransferEngineImpl", "data.asFile().asParcelFileDescriptor() is null");
                throw new IllegalArgumentException("ParcelFileDescriptor of the input data is null");
            }
        }
        if (data.getType() == Data.TYPE_STREAM && data.asStream().asParcelFileDescriptor() == null) {
            NearbyLog.error("TransferEngineImpl", "data.asStream().asParcelFileDescriptor() is null");
            throw new IllegalArgumentException("ParcelFileDescriptor of the input data is null");
        }
    }

    @Override
    public Task<Void> cancelDataTransfer(long payloadId) {
        NearbyLog.info("TransferEngineImpl", "call cancelDataTransfer");
        return NearbyTasks.callInBackgroundWithCheck(this.context, 0, CancelTransferCallable.create(this, payloadId));
    }

    @Override
    public Task<Void> sendData(String endpointId, Data data) {
        // Arguments are checked on the caller's thread before any background work is scheduled.
        ArgumentChecks.checkNotNull(endpointId);
        ArgumentChecks.checkNotNull(data);
        NearbyLog.info("TransferEngineImpl", "call sendData to endpoint");
        return NearbyTasks.callInBackgroundWithCheck(this.context, 0, DataStringCallable.create(this, data, endpointId));
    }

    @Override
    public Task<Void> sendData(List<String> endpointList, Data data) {
        // Only the list itself is checked here; its elements and its emptiness are not.
        ArgumentChecks.checkNotNull(endpointList);
        ArgumentChecks.checkNotNull(data);
        NearbyLog.info("TransferEngineImpl", "call sendData to endpoints");
        return NearbyTasks.callInBackgroundWithCheck(this.context, 0, DataListCallable.create(this, data, endpointList));
    }
}
