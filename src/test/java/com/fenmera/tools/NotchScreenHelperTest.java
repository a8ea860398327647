/*
 * Checks NotchScreenHelper's cutout handling. hideSystemUI must switch the window to short-edges
 * cutout mode, and SafeArea must report four zero insets. hasNotch decides from
 * Build.MANUFACTURER, checking either a system property or a package-manager feature depending on
 * the maker. Because hasNotch caches its first answer for the process, the notch helper rewrites
 * MANUFACTURER and clears the static hasExecuteNotch flag before each query.
 */
package com.fenmera.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchScreenHelperTest {

    /**
     * Returns a fresh hasNotch answer for the given maker string by writing two statics before the
     * call; both must be set, or the call would return whatever an earlier query cached.
     */
    static boolean notch(Activity activity, String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        // hasNotch answers once per process; forget the cached answer.
        ReflectionHelpers.setStaticField(NotchScreenHelper.class, "hasExecuteNotch", false);
        return NotchScreenHelper.hasNotch(activity);
    }

    @Test
    public void makersDecideNotch() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NotchScreenHelper.hideSystemUI(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // No cutout is reported under Robolectric, so the four safe-area insets come back as zero.
        assertArrayEquals(new int[]{0, 0, 0, 0}, NotchScreenHelper.SafeArea(activity));

        assertFalse(notch(activity, "Xiaomi"));
        // The property is read only for the first maker string: set to "1", it turns the answer to
        // true there but not for "Google".
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(notch(activity, "Xiaomi"));
        assertFalse("other makers ignore the MIUI flag", notch(activity, "Google"));

        assertFalse(notch(activity, "OPPO"));
        // The second maker's check reads a package-manager system feature instead of a property;
        // once the feature is present, that maker answers true.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(notch(activity, "OPPO"));
        // The answer stays cached for later calls.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        assertTrue(NotchScreenHelper.hasNotch(activity));
        // Without the vendor classes Huawei and vivo answer no.
        assertFalse(notch(activity, "HUAWEI"));
        assertFalse(notch(activity, "vivo"));
    }
}
