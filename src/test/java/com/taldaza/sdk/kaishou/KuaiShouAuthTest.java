/*
 * Tests KuaiShouAuth. A share grants a FileProvider URI to both com.smile.gifmaker and
 * com.kuaishou.nebula and starts an installed one with a kwai command. Answers passed through
 * SDKCenter.doNewIntent or doNewIntent become OnShareCallback messages for Unity, and
 * isAppInstalled accepts either package. resetSharedState, which BytedanceAuthTest also calls,
 * clears the LoginCenter singleton and the FileProvider path cache before each test.
 */
package com.taldaza.sdk.kaishou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.taldaza.sdk.LoginCenter;
import com.taldaza.sdk.SDKCenter;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KuaiShouAuthTest {
    /** Keeps the URI grants, which Robolectric does not record. */
    public static class Host extends UnityPlayerActivity {
        final List<String> grants = new ArrayList<>();

        @Override
        public void grantUriPermission(String pkg, Uri uri, int flags) {
            // Each entry holds the package and the granted URI, separated by a space.
            grants.add(pkg + " " + uri);
        }
    }

    private final Host a = Robolectric.buildActivity(Host.class).setup().get();

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    private String file(String name) throws Exception {
        // Files go under getExternalFilesDir, so their provider URIs use the external_files path
        // segment.
        File f = new File(a.getExternalFilesDir(null), name);
        f.createNewFile();
        return f.getPath();
    }

    /**
     * Joins every Unity message logged so far in the test, one per line.
     */
    private static String unity() {
        StringBuilder s = new StringBuilder();
        ShadowLog.getLogsForTag("Unity").forEach(l -> s.append(l.msg).append('\n'));
        return s.toString();
    }

    /**
     * Test classes share one sandbox, and each test has new directories and activities; LoginCenter
     * would keep platforms made by earlier tests and FileProvider the directories it read first.
     */
    @Before
    public void reset() throws Exception {
        resetSharedState();
    }

    public static void resetSharedState() throws Exception {
        Field f = LoginCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Nulling the instance field makes the next SDKCenter call build a new LoginCenter with no
        // platforms.
        f.set(null, null);
        f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    @Test
    public void shareImageReachesKuaishouAndItsAnswerReachesUnity() throws Exception {
        UnityPlayerActivity u = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        install("com.kuaishou.nebula");
        // Platform 3 routes the share to KuaiShouAuth.
        SDKCenter.shareImage(u, 3, file("s.png"), 0);
        Intent sent = shadowOf(u).getNextStartedActivity();
        assertEquals("com.kuaishou.nebula", sent.getPackage());
        assertEquals("single_picture_publish", sent.getStringExtra("kwai_command"));
        assertEquals("content://com.taldaza.td.unique_provider/external_files/s.png",
                sent.getStringArrayListExtra("kwai_media").get(0));
        SDKCenter.doNewIntent(new Intent().putExtra("kwai_error_code", 1).putExtra("kwai_error_msg", "ok"));
        // kwai_error_code 1 becomes code 0, and kwai_error_msg is passed on as errorMessage.
        assertEquals("UnitySendMessage SDKCenter.OnShareCallback {\"transaction\":\"image\",\"code\":0,\"errorMessage\":\"ok\"}\n", unity());
    }

    @Test
    public void answersOtherThanPositiveAreFailuresAndOtherIntentsAreIgnored() {
        KuaiShouAuth k = new KuaiShouAuth(a);
        // Code 0 is not positive, so it is reported as failure -100 with its message; the "other"
        // intent has no kwai extras and adds no line.
        k.doNewIntent(new Intent().putExtra("kwai_error_code", 0).putExtra("kwai_error_msg", "cancel"));
        k.doNewIntent(new Intent("other"));
        assertEquals("UnitySendMessage SDKCenter.OnShareCallback {\"transaction\":\"image\",\"code\":-100,\"errorMessage\":\"cancel\"}\n", unity());
    }

    @Test
    public void shareGrantsBothAppsAndSendsTheMission() throws Exception {
        install("com.smile.gifmaker");
        install("com.kuaishou.nebula");
        KuaiShouAuth k = new KuaiShouAuth(a);
        k.shareImage(file("i.png"), 0);
        // With both packages installed, com.smile.gifmaker is the one started.
        assertEquals("com.smile.gifmaker", shadowOf(a).getNextStartedActivity().getPackage());
        k.shareVideo(file("v.mp4"), null, "m1", null, 0);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals("single_video_publish", video.getStringExtra("kwai_command"));
        // The third shareVideo argument becomes kwai_tag; an empty string leaves the extra out.
        assertEquals("m1", video.getStringExtra("kwai_tag"));
        k.shareVideo(file("v.mp4"), null, "", null, 0);
        assertNull(shadowOf(a).getNextStartedActivity().getStringExtra("kwai_tag"));
        String u = "content://com.taldaza.td.unique_provider/external_files/";
        // Every share grants both packages, com.smile.gifmaker first, so three shares give six
        // grants.
        assertEquals(List.of("com.smile.gifmaker " + u + "i.png", "com.kuaishou.nebula " + u + "i.png",
                "com.smile.gifmaker " + u + "v.mp4", "com.kuaishou.nebula " + u + "v.mp4",
                "com.smile.gifmaker " + u + "v.mp4", "com.kuaishou.nebula " + u + "v.mp4"), a.grants);
    }

    @Test
    public void missingFilesSendNothing() {
        install("com.smile.gifmaker");
        KuaiShouAuth k = new KuaiShouAuth(a);
        // The paths name files that were never created, so neither share grants or starts
        // anything.
        k.shareImage(a.getFilesDir() + "/none.png", 0);
        k.shareVideo(a.getFilesDir() + "/none.mp4", null, "m", null, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.grants.isEmpty());
    }

    @Test
    public void eitherAppCountsAsInstalled() {
        KuaiShouAuth k = new KuaiShouAuth(a);
        assertFalse(k.isAppInstalled());
        install("com.kuaishou.nebula");
        assertTrue(k.isAppInstalled());
        // Each package counts as installed on its own.
        shadowOf(a.getPackageManager()).removePackage("com.kuaishou.nebula");
        install("com.smile.gifmaker");
        assertTrue(k.isAppInstalled());
    }
}
