/*
 * Runs a file download for a bound client and mirrors its progress in a notification. A client
 * binds and gets the service through BinderInner. It calls SetNeedNotification and Init, then
 * Download, which starts an HttpDownloader that posts to the main-thread handler. The handler
 * turns what==1 messages into progress, speed and remaining-time text, and any other message into
 * the end of the download with a success or failure notification. The builder exists only if
 * needNotification was true when Init ran, and notification steps are skipped while it is null.
 */
package com.fenmera.download;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.fenmera.tools.R;

import java.util.List;
import java.util.Locale;

public class DownloadService extends Service {
    /**
     * Shared by startForeground and every notify call, so each update replaces the same
     * notification.
     */
    private int notifyId = 11111;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private boolean needNotification = false;
    private boolean isShowTipDialoging = false;

    private HttpDownloader downloader = null;

    private StringBuilder sb = new StringBuilder();

    /**
     * Divisor on the remaining-time estimate, so the shown time is the raw estimate divided by
     * 1.5.
     */
    private static float FAKE_TIME_ACCELERATE = 1.5f;


    /**
     * Bound to the main looper, so notification and dialog work runs on the UI thread whichever
     * thread HttpDownloader posts from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the close branch has nulled downloader are dropped here.
            if (null == downloader) return;
            if (msg.what == 1) {
                Log.d("push","handleMessage: threadid="+Thread.currentThread().getId());
                if (!needNotification || builder == null) return;
                sb.setLength(0);
                long size = downloader.getDownloadedSize();
                long totalSize = downloader.getTotalFileSize();
                // Integer percent, computed in long arithmetic: 25 MB of 100 MB gives 25.
                int progress = (int) (size * 100 / totalSize);
                float speed = downloader.getSpeed();
                Log.d("DownloadService", "----running-------" + String.valueOf(progress)  +   "--"+ String.valueOf(speed)+"---"+size);
                sb.append(progress).append("% ");

                // Treats speed as bytes per second. 512,000 gives 500 KB/S; 3,145,728 gives 3072
                // KB, which is over 1024, so it prints 3.00MB/S.
                float kbSpeed = speed / 1024;
                if (kbSpeed > 1024) {
                    sb.append(String.format("%.2f", kbSpeed / 1024)).append("MB/S");
                } else {
                    sb.append(Math.round(kbSpeed)).append("KB/S");
                }

                sb.append(" ").append(getResources().getString(R.string.rest_time)).append(":");
                // Example: 90,000,000 bytes left at 1,000,000 per second is 90 s, and dividing by
                // 1.5 gives 60, shown as 1 minute 0 seconds. A speed of 0 makes the float quotient
                // infinite, which casts to Integer.MAX_VALUE and shows the long-time tip.
                int restSecond = (int) ((totalSize - size) /  speed / FAKE_TIME_ACCELERATE);
                if (restSecond > 1800) {
                    sb.append(getResources().getString(R.string.long_time_tip));
                } else if (restSecond >= 60) { //大于1分
                    int minute = restSecond / 60;
                    sb.append(minute).append(getResources().getString(R.string.minute))
                            .append(restSecond % 60).append(getResources().getString(R.string.second));
                } else if (restSecond < 1) {
                    sb.append(1).append(getResources().getString(R.string.second));
                } else {
                    sb.append(restSecond % 60).append(getResources().getString(R.string.second));
                }

                builder.setProgress(100, progress, false);
                builder.setAutoCancel(false).setOngoing(true);
                builder.setContentText(sb.toString());
                notificationManager.notify(notifyId, builder.build());

            } else {// close
                // Any what other than 1 means the download ended. obj carries the result string,
                // and only "Success" counts as success.
                String result = (String) msg.obj;

                UnitySendOverMessage(downloader.getFilePath(), result);
                downloader.cancelDownload();
                downloader = null;
                // Leaves the foreground state but keeps the notification, so the updates below can
                // make it dismissible.
                stopForeground(false);
                if (result.equals("Success")) {// 完成
                    // In the foreground, the notification is removed outright; in the background,
                    // a finished, dismissible notification stays.
                    if (isAppOnForeground()) {
                        CancelNotification();
                    } else if (needNotification && builder != null) {
                        builder.setContentTitle(getResources().getString(R.string.content_title_succeed));
                        builder.setContentText(null);
                        builder.setProgress(100, 100, false);
                        builder.setAutoCancel(true).setOngoing(false);
                        notificationManager.notify(notifyId, builder.build());
                    }
                } else {// 出错
                    // A failure shows the fail title whether or not the app is in the foreground.
                    if (needNotification && builder != null) {
                        builder.setContentTitle(getResources().getString(R.string.content_title_fail));
                        builder.setContentText(null);
                        builder.setAutoCancel(true).setOngoing(false);
                        notificationManager.notify(notifyId, builder.build());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //system control destroy
    @Override
    public void onDestroy() {
        // When the system tears the service down, this removes the foreground notification and
        // every other notification of the app; errors are only logged.
        super.onDestroy();
        try {
            CancelNotification();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but each one returns this same service instance.
        return new BinderInner();
    }

    /**
     * Context for toasts, dialogs and settings intents. Init sets it to the application context,
     * and Download overwrites it with the caller's context.
     */
    public Context CurrentActivity;

