/*
 * For each brand in the table it overwrites Build.BRAND by reflection, creates WebviewActivity and
 * checks that the web view loaded that brand's page from the PushWeb assets, that the asset exists
 * with a title tag, and that a click on the close view finishes the activity.
 */
package com.fenmera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.fenmera.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void eachBrandLoadsItsGuidePageAndCloseFinishes() throws Exception {
        // The second column is the expected page name; two brands can share one page, and an
        // unlisted brand falls back to the default page.
        String[][] cases = {{"Meizu", "meizu"}, {"OPPO", "oppo"}, {"vivo", "vivo"}, {"Xiaomi", "xiaomi"},
                {"HUAWEI", "huawei"}, {"honor", "huawei"}, {"samsung", "sanxing"}, {"google", "default"}};
        for (String[] c : cases) {
            // Must come before setupActivity, since the page is already loaded when setup returns.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", c[0]);
            WebviewActivity activity = Robolectric.setupActivity(WebviewActivity.class);
            WebView web = activity.findViewById(R.id.webviewpage);
            assertEquals("file:///android_asset/PushWeb/" + c[1] + ".html", shadowOf(web).getLastLoadedUrl());
            try (InputStream in = activity.getAssets().open("PushWeb/" + c[1] + ".html")) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
            }
            activity.findViewById(R.id.close).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
