// Stand-in for the vivo push SDK's receiver base class: the vivo push service can't be had, so
// this takes the broadcast it would send and calls the matching callback.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    /**
     * "message_type" "reg_id" passes the "reg_id" extra to onReceiveRegId;
     * "notification_clicked" calls onNotificationMessageClicked. Other types are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        if ("reg_id".equals(type)) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if ("notification_clicked".equals(type)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage());
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
