/*
 * Tests BytedanceAuth's share and login intents and DouYinEntryActivity, which turns the app's
 * answer into a Unity share callback. Host records every grantUriPermission call, and packages are
 * installed in the shadow package manager to make a target app present. Before each test, the
 * shared LoginCenter and FileProvider state is cleared through KuaiShouAuthTest.resetSharedState.
 */
package com.taldaza.sdk.bytedance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.taldaza.sdk.SDKCenter;
import com.taldaza.sdk.douyinapi.DouYinEntryActivity;
import com.taldaza.sdk.kaishou.KuaiShouAuthTest;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BytedanceAuthTest {
    private static final String[] APPS = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.live"};

    /** Keeps the URI grants, which Robolectric does not record. */
    public static class Host extends UnityPlayerActivity {
        /**
         * Only package names are kept, one entry per grant.
         */
        final List<String> grants = new ArrayList<>();

        @Override
        public void grantUriPermission(String pkg, Uri uri, int flags) {
            grants.add(pkg);
        }
    }

    /**
     * JUnit builds a new instance for each test, so every test gets its own Host and an empty
     * grants list.
     */
    private final Host a = Robolectric.buildActivity(Host.class).setup().get();

    /** LoginCenter and FileProvider would keep what earlier tests made, see KuaiShouAuthTest. */
    @Before
    public void reset() throws Exception {
        KuaiShouAuthTest.resetSharedState();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    private String file(String name) throws Exception {
        // Files go under getFilesDir, so their provider URIs use the files path segment.
        File f = new File(a.getFilesDir(), name);
        f.createNewFile();
        return f.getPath();
    }

    /** Starts the entry activity as the Douyin app would, and returns what reached Unity. */
    private static String answer(Intent intent, boolean finishes) {
        Activity entry = Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup().get();
        assertEquals(finishes, entry.isFinishing());
        StringBuilder s = new StringBuilder();
        ShadowLog.getLogsForTag("Unity").forEach(l -> s.append(l.msg).append('\n'));
        return s.toString();
    }

    @Test
    public void shareImageReachesDouyinAndItsAnswerReachesUnity() throws Exception {
        // The Bytedance appId from the config is the value expected in the douyin_client_key
        // extra.
        SDKCenter.init("{\"Bytedance\":{\"appId\":\"key1\"}}");
        UnityPlayerActivity u = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        install(APPS[0]);
        // Platform 4 routes the share to BytedanceAuth, which targets the one installed package.
        SDKCenter.shareImage(u, 4, file("s.png"), 0);
        Intent sent = shadowOf(u).getNextStartedActivity();
        assertEquals(APPS[0], sent.getPackage());
        assertEquals("share", sent.getStringExtra("douyin_command"));
        assertEquals("key1", sent.getStringExtra("douyin_client_key"));
        assertEquals("content://com.taldaza.td.unique_provider/files/s.png", sent.getStringArrayListExtra("douyin_media").get(0));
        // douyin_error_code 0 becomes code 0 with an empty message, and the entry activity
        // finishes.
        assertEquals("UnitySendMessage SDKCenter.OnShareCallback {\"transaction\":\"image\",\"code\":0,\"errorMessage\":\"\"}\n",
                answer(new Intent().putExtra("douyin_error_code", 0), true));
    }

    @Test
    public void answerCodes() {
        answer(new Intent().putExtra("douyin_error_code", -2).putExtra("douyin_error_msg", "cancel"), true);
        answer(new Intent().putExtra("douyin_error_code", -1).putExtra("douyin_error_msg", "fail"), true);
        // -2 maps to -101 and -1 to -100, each with its message. The bare intent leaves the
        // activity open and adds no line, so only the two earlier answers appear.
        assertEquals("UnitySendMessage SDKCenter.OnShareCallback {\"transaction\":\"image\",\"code\":-101,\"errorMessage\":\"cancel\"}\n"
                + "UnitySendMessage SDKCenter.OnShareCallback {\"transaction\":\"image\",\"code\":-100,\"errorMessage\":\"fail\"}\n",
                answer(new Intent(), false));
    }

    @Test
    public void shareGrantsAllAppsAndSendsOnlyWhenSupported() throws Exception {
        BytedanceAuth b = new BytedanceAuth(a);
        b.shareVideo(file("v.mp4"), null, null, null, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        install(APPS[1]);
        b.shareImage(file("i.png"), 0);
        assertEquals("image", shadowOf(a).getNextStartedActivity().getStringExtra("douyin_media_type"));
        b.shareVideo(file("v.mp4"), null, null, null, 0);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(APPS[1], video.getPackage());
        assertEquals("content://com.taldaza.td.unique_provider/files/v.mp4", video.getStringArrayListExtra("douyin_media").get(0));
        // Three share calls, each granting all three packages in order, give nine entries.
        assertEquals(List.of(APPS[0], APPS[1], APPS[2], APPS[0], APPS[1], APPS[2], APPS[0], APPS[1], APPS[2]), a.grants);
    }

    @Test
    public void missingFilesSendNothing() {
        install(APPS[0]);
        BytedanceAuth b = new BytedanceAuth(a);
        // Missing files stop the share before any grant or intent.
        b.shareImage(a.getFilesDir() + "/none.png", 0);
        b.shareVideo(a.getFilesDir() + "/none.mp4", null, null, null, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.grants.isEmpty());
    }

    @Test
    public void anyDouyinAppCountsAsInstalled() {
        BytedanceAuth b = new BytedanceAuth(a);
        assertFalse(b.isAppInstalled());
        // Each package is removed after its check, so every pass has exactly one installed.
        for (String app : APPS) {
            install(app);
            assertTrue(app, b.isAppInstalled());
            shadowOf(a.getPackageManager()).removePackage(app);
        }
    }

    @Test
    public void loginSendsTheAuthorizationWithItsScope() {
        install(APPS[2]);
        new BytedanceAuth(a).login();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("authorize", sent.getStringExtra("douyin_command"));
        // The login intent carries the authorize command and both scopes, comma separated.
        assertEquals("user_info,aweme.share", sent.getStringExtra("douyin_scope"));
    }
}
