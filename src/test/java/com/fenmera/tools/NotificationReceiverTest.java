/*
 * Covers local push scheduling and delivery. LocalPushHelper.PushMessage saves the id as a string
 * in the "LocalPush" preferences and arms an RTC_WAKEUP alarm whose PendingIntent carries the
 * extras to NotificationReceiver. When the alarm fires, onReceive does one of three things:
 * re-arms an alarm that fired early, drops a due push while the app is in the foreground, or posts
 * a notification built from the extras. NotificationReceiver.appInForeground is static and shared
 * between tests, so every test that sets it to false sets it back to true.
 */
package com.fenmera.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    Application app;
    ShadowAlarmManager alarms;
    NotificationManager nm;

    @Before
    public void setUp() {
        // The three fields are refilled before each test from the same application, so all tests
        // see one preferences file and one shadow alarm manager.
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exact alarms start out allowed; the first test turns them off near its end to check that
        // push 9 adds no further alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Builds the extras NotificationReceiver reads. fireTime is an absolute wall-clock time in
     * milliseconds. The empty largeIcon makes the receiver fall back to app_icon, and
     * startActivity names the app's own package, whose launch activity the tap opens.
     */
    Intent push(int id, long fireTime) {
        return new Intent(app, NotificationReceiver.class).putExtra("id", id).putExtra("fireTime", fireTime)
                .putExtra("title", "T").putExtra("content", "C").putExtra("smallIcon", "notification_icon_small")
                .putExtra("largeIcon", "").putExtra("channelID", "ch").putExtra("channelName", "Chan")
                .putExtra("startActivity", app.getPackageName());
    }

    /**
     * Ids are kept as strings; when nothing has been saved yet, the empty set is returned.
     */
    Set<String> savedIds() {
        return app.getSharedPreferences("LocalPush", Context.MODE_PRIVATE).getStringSet("savedIds", Set.of());
    }

    @Test
    public void pushSavesIdAndArmsExactAlarmAtMostTenSecondsAhead() {
        long now = System.currentTimeMillis();
        LocalPushHelper.PushMessage(app, 7, push(7, now + 60_000));
        LocalPushHelper.PushMessage(app, 8, push(8, now + 3_000));
        assertEquals(Set.of("7", "8"), savedIds());
        // Alarms are told apart by the PendingIntent request code, which equals the push id passed
        // to PushMessage.
        ScheduledAlarm a7 = alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getRequestCode() == 7).findFirst().get();
        assertEquals(AlarmManager.RTC_WAKEUP, a7.getType());
        assertTrue(a7.getTriggerAtMs() - now >= 10_000 && a7.getTriggerAtMs() - now < 11_000);
        assertEquals(now + 3_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // The alarm reaches NotificationReceiver with the caller's extras.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(a7.operation).getSavedIntent().getComponent().getClassName());
        // RemoveSavedId drops only id 7 from the saved set; the assertions that follow look only
        // at the set.
        LocalPushHelper.RemoveSavedId(app, 7);
        assertEquals(Set.of("8"), savedIds());

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // With exact alarms denied, pushing id 9 must leave the alarm count at two.
        LocalPushHelper.PushMessage(app, 9, push(9, now));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void receiveRearmsEarlyDropsInForegroundElsePosts() {
        NotificationReceiver receiver = new NotificationReceiver();
        long now = System.currentTimeMillis();
        NotificationReceiver.appInForeground = false;
        // A fire time 60 s ahead counts as early: the receiver re-arms one alarm, keeps id 1 saved
        // and posts nothing.
        receiver.onReceive(app, push(1, now + 60_000));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(Set.of("1"), savedIds());
        assertEquals(0, shadowOf(nm).size());

        NotificationReceiver.appInForeground = true;
        // A due push (now − 1) that arrives in the foreground without showInForeground is dropped:
        // nothing is posted, and its id leaves the saved set.
        receiver.onReceive(app, push(1, now - 1));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(Set.of(), savedIds());

        receiver.onReceive(app, push(2, now - 1).putExtra("showInForeground", true));
        NotificationReceiver.appInForeground = false;
        receiver.onReceive(app, push(3, now - 1));
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT));
        // The smallIcon extra is a drawable resource name, and it resolves to
        // R.drawable.notification_icon_small.
        assertEquals(R.drawable.notification_icon_small, n.getSmallIcon().getResId());
        assertEquals(R.drawable.app_icon, n.getLargeIcon().getResId());
        // The channel is created from channelID and channelName, and the notification is posted on
        // it.
        assertEquals("Chan", nm.getNotificationChannel("ch").getName());
        assertEquals("ch", n.getChannelId());
        // The tap opens the launch activity of the startActivity package.
        assertEquals("com.unity3d.player.UnityPlayerActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(shadowOf(nm).getNotification(2));
        // Restores the shared static so later tests start in the foreground state.
        NotificationReceiver.appInForeground = true;
    }

    @Test
    public void unknownSmallIconFallsBackToAppIcon() {
        NotificationReceiver.appInForeground = false;
        // "none" matches no drawable, so the small icon falls back to R.drawable.app_icon.
        new NotificationReceiver().onReceive(app, push(4, System.currentTimeMillis() - 1).putExtra("smallIcon", "none"));
        NotificationReceiver.appInForeground = true;
        assertEquals(R.drawable.app_icon, shadowOf(nm).getNotification(4).getSmallIcon().getResId());
    }
}
