/*
 * Receives scheduled broadcast intents and turns them into notifications. The intent's extras
 * carry all of the data: id, fireTime, title, content, icons, channel and the package to open on
 * tap. PushMessage sets an exact alarm for at most 10 seconds ahead. onReceive hands an intent
 * that is not yet due back to LocalPushHelper.PushMessage, and skips it while the app is in the
 * foreground unless showInForeground is set. Otherwise it builds and posts the notification and
 * then calls LocalPushHelper.RemoveSavedId for that id. The icon helpers resolve resource names
 * against mipmap and then drawable, falling back to the app's launcher icon.
 */
package com.fenmera.tools;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Read in onReceive; while it stays true, only intents with showInForeground set produce a
     * notification.
     */
    public static boolean appInForeground = true;
    private String TAG = "unity";
    private AlarmManager manager;
    /**
     * 10,000 ms, the furthest ahead PushMessage will set a single alarm.
     */
    private int FIX_INTERVAL = 10 * 1000; //10秒

    private IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

    /**
     * Extra key and values that the system sends with ACTION_CLOSE_SYSTEM_DIALOGS, compared in
     * onReceive.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * Below M this returns false, so PushMessage sets no alarm there. From S on it depends on the
     * exact-alarm permission, and between M and R it is always true.
     */
    private static boolean CanScheduleExactAlarms(AlarmManager alarmManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //系统低于Android 6.0
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //高于或等于Android 12
            return alarmManager.canScheduleExactAlarms();
        } else {
            //大于Android 6.0，低于Android 12
            return true;
        }
    }

    /**
     * FLAG_IMMUTABLE is added from M on, as Android 12 rejects PendingIntents without a mutability
     * flag. With FLAG_UPDATE_CURRENT, a second call with the same requestCode and an equal intent
     * replaces the earlier extras.
     */
    public static PendingIntent GetBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        } else {
            return PendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
    }

    /**
     * Per-id counter, keyed by the intent's "id" extra, used by the repeat-count checks.
     */
    private HashMap<Integer, Integer> map = new HashMap<>();

    public void PushMessage(Context context, int id, Intent intent) {
        LogUtils.Info("PushMessage: key=" + id);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        // The alarm time is the earlier of now + 10 s and fireTime. For example, fireTime = now +
        // 3 s fires at fireTime, and now + 60 s fires in 10 s. A missing fireTime defaults to now
        // and fires at once.
        long time = System.currentTimeMillis() + FIX_INTERVAL;
        long fireTime = intent.getLongExtra("fireTime", System.currentTimeMillis());
        if (fireTime <= time) {
            time = fireTime;
        }
        //设置闹钟时间,达到指定时间执行 pendingIntent 里的动作
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CanScheduleExactAlarms(am)) {
            pendingIntent = GetBroadcastPendingIntent(
                    context,  //上下文环境
                    id, //请求码
                    intent, //延迟执行的动作
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            // This fires even in Doze, and setting it with an equal PendingIntent replaces the
            // alarm previously set for that id.
            am.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,  //RTC_WAKEUP 以System.currentTimeMillis()表示的时间点，在设定时间唤醒设备
                    time,   //触发时间
                    pendingIntent);
        }
    }

    private void SetSmallIcon(Context context, Notification.Builder builder) {
        builder.setSmallIcon(context.getApplicationInfo().icon);
    }

    /**
     * Looks up the name as a mipmap and then as a drawable in the app's own package; it returns 0
     * for a null or empty name, or when neither exists.
     */
    protected static int findResourceIdInContextByName(Context context, String name) {
        if (name == null || name.equals("")) return 0;
        try {
            Resources resources = context.getResources();
            if (resources != null) {
                int resourceId = resources.getIdentifier(name,
                        "mipmap", context.getPackageName());
                if (resourceId == 0) {
                    resourceId = resources.getIdentifier(name,
                            "drawable", context.getPackageName());
                }
                return resourceId;
            }
        } catch (Resources.NotFoundException ignore) {

        }
        return 0;
    }

    public void GetIcon(Context context, String iconName, Notification.Builder builder) {
        // An empty name becomes "app_icon", and getIconFromResources falls back to the launcher
        // icon if that name is not found either.
        if (iconName.equals("")) {
            iconName = "app_icon";
        }
        // Passing false yields an Icon from M on and a Bitmap below M, matching the branches
        // below.
        Object icon = getIconFromResources(context, iconName, false);
        if (icon != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (icon instanceof Icon) {
                    builder.setLargeIcon((Icon) icon);
                } else if (icon instanceof Bitmap) {
                    builder.setLargeIcon((Bitmap) icon);
                }
            } else {
                // Below M only the Bitmap overload of setLargeIcon exists.
                if (icon instanceof Bitmap) {
                    builder.setLargeIcon((Bitmap) icon);
                }
            }
        }
    }

    /**
     * Returns an Icon, or a decoded Bitmap when forced or below M, or null when even the launcher
     * icon id is 0.
     */
    private Object getIconFromResources(Context context, String resourceName, boolean forceTextureToBitmap) {
        int resourceId = findResourceIdInContextByName(context, resourceName);
        if (resourceId == 0) {
            resourceId = context.getApplicationInfo().icon;
        }
        Object returnIcon = null;
        if (resourceId != 0) {
            if (forceTextureToBitmap || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                returnIcon = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } else {
                returnIcon = Icon.createWithResource(context, resourceId);
            }
        }
        return returnIcon;
    }

    //启动指定包名程序
    public void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Same flag handling as GetBroadcastPendingIntent, but the PendingIntent starts an activity.
     */
    private PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent data, int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getActivity(context, requestCode, data, flag);
        } else {
            return PendingIntent.getActivity(context, requestCode, data, flag);
        }
    }

    /**
     * With repeatCount 1 this is always true. Otherwise the first call for an id stores 0 and
     * returns false, and later calls return true only when the stored count plus one equals
     * repeatCount. For example, with repeatCount 3, two AddNotificationRepeatCount calls bring the
     * count to 2, and then 2 + 1 = 3 returns true.
     */
    private boolean CanShowNotification(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        int repeatCount = intent.getIntExtra("repeatCount", 1);
        if (repeatCount == 1) {
            return true;
        } else {
            if (map.containsKey(id)) {
                int num = map.get(id);
                if (num + 1 == repeatCount) {
                    return true;
                }
            } else {
                map.put(id, 0);
            }
            return false;
        }
    }

    /**
     * Increments the id's counter, starting it at 1 when absent.
     */
    private void AddNotificationRepeatCount(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        if (map.containsKey(id)) {
            int num = map.get(id);
            map.put(id, num + 1);
        } else {
            map.put(id, 1);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            //收到系统发送的定时广播
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                LogUtils.Info("ACTION_TIME_TICK --------------------");
            }
        }

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    //按下Home键
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    //长按Home键 或者 activity切换键
                }
            }
        }

        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "onReceive: ACTION_BOOT_COMPLETED");
        }

        LogUtils.Info("onReceive: appInForeground=" + appInForeground);

        // The notification id defaults to 0 when the extra is missing.
        int id = intent.getIntExtra("id", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping opens the launch activity of the package named in the "startActivity" extra.
        // Using the id as the request code keeps the PendingIntents for different ids apart.
        Intent intentTmp = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("startActivity"));
        PendingIntent launchIntent = getActivityPendingIntent(context, intent.getIntExtra("id", 0), intentTmp, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        long fireTime = intent.getLongExtra("fireTime", System.currentTimeMillis());
        // This is checked before the foreground test, so an intent that is not yet due is
        // re-queued and produces no notification now. For example, an alarm capped at 10 s for a
        // fireTime 60 s away lands here.
        if (fireTime > System.currentTimeMillis()) {
            LocalPushHelper.PushMessage(context, id, intent);
            return;
        }
        // The saved id is removed here too, so a notification suppressed in the foreground is
        // dropped rather than kept.
        if (!intent.getBooleanExtra("showInForeground", false) && appInForeground) {
            LogUtils.Info("onReceive: 在前台，不推送");
            LocalPushHelper.RemoveSavedId(context, id);
            return;
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        int smallicon = findResourceIdInContextByName(context, intent.getStringExtra("smallIcon"));
        // A missing or unknown small icon falls back to the launcher icon, as the large icon does.
        if (smallicon == 0) smallicon = context.getApplicationInfo().icon;
        String largeIcon = intent.getStringExtra("largeIcon");

        // From O on, a notification needs a channel. Creating a channel id that already exists
        // does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = intent.getStringExtra("channelID");
            String channelName = intent.getStringExtra("channelName");
            builder = new Notification.Builder(context, channelId);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(context);
        }

        //将获取到的largeIcon一起设置为通知样式的icon
        GetIcon(context, largeIcon, builder);
        //构建一个通知对象{使用建造者模式}
        Notification notification = builder
                .setContentIntent(launchIntent) //点击响应的动作
                .setContentTitle(title) //设置标题
                .setContentText(content)    //设置内容
                .setSmallIcon(smallicon)    //设置小图标
                .setAutoCancel(true)
                .build();
        //以 id 作为key发送一个通知
        manager.notify(id, notification);
        // Runs only after notify, so the saved id is cleared once the notification has been
        // posted.
        LocalPushHelper.RemoveSavedId(context, id);
        LogUtils.Info("onReceive: id:" + id + " content:" + content);
    }

}
