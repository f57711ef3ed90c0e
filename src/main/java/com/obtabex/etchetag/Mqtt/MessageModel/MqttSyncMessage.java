package com.obtabex.etchetag.Mqtt.MessageModel;

import android.content.Context;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;

/**
 * Message of the .../sync topic: {"type":1}. The server has new files for the phone, so the
 * request of the list of zip (job 1) runs at once.
 */
public class MqttSyncMessage extends MqttBaseMessage {

    @Override
    public void performAction(Context ctx) {
        if (type == null) {
            return;
        }
        switch (type) {
            case SYNC:
                Log.v("etchetag", "MqttSyncMessage / sync requested by the server");
                JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_REQUEST_ZIP, false, 1),
                        JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "MqttSyncMessage{type=" + type + "}";
    }
}
