/*
 * Runs a countdown on a WorkThread and mirrors it in notifications while bound to UnityBridge. The
 * thread posts messages to a main-looper handler, which updates a progress notification (what 1),
 * a remaining-time tip (what 2) or a finished tip (what 3). Init must run before StartWork: it
 * applies the locale and, when notifications are wanted, creates the channels and the one shared
 * builder. Without the builder, StartWork still runs the countdown but skips all notifications.
 * StartWork moves the service to the foreground, and Cancel or onDestroy stop the thread and clear
 * every notification.
 */
package com.fenmera.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class WorkService extends Service {
    /**
     * Progress and foreground notification id; tips use notifyId + 1, so both can show at the same
     * time.
     */
    private int notifyId = 11111;
    private boolean needNotification = true;
    /**
     * One builder is reused for every notification, so each handler branch resets the title, text,
     * progress and channel it relies on.
     */
    private Notification.Builder builder;
    /**
     * The current countdown; StartWork cancels and replaces it, so only the newest thread is
     * referenced.
     */
    private WorkThread workThread = null;
    /**
     * Reused buffer for getTipContent, which is called only from the main-looper handler.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private NotificationManager notificationManager;
    private String CHANNEL_ID_PROGRESS = "com.flamen.notification.progress";
    private String CHANNEL_ID_TIP = "com.flamen.notification.tip";
    private NotificationChannel progressChannel = null;
    private NotificationChannel tipChannel = null;
    private boolean isShowTipDialoging = false;

    /**
     * Runs on the main thread; messages are ignored until a countdown has been started.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            if (workThread == null) {
                return;
            }
            Log.d("WorkService", "handleMessage，msg.what:" + msg.what + ",msg.args1:" + msg.arg1 + ",msg.args2:" + msg.arg2+",IsAppOnForeground:"+UnityBridge.IsAppOnForeground());
            if (needNotification && builder != null) {
                // arg1 is the total and arg2 the elapsed seconds. For example, 300 and 120 give a
                // bar at 120/300 and the text "<rest_time>:3<minute>", since 180 seconds is
                // exactly 3 minutes.
                if (msg.what == 1) {//更新进度通知
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(CHANNEL_ID_PROGRESS);
                    }
                    builder.setAutoCancel(true).setOngoing(true);
                    builder.setProgress(msg.arg1, msg.arg2, false);
                    builder.setContentTitle(getResources().getString(R.string.content_title));
                    builder.setContentText(getTipContent(msg.arg1, msg.arg2));
                    notificationManager.notify(notifyId, builder.build());
                } else {//提示
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(CHANNEL_ID_TIP);
                    }
                    builder.setContentText("");
                    builder.setAutoCancel(true).setOngoing(false);
                    if (msg.what == 2) {
                        builder.setProgress(0, 0, false);
                        builder.setContentTitle(getTipContent(msg.arg1, msg.arg2));
                    } else if (msg.what == 3) {
                        // On completion the progress notification and the foreground state are
                        // cleared before the success tip is posted.
                        CancelNotification();
                        builder.setProgress(0, 0, false);
                        builder.setContentTitle(getResources().getString(R.string.content_title_succeed));
                    }
                    notificationManager.notify(notifyId + 1, builder.build());
                }
            }
        }
    };

    /**
     * Remaining seconds are remainTime minus usedTime, floored at 0 and shown as at least 1
     * second. Above 1800 the long-wait text is shown. From 60 up it shows minutes plus any nonzero
     * seconds. For example, 1000 minus 875 gives 125, shown as 2 minutes 5 seconds, while 120
     * shows 2 minutes only.
     */
    private String getTipContent(int remainTime, int usedTime) {
        // The shared buffer is cleared so no text from an earlier call remains.
        stringBuilder.setLength(0);
        int remainTick;
        if (usedTime > remainTime) {//异常处理
            remainTick = 0;
        } else {
            remainTick = remainTime - usedTime;
        }
        stringBuilder.append(getResources().getString(R.string.rest_time)).append(":");
        if (remainTick > 1800) {//等待超过30分钟时
            stringBuilder.append(getResources().getString(R.string.long_time_tip));
        } else if (remainTick >= 60) {
            int m = remainTick / 60;
            stringBuilder.append(m).append(getResources().getString(R.string.minute));
            int s = remainTick % 60;
            if (s != 0) {
                stringBuilder.append(s).append(getResources().getString(R.string.second));
            }
        } else {
            if (remainTick < 1) {
                remainTick = 1;
            }
            stringBuilder.append(remainTick % 60).append(getResources().getString(R.string.second));
        }
        return stringBuilder.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (workThread != null) {
                workThread.cancel();
            }
            CancelNotification();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new BinderInner, but every one returns this same service instance.
        return new BinderInner();
    }

    public class BinderInner extends Binder {
        public WorkService getService() {
            return WorkService.this;
        }
    }

    /**
     * Turning the flag back on shows notifications again only if Init already built the builder,
     * which it does only when the flag was true at Init time.
     */
    public void SetNeedNotification(boolean needNotification) {
        Log.i("WorkService", "SetNeedNotification:" + needNotification);
        this.needNotification = needNotification;
        if (!needNotification) {
            CancelNotification();
        }
    }

    private void CancelNotification() {
        try {
            // stopForeground(true) drops the foreground state and its notification; cancelAll then
            // removes the tip notification as well.
            stopForeground(true);
            if (notificationManager != null) {
                notificationManager.cancelAll();
                Log.i("WorkService", "notificationManager.cancelAll()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RemainTime is in seconds and sets the maximum of a progress bar that starts as
     * indeterminate. When notifications are on, the Unity-side permission prompt is triggered
     * first.
     */
    public void StartWork(int RemainTime) {
        Log.i("WorkService", "StartWork,remainTime:" + RemainTime);
        try {
            if (needNotification && builder != null) {
                UnityBridge.checkNotificationPermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(CHANNEL_ID_PROGRESS);
                }
                builder.setProgress(RemainTime, 0, true);
                builder.setContentTitle(getResources().getString(R.string.content_title));
                builder.setContentText("");
                builder.setAutoCancel(true).setOngoing(false);
                // From API 33 the foreground service type is passed explicitly as data sync. When
                // foreground mode is refused (e.g. the app is in the background), the countdown
                // still runs, with a plain notification.
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        startForeground(notifyId, builder.build());
                    } else {
                        startForeground(notifyId, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The notification is also posted directly, so it appears even when
                // startForeground threw.
                notificationManager.notify(notifyId, builder.build());
            }
            if (workThread != null) {
                // The old thread is cancelled first so that only one countdown keeps posting
                // updates.
                workThread.cancel();
            }
            workThread = new WorkThread(handler, RemainTime);
            workThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause and Resume are no-ops until StartWork has created a thread.
     */
    public void Pause() {
        if (workThread == null) {
            return;
        }
        workThread.pauseWorkThread();
    }

    public void Resume() {
        if (workThread == null) {
            return;
        }
        workThread.resumeWorkThread();
    }

    public void Cancel() {
        // Notifications are cleared even when no countdown has been started.
        CancelNotification();
        if (workThread == null) {
            return;
        }
        workThread.cancel();
    }

    public boolean IsRemainTimeWorking() {
        if (workThread == null) {
            return false;
        }
        return workThread.isRemainTimeWorking();
    }

    /**
     * Applies the default locale to the application resources so the notification strings follow
     * it, then sets up notifications only if they are wanted.
     */
    public void Init() {
        //初始化多语言
        try {
            Context context = getApplicationContext();
            Resources resources;
            Configuration configuration;
            resources = context.getResources();
            configuration = resources.getConfiguration();
            Locale currentLocal = Locale.getDefault();
            Log.i("SETTING", "语言环境:" + Locale.getDefault().getLanguage());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(currentLocal);
                context.createConfigurationContext(configuration);
                resources.updateConfiguration(configuration, null);
            } else {
                configuration.locale = currentLocal;
                resources.updateConfiguration(configuration, null);
            }
            if (needNotification) {
                InitNotification(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 26 two channels are made: a high-importance tip channel with sound, vibration,
     * lights and bubbles, and a silent default-importance progress channel. The builder starts on
     * the progress channel.
     */
    private void InitNotification(Context context) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tipChannel = new NotificationChannel(CHANNEL_ID_TIP, getResources().getString(R.string.channelName), NotificationManager.IMPORTANCE_HIGH);
            tipChannel.enableVibration(true);//开启震动
            tipChannel.enableLights(true);//设置通知灯
            tipChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tipChannel.setAllowBubbles(true);//开启消息直达功能
            }
            tipChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            tipChannel.setBypassDnd(true);//绕过免打扰
            tipChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏可见
            tipChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(tipChannel);

            progressChannel = new NotificationChannel(CHANNEL_ID_PROGRESS, getResources().getString(R.string.progressChannelName), NotificationManager.IMPORTANCE_DEFAULT);
            progressChannel.enableVibration(false);//关闭震动
            progressChannel.enableLights(false);//关闭通知灯
            progressChannel.setSound(null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressChannel.setAllowBubbles(false);//关闭消息直达功能
            }
            progressChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            progressChannel.setBypassDnd(true);//绕过免打扰
            progressChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏可见
            progressChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(progressChannel);

            builder = new Notification.Builder(context, CHANNEL_ID_PROGRESS);
        } else {
            builder = new Notification.Builder(context);
            builder.setVibrate(null);//设为静音
            builder.setSound(null);
        }

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification relaunches the current Unity activity's class, so a current
        // activity must exist when this runs.
        notificationIntent.setClass(this, UnityPlayer.currentActivity.getClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_IMMUTABLE sets the mutability flag that newer Android versions require for every
        // PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        builder.setLargeIcon(largeIcon);

        // These base settings apply to every notification; the handler and StartWork later
        // override the title, text, progress and ongoing state.
        builder.setSmallIcon(R.drawable.notification_icon_small)
                .setTicker(getResources().getString(R.string.content_title))
                .setContentTitle(getResources().getString(R.string.content_title))
                .setOngoing(true).setAutoCancel(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(activity)
                .setLights(Color.GREEN, 1000, 1000)
                //设置优先级为高
                .setCategory(Notification.CATEGORY_MESSAGE).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setPriority(Notification.PRIORITY_MAX);
    }
}
