/*
 * Drives the ping overlay and log end to end. FloatViewManager.ShowWindow returns false and raises
 * an alert dialog until overlays may be drawn; after that it adds a FloatView to the window
 * manager. PingService then runs a single "Timer-" thread that pings, appends a CSV row in the
 * documents directory and updates the view's text field. The static block sends every ping to
 * loopback through the fenmera.ping.host system property.
 */
package com.fenmera.tools.ping;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fenmera.tools.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PingServiceTest {
    static {
        // Never ping the fixed public addresses that PingService names; never cleared.
        System.setProperty("fenmera.ping.host", "127.0.0.1");
    }

    @Test
    public void overlayShowsPingAndCsvGetsRows() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowSettings.setCanDrawOverlays(false);
        FloatViewManager.getInstance(activity).SetFloatData("1");
        // Without overlay permission ShowWindow returns false, and the latest alert dialog's
        // message must contain the permission text.
        assertFalse(FloatViewManager.ShowWindow(activity));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("悬浮窗权限"));

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatViewManager.ShowWindow(activity));
        // A repeated ShowWindow also returns true; the view is then found as the first FloatView
        // among the window manager's views.
        assertTrue(FloatViewManager.ShowWindow(activity));
        List<?> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        FloatView view = (FloatView) views.stream().filter(v -> v instanceof FloatView).findFirst().get();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected WIFI network makes the row's network column read WIFI and its level
        // column hold the wifi level.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LogWriter.Instance(activity);
        // A snapshot of the threads before the service starts, so that only timer threads the
        // service starts are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // A second start keeps the one ping timer, and destroy ends it.
        ServiceController<PingService> service = Robolectric.buildService(PingService.class).create().startCommand(0, 1).startCommand(0, 2);
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).collect(Collectors.toList());
        try {
            assertEquals(1, timers.size());
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // The log file name is pingLog_ followed by eight digits, a dash, six digits and .csv;
            // the first match is taken.
            File csv = dir.listFiles((d, n) -> n.matches("pingLog_\\d{8}-\\d{6}\\.csv"))[0];
            // Polls up to 500 × 20 ms, about 10 s, for the timer thread to write its first row.
            for (int i = 0; i < 500 && Files.readAllLines(csv.toPath()).isEmpty(); i++) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            String row = Files.readAllLines(csv.toPath()).get(0);
            // time,rtt1..rtt4,level,networkState; on WIFI the level is the wifi level.
            Matcher m = Pattern.compile("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d,(\\d+),\\d+,\\d+,\\d+,(\\d+),WIFI").matcher(row);
            assertTrue(row, m.matches());
            // The first RTT must be at least 1, and the overlay text must show a nonzero delay
            // after its prefix, so a loopback ping was measured.
            assertTrue(row, Integer.parseInt(m.group(1)) >= 1);
            assertEquals(NetUtils.getNetworkWifiLevel(activity), Integer.parseInt(m.group(2)));
            assertTrue(((String) ReflectionHelpers.getField(view, "text")).matches("延迟:[1-9]\\d*"));
        } finally {
            // Destroying the service in finally stops the timer even when an assertion fails; each
            // timer thread gets up to 10 s to end.
            service.destroy();
            for (Thread t : timers) {
                t.join(10000);
                assertFalse(t.isAlive());
            }
        }
    }
}
