/*
 * Tests WorkService's main-thread handler and WorkThread apart from UnityBridge. The first test
 * reads the service's private handler and sends it messages directly to check the progress and tip
 * notifications. The second checks that a refused startForeground does not stop the countdown. The
 * third runs two WorkThreads against a recording handler to check which messages each sends and in
 * what order.
 */
package com.fenmera.sdk;

import static org.junit.Assert.*;
import static com.fenmera.sdk.UnityBridgeTest.idle;
import static com.fenmera.sdk.UnityBridgeTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {

    @Test
    public void handlerShowsRemainingTimeAndTips() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        WorkService service = Robolectric.setupService(WorkService.class);
        service.Init();
        service.StartWork(600);
        service.Cancel(); // keeps the thread, which the handler needs, without its messages
        // The handler is private, so it is read through reflection so that what, arg1 and arg2 can
        // be chosen freely.
        Field field = WorkService.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(service);
        ShadowNotificationManager nm = shadowOf(service.getSystemService(NotificationManager.class));
        // Each entry is arg1, arg2 and the expected text. The time left is arg1 minus arg2 in
        // seconds: 1000-875=125 shows 2分5秒 and 120-0 shows 2分 with no seconds part. 1801 is over
        // 30 minutes and shows a fixed text. 10-20 is negative but still shows 1秒.
        String[] texts = {"1000,875,剩余时间:2分5秒", "120,0,剩余时间:2分", "1801,0,剩余时间:超过30分钟",
                "30,5,剩余时间:25秒", "10,20,剩余时间:1秒"};
        for (String t : texts) {
            String[] p = t.split(",");
            // what 1 is a progress update, which replaces the text of notification 11111.
            handler.obtainMessage(1, Integer.parseInt(p[0]), Integer.parseInt(p[1])).sendToTarget();
            idle();
            Notification n = nm.getNotification(11111);
            assertEquals(p[2], shadowOf(n).getContentText());
            assertEquals("com.flamen.notification.progress", n.getChannelId());
        }
        // what 2 posts a tip as notification 11112 on the tip channel. 125-5=120 gives the title
        // 2分.
        handler.obtainMessage(2, 125, 5).sendToTarget();
        idle();
        Notification tip = nm.getNotification(11112);
        assertEquals("剩余时间:2分", shadowOf(tip).getContentTitle());
        assertEquals("com.flamen.notification.tip", tip.getChannelId());
        // With notifications off, a later progress message must not post anything.
        service.SetNeedNotification(false);
        handler.obtainMessage(1, 30, 5).sendToTarget();
        idle();
        assertTrue(nm.getAllNotifications().isEmpty());
    }

    @Test
    public void countdownRunsWhenForegroundIsRefused() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        WorkService service = Robolectric.setupService(WorkService.class);
        service.Init();
        // startForeground now throws the error Android gives a background app. StartWork must
        // catch it and keep the countdown running.
        shadowOf(service).setThrowInStartForeground(new IllegalStateException("in background"));
        service.StartWork(60);
        assertTrue(service.IsRemainTimeWorking());
        service.Cancel();
    }

    @Test
    public void threadSendsEachTipOnceThenProgress() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // Records each message as arg1:what:arg2. Thread order between the two workers is free, so
        // each is filtered by its own arg1 below.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.arg1 + ":" + m.what + ":" + m.arg2));
        // Two lengths, 121 s and 21 s, so the check does not depend on a single duration.
        WorkThread twoMinutes = new WorkThread(handler, 121), twentySeconds = new WorkThread(handler, 21);
        twoMinutes.start();
        twentySeconds.start();
        // Four messages means both threads have sent their first two.
        waitFor(() -> got.size() >= 4);
        twoMinutes.cancel();
        twentySeconds.cancel();
        // Each thread sends exactly one what-2 message with arg2 1 and then a what-1 message with
        // arg2 2, with arg1 holding its total.
        assertEquals(List.of("121:2:1", "121:1:2"), got.stream().filter(s -> s.startsWith("121:")).toList());
        assertEquals(List.of("21:2:1", "21:1:2"), got.stream().filter(s -> s.startsWith("21:")).toList());
    }
}
