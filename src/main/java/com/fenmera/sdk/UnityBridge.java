/*
 * Exposes static entry points for Unity, mostly through fromUnity, which parses a JSON command,
 * switches on its "operate" field and returns a string result, or an empty string when a command
 * has no result or fails. A countdown runs in WorkService, which is bound on the first
 * setMatchRemainTime call. Until the binding arrives, the requested time and the notification flag
 * wait in static fields, and the ServiceConnection applies them in onServiceConnected. The other
 * commands act directly on UnityPlayer.currentActivity: the notification permission prompt,
 * restart, APK install, analytics setup and events, multi-instance checks, and downloads through a
 * SystemDownloader that is created on first use.
 */
package com.fenmera.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class UnityBridge {

    static volatile Context context;
    /**
     * Created once in the static block and passed to every bindService call, so each binding
     * reports to the same callback.
     */
    static ServiceConnection serviceConnection;
    /**
     * Stays null until onServiceConnected runs; every wrapper below checks it, so calls made
     * before the binding are either dropped or stored for later.
     */
    static volatile WorkService workService;

    /**
     * Pending value, written only while workService is null and handed to the service on
     * connection.
     */
    private static boolean needNotification = true;
    /**
     * Seconds waiting to be started once the service connects; only values above 0 start work.
     * Cancel resets it to 0, so a cancel issued while the binding is pending also stops the
     * deferred start.
     */
    private static int remainTime;
    private static boolean isShowTipDialoging = false;

    /**
     * Created by the first systemDownload; until then getSystemDownloadProgress returns an empty
     * string.
     */
    static volatile SystemDownloader systemDownloader;

    /**
     * Built with the current activity on the first checkVirtualApp call that actually checks
     * something, then reused.
     */
    private static MultiInstanceDetector multiInstanceDetector;

    static {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // The cast depends on WorkService.onBind returning a BinderInner; any failure
                    // here is caught and logged.
                    workService = ((WorkService.BinderInner) service).getService();
                    // The flag must be set before Init, because Init builds the notification
                    // channels and builder only when needNotification is true.
                    workService.SetNeedNotification(needNotification);
                    workService.Init();
                    // For example, setMatchRemainTime(300) before the binding stores 300, and the
                    // countdown starts here; a stored 0 starts nothing.
                    if (remainTime > 0)
                        workService.StartWork(remainTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Input looks like {"operate":"install","fullPath":"..."}. A missing or mistyped key throws a
     * JSONException, which is logged and yields an empty string. Commands that produce no value,
     * and unknown operate values, also return an empty string.
     */
    public static String fromUnity(String param) {
        Log.d("UnityBridge", "fromUnity,param:" + param);
        if (param == null || param.isEmpty()) {
            return "";
        }
        try {
            org.json.JSONObject paramJson = new org.json.JSONObject(param);
            String operate = paramJson.getString("operate");
            switch (operate) {
                case "systemDownload": {
                    return systemDownload(paramJson.getString("url"), paramJson.getString("saveFullPath"));
                }
                case "getSystemDownloadProgress": {
                    return getSystemDownloadProgress(paramJson.getString("url"));
                }
                case "checkVirtualApp": {
                    return checkVirtualApp(paramJson.getBoolean("checkRunningInVirtualApp"), paramJson.getBoolean("checkVirtualAppInstalled"), paramJson.getString("packageList"));
                }
                case "restartApplication": {
                    restartApplication();
                    break;
                }
                case "install": {
                    install(paramJson.getString("fullPath"));
                    break;
                }
                case "setUserUniqueID": {
                    AppLog.setUserUniqueID(paramJson.getString("uid"));
                    break;
                }
                case "onGameAddiction": {
                    onGameAddiction(paramJson.getString("event_name"));
                    break;
                }
                case "initRangersAppLog": {
                    return initRangersAppLog(paramJson.getString("app_id"), paramJson.getString("channel"));
                }
                case "isAppOnForeground": {
                    // Booleans go back to Unity as the strings "true" or "false".
                    return String.valueOf(IsAppOnForeground());
                }
                case "setMatchRemainTime": {
                    setMatchRemainTime(paramJson.getInt("remainTime"));
                    break;
                }
                case "cancelMatch": {
                    Cancel();
                    break;
                }
                case "isRemainTimeWorking": {
                    return String.valueOf(IsRemainTimeWorking());
                }
                case "checkNotificationPermission": {
                    checkNotificationPermission();
                    break;
                }
                case "onEventRegister": {
                    GameReportHelper.onEventRegister(paramJson.getString("register_type"), true);
                    break;
                }
                case "onEventPurchase": {
                    // Arguments are read in the order GameReportHelper.onEventPurchase takes them;
                    // count and money must parse as ints, otherwise the event is not sent.
                    GameReportHelper.onEventPurchase(paramJson.getString("type"), paramJson.getString("name"), paramJson.getString("id"), paramJson.getInt("count"), paramJson.getString("channel"), paramJson.getString("currency"), paramJson.getBoolean("result"), paramJson.getInt("money"));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * When already bound, this restarts the countdown at once. Otherwise it stores the time and
     * requests a binding; a second call before the connection replaces the stored time, so only
     * the last value is started.
     */
    public static void setMatchRemainTime(int time) {
        try {
            if (workService != null) {
                workService.StartWork(time);
            } else {
                remainTime = time;
                InitService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean InitService() {
        try {
            // The binding is made on the current Unity activity's application context, so it
            // outlives the activity. This returns false while no activity exists.
            context = UnityPlayer.currentActivity;
            if (context == null) {
                Log.e("UnityBridge", "UnityPlayer.currentActivity is null");
                return false;
            }
            context = context.getApplicationContext();
            Intent serviceIntent = new Intent(context, WorkService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. Returning true means only
            // that the request was sent; workService stays null until the callback fires.
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //校验应用是否有通知权限。工作服务弹出通知的前提
    public static void checkNotificationPermission() {
        // Keeps a second dialog from stacking on the first. The flag is set after show and cleared
        // when the dialog is dismissed.
        if (isShowTipDialoging)
            return;
        Log.i("WorkService", "checkNotificationPermission()");
        //判断当前手机版本是不是Android7.0以上就是Android 24
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.i("WorkService", "Build.VERSION.SDK_INT < Build.VERSION_CODES.N ,"+ Build.VERSION.SDK_INT);
            return;
        }
        final Activity activity = UnityPlayer.currentActivity;
        // areNotificationsEnabled exists from API 24, which is why the version check above returns
        // early on older systems.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        //校验是否已开启通知
        if (!manager.areNotificationsEnabled()) {
            Log.i("WorkService", "no NotificationPermission");
            // The toast reuses the dialog title so the user sees the reason even if the dialog
            // fails to show.
            Toast.makeText(activity, activity.getResources().getString(R.string.download_service_notification_alert_title), Toast.LENGTH_LONG).show();
            try {
                //跳转通知设置页面
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                AlertDialog alertDialog = builder.setTitle(activity.getResources().getString(R.string.download_service_notification_alert_title))
                        .setMessage(activity.getResources().getString(R.string.download_service_notification_alert_message))
                        .setNegativeButton(activity.getResources().getString(R.string.download_service_notification_alert_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("WorkService", "AlertDialog,否");
                                isShowTipDialoging = false;
                            }
                        }).setPositiveButton(activity.getResources().getString(R.string.download_service_notification_alert_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("WorkService", "AlertDialog,是");
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                // The package is passed under the platform constant and again
                                // under the plain "app_package" and "app_uid" keys.
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                                intent.putExtra("android.intent.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
                                intent.putExtra("app_package", activity.getPackageName());
                                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                                activity.startActivity(intent);
                                isShowTipDialoging = false;
                            }
                        }).setCancelable(false).create();
                // setCanceledOnTouchOutside(true) makes the dialog cancelable again, so a touch
                // outside or the back key dismisses it without a button; the flag is cleared then too.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnDismissListener(dialog -> isShowTipDialoging = false);
                alertDialog.show();
                // If create or show throws, the flag stays false and the catch below opens the app
                // details settings page instead.
                isShowTipDialoging = true;
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        }
    }

    /**
     * When the service is bound, the value is forwarded and switching it off clears notifications
     * at once; otherwise it is kept for onServiceConnected.
     */
    public static void SetNeedNotification(boolean needNotification) {
        try {
            Log.i("UnityBridge", "SetNeedNotification," + needNotification);
            if (workService != null)
                workService.SetNeedNotification(needNotification);
            else
                UnityBridge.needNotification = needNotification;//等待workService实例赋值后再设
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the service is not bound yet.
     */
    public static void Pause() {
        try {
            Log.i("UnityBridge", "Pause");
            if (workService != null) {
                workService.Pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void Resume() {
        try {
            Log.i("UnityBridge", "Resume");
            if (workService != null) {
                workService.Resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroing remainTime first stops a start that is still waiting for the binding, even when
     * workService is null.
     */
    public static void Cancel() {
        try {
            Log.i("UnityBridge", "Cancel");
            remainTime = 0;
            if (workService != null) {
                workService.Cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false while unbound, since no countdown can be running yet.
     */
    public static boolean IsRemainTimeWorking() {
        try {
            boolean ret = false;
            if (workService != null) {
                ret = workService.IsRemainTimeWorking();
            }
            Log.i("UnityBridge", "IsWorking:" + ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when a process named after the package has IMPORTANCE_FOREGROUND. A null process
     * list gives false. An exception, such as no current activity, gives true.
     */
    public static boolean IsAppOnForeground() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    //初始化融汇埋点
    public static String initRangersAppLog(String appId, String channelDef) {
        try {
            String channel = HumeSDK.getChannel(UnityPlayer.currentActivity);
            if (channel == null || channel.isEmpty()) {
                //使用打包脚本设置的渠道
                Log.i("UnityBridge", "initRangersAppLog,get humeChannel fail,channel:" + channelDef + ",humeSDK version:" + HumeSDK.getVersion()+",Extra:"+HumeSDK.getExtra(UnityPlayer.currentActivity));
            } else {
                Log.i("UnityBridge", "initRangersAppLog,get humeChannel success,channel:" + channel + ",humeSDK version:" + HumeSDK.getVersion()+",Extra:"+HumeSDK.getExtra(UnityPlayer.currentActivity));
                channelDef = channel;
            }
            InitConfig initConfig = new InitConfig(appId, channelDef);
            // AppLog is configured with URI config 0, IMEI collection off, auto tracking on, SDK
            // logging off and play tracking on; uploads are encrypted and compressed.
            initConfig.setUriConfig(0);
            initConfig.setImeiEnable(false);
            initConfig.setAutoTrackEnabled(true);
            initConfig.setLogEnable(false);
            initConfig.setEnablePlay(true);
            AppLog.setEncryptAndCompress(true);
            BDConvert.getInstance().init(UnityPlayer.currentActivity);
            AppLog.init(UnityPlayer.currentActivity, initConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelDef;
    }

    //统计玩家信息
    public static void onGameAddiction(String eventName) {
        try {
            org.json.JSONObject jsObj = new org.json.JSONObject();
            jsObj.put("origin_event", eventName);
            AppLog.onEventV3("game_addiction", jsObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restartApplication() {
        try {
            final Activity activity = UnityPlayer.currentActivity;
            // The worker thread starts the launcher intent with CLEAR_TOP and then kills this
            // process, while the calling thread finishes the current activity right after starting
            // it.
            new Thread() {
                @Override
                public void run() {
                    Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }.start();
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void install(String fullPath) {
        try {
            Log.i("UnityBridge", "install,apkFilePath:" + fullPath);
            File file = new File(fullPath);
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer open as its own task.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity activity = UnityPlayer.currentActivity;
            Uri resUri;
            //通过Intent安装APK文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                resUri = Uri.fromFile(file);
            }
            install.setDataAndType(resUri, "application/vnd.android.package-archive");
            activity.startActivity(install);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //检测是否为分身或双开
    public static String checkVirtualApp(boolean checkRunningInVirtualApp, boolean checkVirtualAppInstalled, String packageList) {
        if (!checkRunningInVirtualApp && !checkVirtualAppInstalled) {
            return "";
        }
        try {
            // With only the installed check requested and an empty list there is nothing to look
            // for, so the detector is not even created.
            if (!checkRunningInVirtualApp && packageList.isEmpty()) {
                return "";
            }
            if (multiInstanceDetector == null) {
                multiInstanceDetector = new MultiInstanceDetector(UnityPlayer.currentActivity);
            }
            if (checkRunningInVirtualApp) {
                boolean result = multiInstanceDetector.isRunningInVirtualApp();
                if (result) {
                    String info = multiInstanceDetector.getMultiInstanceDetails();
                    Log.i("isRunningInVirtualApp", info);
                    return "1|" + info;
                }
            }
            if (checkVirtualAppInstalled) {
                // The package list is reloaded on every call, so each request checks against its
                // own list.
                multiInstanceDetector.initPackageToNameMap(packageList);
                boolean result = multiInstanceDetector.checkVirtualAppInstalled();
                if (result) {
                    String info = multiInstanceDetector.getMultiInstanceDetails();
                    Log.i("checkVirtualApp", info);
                    return "2|" + info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //使用系统的下载服务
    public static String systemDownload(String url, String saveFullPath) {
        try {
            if (systemDownloader == null) {
                systemDownloader = new SystemDownloader(UnityPlayer.currentActivity);
            }
            File dir = UnityPlayer.currentActivity.getExternalFilesDir(null);//Android/data/package/files目录
            systemDownloader.download(saveFullPath, saveFullPath.substring(dir.getPath().length() + 1), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The progress string comes from SystemDownloader unchanged; it is empty when no download was
     * ever started or on error.
     */
    public static String getSystemDownloadProgress(String url) {
        try {
            if (systemDownloader == null) {
                Log.i("UnityBridge", "systemDownloader is null,url:" + url);
                return "";
            }
            String progress = systemDownloader.getDownloadProgress(url);
            Log.i("UnityBridge", "getSystemDownloadProgress:" + progress + ",url:" + url);
            return progress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
