/*
 * Lists the message engine tasks that the service reports as running, and re-creates local expiry
 * records for them. The call named nearby.onListMessageEngine is answered in handleResult, which
 * parses the JSON reply and passes its map of running tasks to restoreRunningTasks. That method
 * returns every picker in the map. For each picker that has no record in NearbyRegistry yet, it
 * registers one in state 1 and schedules a RemoveEntryTask on the main thread, which calls
 * removeEngineRecord once the remaining time has passed.
 */
package com.huawei.hms.nearby;

import android.util.Pair;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageEngineRecord;
import com.huawei.hms.nearby.framework.internal.NearbyRegistry;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.nearby.message.ListMessageEngineResponse;
import com.huawei.hms.nearby.message.MessageEnginePicker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListMessageEngineTask extends BaseTaskApiCall<NearbyHmsClient, BaseRequest, List<MessageEnginePicker>> {
    public ListMessageEngineTask(BaseRequest request) {
        super("nearby.onListMessageEngine", request);
    }

    /**
     * Each map value pairs a picker with its remaining time, and the map key becomes the new
     * record's identifier. Pickers that already have a record are still returned, but their
     * existing record and timer are left untouched.
     */
    private List<MessageEnginePicker> restoreRunningTasks(Map<String, Pair<MessageEnginePicker, Long>> records) {
        List<MessageEnginePicker> runningTasks = new ArrayList();
        Iterator<Map.Entry<String, Pair<MessageEnginePicker, Long>>> iterator = records.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, Pair<MessageEnginePicker, Long>> entry = iterator.next();
            runningTasks.add(entry.getValue().first);
            NearbyLog.info("ListMessageEngineTaskApiCall", "Getted running task, messageEngine picker is: " + entry.getValue().first.toString());
            MessageEngineRecord resumed = NearbyRegistry.getInstance().getMessageEngineRecord(entry.getValue().first);
            if (resumed == null) {
                // 恢复记录，剩余时间到期后移除
                MessageEngineRecord callback = new MessageEngineRecord(entry.getKey(), RemoveEntryTask.create(entry));
                callback.setState(1);
                NearbyRegistry.getInstance().putMessageEngineRecord(entry.getValue().first, callback);
                MainThreadExecutor.getInstance().removeCallbacks(callback.getExpireTask());
                // The Long in the pair is used directly as the post delay. The log below divides
                // it by 60000 with integer division, so 150000 is logged as 2.
                MainThreadExecutor.getInstance().postDelayed(callback.getExpireTask(), entry.getValue().second);
                NearbyLog.info("ListMessageEngineTaskApiCall", "Restored messageEngine record, remain time: " + entry.getValue().second / 60000L);
            }
        }

        return runningTasks;
    }

    /**
     * Called by RemoveEntryTask when the delay expires. The entry value must be a Pair whose first
     * element is a MessageEnginePicker, or the casts fail.
     */
    static void removeEngineRecord(Map.Entry entry) {
        NearbyRegistry.getInstance().removeRecord((MessageEnginePicker) ((Pair) entry.getValue()).first);
    }

    @Override
    protected void handleResult(NearbyHmsClient client, ResponseErrorCode responseStatus, String responseJson, TaskCompletionSource<List<MessageEnginePicker>> tcs) {
        int statusCode = responseStatus.getStatusCode();
        if(statusCode == 0) {
            ListMessageEngineResponse response = JsonUtils.fromJson(responseJson, ListMessageEngineResponse.class);
            List runningTasks;
            // A reply that parses to null still completes the task successfully, with an empty
            // list, rather than failing it.
            if(response == null) {
                runningTasks = new ArrayList();
            } else {
                runningTasks = this.restoreRunningTasks(response.getRunningTasks());
                NearbyLog.info("ListMessageEngineTaskApiCall", "List running messageEngine task, num is: " + runningTasks.size());
            }

            tcs.setResult(runningTasks);
        } else {
            // Any non-zero status code fails the task with an exception built from that code.
            tcs.setException(newApiException(statusCode));
        }

    }
}
