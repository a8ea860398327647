/*
 * Drives UnityBridge.fromUnity, which takes one JSON string with an operate field and returns a
 * string result, empty on bad input. The operations cover a match countdown run by a bound
 * WorkService, downloads through DownloadManager with the id saved in shared preferences,
 * virtual-app detection, APK install, restart, analytics calls and foreground and
 * notification-permission checks. The static helpers call, idle and waitFor are shared with the
 * other test classes. UnityBridge keeps static state between tests, so setUp and bindWorkService
 * reset the fields that would leak.
 */
package com.fenmera.sdk;

import static android.app.DownloadManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityBridge.systemDownloader = null; // it keeps the context of an earlier test
    }

    // fromUnity({"operate":operate,params}), with ' written for ".
    static String call(String operate, String... params) {
        // Only the first extra parameter is used. For example, call("setMatchRemainTime",
        // "'remainTime':3") sends {"operate":"setMatchRemainTime","remainTime":3}.
        String json = "{'operate':'" + operate + "'" + (params.length > 0 ? "," + params[0] : "") + "}";
        return UnityBridge.fromUnity(json.replace('\'', '"'));
    }

    static void idle() {
        // Runs everything queued on the main looper. Posted work such as notifications and dialogs
        // only happens when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and idles the main looper between checks so main-thread work can move
        // forward. It fails once 5 s have passed.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
    }

    @Test
    public void badInputGivesEmpty() {
        // Null, empty, malformed, missing operate, unknown operate and systemDownload without a
        // url must all give "" rather than throw.
        for (String p : new String[]{null, "", "{", "{}", "{\"operate\":\"nope\"}", "{\"operate\":\"systemDownload\"}"})
            assertEquals("", UnityBridge.fromUnity(p));
    }

    // Binds a fresh WorkService, like Android does for bindService.
    private ShadowNotificationManager bindWorkService() {
        // Clearing the cached service forces the bridge to bind again and pick up the new
        // instance.
        UnityBridge.workService = null;
        WorkService service = Robolectric.setupService(WorkService.class);
        // Robolectric returns this binder to any bindService call for WorkService.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, WorkService.class), service.onBind(null));
        // The shadow lets tests read notifications by id: 11111 holds progress and 11112 holds the
        // end or tip.
        return shadowOf(service.getSystemService(NotificationManager.class));
    }

    @Test
    public void matchCountdownRunsToItsEnd() throws Exception {
        ShadowNotificationManager nm = bindWorkService();
        // A 3-second countdown. At the end the tip notification 11112 appears, the progress
        // notification 11111 is removed and isRemainTimeWorking turns false.
        call("setMatchRemainTime", "'remainTime':3");
        idle();
        assertEquals("true", call("isRemainTimeWorking"));
        assertEquals("com.flamen.notification.progress", nm.getNotification(11111).getChannelId());
        waitFor(() -> nm.getNotification(11112) != null);
        assertEquals("false", call("isRemainTimeWorking"));
        Notification done = nm.getNotification(11112);
        assertEquals("com.flamen.notification.tip", done.getChannelId());
        assertEquals("已完成", shadowOf(done).getContentTitle());
        assertNull(nm.getNotification(11111));
    }

    @Test
    public void countdownPausesResumesAndCancels() throws Exception {
        ShadowNotificationManager nm = bindWorkService();
        UnityBridge.setMatchRemainTime(30);
        idle();
        UnityBridge.Pause();
        Thread.sleep(1300);
        idle();
        // An empty content text after 1.3 s paused shows that no progress text was written while
        // paused.
        assertEquals("", shadowOf(nm.getNotification(11111)).getContentText());
        UnityBridge.Resume();
        // Time spent paused still counts.
        waitFor(() -> shadowOf(nm.getNotification(11111)).getContentText().length() > 0);
        // Resumed from 30 s, the text must show a value between 20 and 28 seconds.
        assertTrue(shadowOf(nm.getNotification(11111)).getContentText().toString().matches("剩余时间:2[0-8]秒"));
        UnityBridge.SetNeedNotification(false);
        // Turning notifications off removes those already shown straight away.
        assertTrue(nm.getAllNotifications().isEmpty());
        UnityBridge.SetNeedNotification(true);
        call("cancelMatch");
        assertEquals("false", call("isRemainTimeWorking"));
        // Waiting past one tick after cancelMatch proves no notification comes back from a
        // leftover update.
        Thread.sleep(1200);
        idle();
        assertTrue(nm.getAllNotifications().isEmpty());
    }

    private static final String URL = "https://example.com/td.apk";

    private File apk() {
        // The up directory is not created here, and tests that need the file create it themselves.
        return new File(activity.getExternalFilesDir(null), "up/td.apk");
    }

    private String download() {
        return call("systemDownload", "'url':'" + URL + "','saveFullPath':'" + apk() + "'");
    }

    private String progress(String url) {
        return call("getSystemDownloadProgress", "'url':'" + url + "'");
    }

    private long savedId() {
        // The bridge saves the last enqueued download id under download_id in download_prefs. -1
        // means none is saved.
        return activity.getSharedPreferences("download_prefs", 0).getLong("download_id", -1);
    }

    private ShadowRequest request(int status, long done, long total) {
        // Sets the state that the next DownloadManager query will report for the saved id, as if
        // the download had moved on.
        ShadowRequest r = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(savedId()));
        r.setStatus(status);
        r.setBytesSoFar(done);
        r.setTotalSize(total);
        return r;
    }

    // Keeps the last cursor that DownloadManager.query gave.
    @Implements(DownloadManager.class)
    public static class CursorShadow extends ShadowDownloadManager {
        /**
         * Static and never reset. It is only read by the test that installs this shadow.
         */
        static Cursor last;

        @Implementation
        @Override
        protected Cursor query(Query query) {
            return last = super.query(query);
        }
    }

    @Test
    @Config(shadows = CursorShadow.class)
    public void systemDownloadEnqueuesAndReportsProgress() {
        // systemDownload gives "" even when it succeeds, so success is checked through the
        // enqueued request.
        assertEquals("", download());
        assertEquals(URL, request(STATUS_RUNNING, 40, 100).getUri().toString());
        // 40 of 100 bytes while running gives status 2, which is the value of STATUS_RUNNING. The
        // cursor must be closed afterwards.
        assertEquals("{\"status\":2,\"downloaded\":40,\"total\":100}", progress(URL));
        assertTrue(CursorShadow.last.isClosed());
        // A url different from the saved download gives "".
        assertEquals("", progress("https://example.com/other.apk"));
    }

    @Test
    public void leftoverFileIsDownloadedWhole() throws Exception {
        assertTrue(apk().getParentFile().mkdirs());
        // A 40-byte leftover file is already at the target path before the download starts.
        Files.write(apk().toPath(), new byte[40]);
        download();
        // The request carries no headers, so no range is asked for and the leftover bytes are not
        // resumed.
        assertTrue(request(STATUS_RUNNING, 0, 100).getRequestHeaders().isEmpty());
    }

    @Test
    public void savedDownloadIsReusedElseEnqueuedAgain() throws Exception {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        // Trace: the first call saves an id. While running, a second call keeps that id. Once
        // paused, a third call enqueues a new one. Once failed or removed, a progress query gives
        // "" and enqueues again. A final count of one request shows that each new enqueue drops
        // the one it replaces.
        download();
        long first = savedId();
        assertTrue(apk().createNewFile());
        request(STATUS_RUNNING, 1, 100);
        download();
        assertEquals(first, savedId());
        request(STATUS_PAUSED, 1, 100);
        download();
        long second = savedId();
        assertNotEquals(first, second);
        request(STATUS_FAILED, 1, 100);
        assertEquals("", progress(URL));
        assertNotEquals(second, savedId());
        dm.remove(second = savedId());
        assertEquals("", progress(URL));
        assertNotEquals(second, savedId());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    private static String checkVirtualApp(boolean running, boolean installed, String list) {
        // Builds the two flags and a comma-separated list of package:label pairs.
        return call("checkVirtualApp", "'checkRunningInVirtualApp':" + running
                + ",'checkVirtualAppInstalled':" + installed + ",'packageList':'" + list + "'");
    }

    @Test
    public void checkVirtualAppRunningWinsOverInstalled() {
        String list = "io.va.exposed:VirtualXposed,com.lbe.parallel.intl:Parallel Space";
        // With none of the listed packages installed and a normal data dir, both checks find
        // nothing, and an empty list also gives "".
        assertEquals("", checkVirtualApp(true, true, list));
        assertEquals("", checkVirtualApp(true, true, ""));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lbe.parallel.intl";
        shadowOf(activity.getPackageManager()).installPackage(info);
        // The package is installed now, but with the installed check off, or with only the running
        // check on and a normal data dir, the result stays empty.
        assertEquals("", checkVirtualApp(false, false, list));
        assertEquals("", checkVirtualApp(true, false, list));
        // An installed listed package gives 2 followed by its label and package.
        assertEquals("2|Parallel Space(com.lbe.parallel.intl)", checkVirtualApp(true, true, list));
        String dir = activity.getApplicationInfo().dataDir = "/data/user/0/io.va.exposed/virtual/data/user/0/com.taldaza.td";
        // A data dir inside a listed package's virtual path gives 1 with that package and the dir.
        // This result replaces the installed result while the running check is on.
        assertEquals("1|VirtualXposed(io.va.exposed),dataDir:" + dir, checkVirtualApp(true, true, list));
        assertEquals("2|Parallel Space(com.lbe.parallel.intl)", checkVirtualApp(false, true, list));
    }

    @Test
    public void installViewsApkThroughFileProvider() {
        // The APK is expected to open through a content uri from the app's FileProvider, with read
        // permission granted, not through a file path.
        call("install", "'fullPath':'" + apk() + "'");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.taldaza.td.fileprovider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void restartLaunchesFinishesAndKills() throws Exception {
        call("restartApplication");
        assertTrue(activity.isFinishing());
        // The process is killed some time after the call returns, so the test polls instead of
        // checking once.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void analyticsReachAppLog() {
        // initRangersAppLog returns the channel. The AppLog, BDConvert and GameReportHelper
        // classes used here expose the last config, user id and event strings for checking.
        assertEquals("ch1", call("initRangersAppLog", "'app_id':'1234','channel':'ch1'"));
        assertEquals("1234", AppLog.initConfig.appId);
        assertEquals("ch1", AppLog.initConfig.channel);
        assertSame(activity, BDConvert.getInstance().initContext);
        call("setUserUniqueID", "'uid':'u7'");
        assertEquals("u7", AppLog.userUniqueId);
        call("onGameAddiction", "'event_name':'login'");
        // onGameAddiction sends a game_addiction event and puts the given event_name under
        // origin_event.
        assertEquals("game_addiction {\"origin_event\":\"login\"}", last(AppLog.events));
        call("onEventRegister", "'register_type':'wechat'");
        assertEquals("register wechat,true", last(GameReportHelper.events));
        call("onEventPurchase", "'type':'gem','name':'Gems','id':'g1','count':2,'channel':'alipay','currency':'CNY','result':true,'money':6");
        // Every purchase field is passed through in order, including count 2 and money 6.
        assertEquals("purchase gem,Gems,g1,2,alipay,CNY,true,6", last(GameReportHelper.events));
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static RunningAppProcessInfo process(String name, int importance) {
        // Pid 1 and no package list. Only the name and importance are used by the check.
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, null);
        info.importance = importance;
        return info;
    }

    @Test
    public void isAppOnForegroundNeedsOwnForegroundProcess() {
        ActivityManager am = activity.getApplicationContext().getSystemService(ActivityManager.class);
        // The app counts as in the foreground only if its own process is marked
        // IMPORTANCE_FOREGROUND. Another foreground process or its own cached one gives false.
        shadowOf(am).setProcesses(List.of(process("com.taldaza.td", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertEquals("true", call("isAppOnForeground"));
        shadowOf(am).setProcesses(List.of(process("com.taldaza.td", RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.other", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertEquals("false", call("isAppOnForeground"));
    }

    @Test
    public void notificationPermissionDialogShowsOnceAndOpensSettings() {
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // With notifications off, the first check shows both a toast and the dialog.
        call("checkNotificationPermission");
        assertEquals("通知权限未开启", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        call("checkNotificationPermission");
        // A second check while the dialog is still open adds no toast.
        assertEquals(1, ShadowToast.shownToastCount());
        dialog.onBackPressed();
        idle();
        // Once the dialog has been dismissed with back, checking again shows it again.
        call("checkNotificationPermission");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button closes the dialog and opens the app notification settings for the
        // app's own package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.taldaza.td", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
