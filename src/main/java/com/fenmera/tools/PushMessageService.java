/*
 * A started service that is never bound. SendMessage passes a string to the running instance's
 * main-looper Handler, which only logs it. It also starts at most one background thread, which
 * logs a counter every 100 ms for as long as _instance is non-null. A message sent while no
 * instance exists is dropped, and the thread started then ends at once. onStartCommand returns
 * START_STICKY.
 */
package com.fenmera.tools;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Started service with no binding; onCreate publishes the running instance in _instance and
 * onDestroy clears it.
 */
public class PushMessageService extends Service {

    /**
     * volatile so that the logging thread sees the null written by onDestroy and leaves its loop.
     */
    public static volatile PushMessageService _instance;
    private static Thread logThread;
    private String TAG = "unity";
    private static final int NOTIFICATION_ID = 1;

    private PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent data, int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getActivity(context, requestCode, data, flag);
        } else {
            return PendingIntent.getActivity(context, requestCode, data, flag);
        }
    }

    public PushMessageService() {
    }

    // 构造消息交给运行中服务的 Handler，并启动一个输出日志的线程（只保留一个，服务销毁后结束）
    public static void SendMessage(String message) {
        Log.d("PushMessageService", "SendMessage: " + message);
        Message msg = new Message();
        msg.what = NOTIFICATION_ID;
        msg.obj = message;
        if (_instance != null) {
            _instance.handler.sendMessage(msg);
        }
        // A live thread already exists, so no second one is started.
        if (logThread != null && logThread.isAlive()) {
            return;
        }
        logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // The loop exits within about 100 ms after onDestroy clears _instance.
                while (_instance != null) {
                    try {
                        Thread.sleep(100);
                        Log.d("push", "run: PushMessageService " + (count++));
                    } catch (InterruptedException e) {
                        // An interrupt is rethrown unchecked; under Android's default
                        // uncaught-exception handler, this ends the thread and the process.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        logThread.start();
    }


    // 创建 Handler 处理 Message
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // The Handler is bound to the main looper, so handleMessage runs on the UI thread
        // whichever thread called SendMessage.
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg=" + msg.obj);
        }
    };
    private Runnable runnable = new Runnable() {
        int count = 0;

        @Override
        public void run() {
            Log.d(TAG, "run: PushMessageService " + (count++));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
    }

    private void startForegroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY：服务进程被杀后保留开始状态，系统会尝试重新创建服务
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 在 onDestroy 中移除 Runnable
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, so that SendMessage stops delivering to this instance and the logging
        // thread ends.
        _instance = null;
        handler.removeCallbacks(runnable);
    }
}