    public static void UnitySendOverMessage(String path, String message) {
        Log.i("DownloadService", "UnitySendOverMessage,DownloadOver:" + path + "|" + message);
    }


    public void SetLimitSpeed(int limitSpeed) {
        HttpDownloader.setLimitSpeed(limitSpeed);
    }

    /**
     * Turning notifications off also removes current ones. Turning them on creates the builder
     * only if Init runs afterwards.
     */
    public void SetNeedNotification(boolean need) {
        Log.i("DownloadService", "SetNeedNotification:" + need);
        needNotification = need;
        if (!need) CancelNotification();
    }

    private void checkNotificationPermission() {
        // Keeps dialogs from stacking. The flag is reset when the dialog is dismissed.
        if (isShowTipDialoging) return;
        Log.i("DownloadService", "checkNotificationPermission()");
        // areNotificationsEnabled exists from API 24, so older devices skip the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //Android N 之前无需检查权限
            Log.i("DownloadService", "Build.VERSION.SDK_INT < Build.VERSION_CODES.N ," + Build.VERSION.SDK_INT);
            return;
        }

        // notificationManager is set here because Download calls this only after finding builder
        // set, and InitNotification assigns the manager before the builder.
        boolean isOpened = notificationManager.areNotificationsEnabled();

        if (!isOpened) { //通知权限被关闭
            Log.i("DownloadService", "no NotificationPermission");
            Toast.makeText(CurrentActivity, getResources().getString(R.string.download_service_notification_alert_title), Toast.LENGTH_LONG).show();
            try {
                AlertDialog alert = new AlertDialog.Builder(CurrentActivity).setTitle(getResources().getString(R.string.download_service_notification_alert_title))
                        .setMessage(getResources().getString(R.string.download_service_notification_alert_message))
                        .setNegativeButton(getResources().getString(R.string.download_service_notification_alert_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("DownloadService", "AlertDialog,否");
                                isShowTipDialoging = false;
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.download_service_notification_alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("DownloadService", "AlertDialog,是");
                                // 通过intent直接跳转到应用通知设置的界面
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                // This channel id matches the "default" channel created in
                                // InitNotification.
                                intent.putExtra("android.intent.extra.CHANNEL_ID", "default");

                                intent.putExtra("app_package", getPackageName());
                                intent.putExtra("app_uid", getApplicationInfo().uid);
                                CurrentActivity.startActivity(intent);
                                isShowTipDialoging = false;
                            }
                        }).setCancelable(false).create();
                // setCanceledOnTouchOutside(true) makes the dialog cancelable again, so a touch
                // outside or the back key dismisses it without a button; the flag is cleared then too.
                alert.setCanceledOnTouchOutside(true);
                alert.setOnDismissListener(dialog -> isShowTipDialoging = false);
                alert.show();
                isShowTipDialoging = true;
            } catch (Exception e) {
                e.printStackTrace();
                // If building or showing the dialog throws, the app's details settings page opens
                // instead.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                CurrentActivity.startActivity(intent);
            }
        }
    }

    private void CancelNotification() {
        // stopForeground(true) removes the foreground notification, and cancelAll clears every
        // notification this app has posted, not just notifyId.
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancelAll();
            Log.i("DownloadService", "notificationManager.cancelAll()");
        }
    }


    //下载功能开始
    public void Download(Context context, String path, String url) {
        // Any running download is cancelled before it is replaced. The new download starts before
        // the notification checks, so it runs even with notifications off.
        CurrentActivity = context;
        if (null != downloader) {
            downloader.cancelDownload();
        }
        downloader = new HttpDownloader(path, url, handler);
        downloader.start();

        Log.i("DownloadService", "Download:" + path + " " + url);

        if (!needNotification) return;
        if (builder == null) return;

        checkNotificationPermission();

        builder.setContentTitle(getResources().getString(R.string.content_title));
        builder.setContentText(null);
        builder.setSmallIcon(R.drawable.notification_icon_small);
        builder.setAutoCancel(false).setOngoing(true);
        // Both calls use notifyId, so the handler's later progress updates replace this
        // notification.
        this.startForeground(notifyId, builder.build());
        notificationManager.notify(notifyId, builder.build());
    }

    public void Pause() {
        if (null == downloader) return;
        downloader.pauseDownload();
    }

    public void Resume() {
        if (null == downloader) return;
        downloader.resumeDownload();
    }

    public void Cancel() {
        // The notification is cleared even when no download exists. The downloader reference is
        // kept, so GetDownloadedSize still reads it until the close branch clears it or the next
        // Download replaces it.
        CancelNotification();
        if (null == downloader) return;
        downloader.cancelDownload();
    }

    public long GetDownloadedSize() {
        // Returns 0 when no download has been started or after the close branch has cleared it.
        if (null == downloader) return 0;
        return downloader.getDownloadedSize();
    }

    //下载功能信息结束


    private boolean isAppOnForeground() {
        // True only when a running process named after the package has IMPORTANCE_FOREGROUND; a
        // null process list counts as background.
        Context context = getApplicationContext();
        ActivityManager ac = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appsList = ac.getRunningAppProcesses();
        if (appsList == null) return false;
        for (ActivityManager.RunningAppProcessInfo task : appsList) {
            if (task.processName.equals(packageName) && task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true;
        }
        return false;
    }


    public void Init() {
        CurrentActivity = getApplicationContext();

        Resources resources = CurrentActivity.getResources();
        Configuration configuration = resources.getConfiguration();


        // Reapplies the current default locale to the app resources, so the R.string lookups for
        // notification text follow it.
        Locale newLocale = Locale.getDefault();
        Log.i("SETTING", "语言环境:" + Locale.getDefault().getLanguage());
       
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            CurrentActivity.createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, null);
        } else {
            configuration.locale = newLocale;
            resources.updateConfiguration(configuration, null);
        }



        // The builder is created only when notifications were enabled before this call.
        if (needNotification) InitNotification(CurrentActivity);
    }

    public void InitNotification(Context activity) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26, notifications need a channel, so a silent, non-vibrating "default" channel
        // is created and the builder is tied to it. Older builders get vibration and sound cleared
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelName = getResources().getString(R.string.channelName);
            NotificationChannel notificationChannel = new NotificationChannel("default",
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(true);
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(activity, "default");
        } else {
            builder = new Notification.Builder(activity);
            builder.setVibrate(null);
            builder.setSound(null);
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification starts the class of the given context as a launcher entry, in a
        // new task or by bringing its existing task forward.
        intent.setClass(this, activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        // API 31 and later require a mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        builder.setTicker(getResources().getString(R.string.content_title))
                .setContentTitle(getResources().getString(R.string.content_title))
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setLights(Color.GREEN, 1000, 1000)
                .setPriority(Notification.PRIORITY_MAX);
    }


    public class BinderInner extends Binder {
        /**
         * Lets a client in the same process call the service's public methods directly after
         * binding.
         */
        public  DownloadService getService( ) {
            return DownloadService.this;
        }
    }
}
