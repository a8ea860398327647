// Stand-in for the Xiaomi push SDK's receiver base class: the Mi push service can't be had, so
// this takes the broadcast it would send, builds the message from the extras named below and
// calls the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * "message_type" picks the callback: "pass_through", "notification_arrived" and
     * "notification_clicked" carry "title", "content" and "description"; "command_result" and
     * "register_result" carry "command", "command_arguments" (string array list) and
     * "result_code" (long). Other types are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing message_type becomes the string "null", so the switch gets no null, takes
        // default and throws nothing.
        String type = String.valueOf(intent.getStringExtra("message_type"));
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getStringExtra("description"));
        MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", -1L));
        switch (type) {
            case "pass_through":
                onReceivePassThroughMessage(context, message);
                break;
            case "notification_arrived":
                onNotificationMessageArrived(context, message);
                break;
            case "notification_clicked":
                onNotificationMessageClicked(context, message);
                break;
            case "command_result":
                onCommandResult(context, command);
                break;
            case "register_result":
                onReceiveRegisterResult(context, command);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
