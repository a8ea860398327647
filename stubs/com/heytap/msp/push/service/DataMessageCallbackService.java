// Stand-in for the OPPO (HeyTap) push SDK's data message service: the OPPO push service can't be
// had, so each start intent is taken as the data message it would deliver ("title" and
// "content" extras) and passed to processMessage, which logs it.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processMessage(this, new DataMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {
        Log.i("HeytapPush", "processMessage title=" + message.getTitle() + " content=" + message.getContent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
