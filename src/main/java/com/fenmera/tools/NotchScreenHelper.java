/*
 * Decides whether the screen has a notch or cutout and reports its safe insets. hasNotch picks a
 * probe by Build.MANUFACTURER: vendor classes reached through reflection, a system property, a
 * package-manager feature or a framework resource. Any other maker gets the API 28 DisplayCutout
 * read from the decor view's root insets. The first answer is cached in two static flags, so later
 * calls ignore their activity argument. Root insets exist only once the decor view is attached, so
 * an early call caches false for good. hideSystemUI lets the window draw into the short-edge
 * cutout, and SafeArea returns the insets.
 */
package com.fenmera.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenHelper {
    /**
     * Cached detection result; it is meaningful only once hasExecuteNotch is true.
     */
    private static boolean isNotch = false;
    /**
     * Set after the first detection and never cleared in this class, so a false caused by a caught
     * exception or missing insets is kept for the life of the process.
     */
    private static boolean hasExecuteNotch = false;
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角

    public static boolean hasNotch(Activity activity) {
        if (!hasExecuteNotch) {
            isNotch = false;
            String brand = Build.MANUFACTURER;
            // The brand is lowercased, so "HUAWEI" and "Xiaomi" hit the same cases as their
            // lowercase forms; any brand not listed goes to the generic cutout check.
            switch (brand.toLowerCase()) {
                case "huawei":
                case "honour":
                    isNotch = hasNotchAtHuawei(activity);
                    break;
                case "xiaomi":
                    isNotch = hasNotchAtXiaoMi(activity);
                    break;
                case "oppo":
                    isNotch = hasNotchAtOPPO(activity);
                    break;
                case "vivo":
                    isNotch = hasNotchAtVivo(activity);
                    break;
                case "smartisan":
                    isNotch = hasNotchSamsung(activity);
                    break;
                default:
                    isNotch = isOtherBrandHasNotch(activity);
                    break;
            }
            hasExecuteNotch = true;
        }
        return isNotch;
    }

    private static boolean hasNotchSamsung(Activity activity) {
        // Only a device whose manufacturer is "samsung" reads the resource; every other maker gets
        // false at once.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            try {
                Resources res = activity.getResources();
                // getIdentifier returns 0 when the framework has no such string, which is why
                // resourceId > 0 guards getString.
                int resourceId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = resourceId > 0 ? res.getString(resourceId) : null;
                // A non-empty cutout spec string counts as a notch; TextUtils.isEmpty also treats
                // null as empty.
                return spec != null && !TextUtils.isEmpty(spec);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean isOtherBrandHasNotch(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        // getRootWindowInsets needs API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // This is null while the decor view is not yet attached to a window.
        WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (rootWindowInsets == null) {
            return false;
        }
        // getDisplayCutout needs API 28, so devices below P report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return false;
        }
        List<Rect> boundsRects = displayCutout.getBoundingRects();
        // Any bounding rectangle at all means a cutout is present.
        return boundsRects != null && (boundsRects.size() > 0);
    }

    //android 小米刘海屏判断
    private static boolean hasNotchAtXiaoMi(Activity activity) {
        int result = 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                // SystemProperties is a hidden framework class, so getInt is looked up by
                // reflection with the signature (String, int).
                Class<?> SystemProperties = activity.getClassLoader().loadClass("android.os.SystemProperties");
                //参数类型
                Class<?>[] paramTypes = new Class<?>[2];
                paramTypes[0] = String.class;
                paramTypes[1] = Integer.TYPE;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = "ro.miui.notch";
                // The default 0 means a missing property reads as "no notch".
                params[1] = 0;
                // getInt is static, so the receiver passed to invoke is ignored; a value of 1
                // means the device has a notch.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1 == result;
    }

    //VIVO刘海屏判断
    private static boolean hasNotchAtVivo(Activity activity) {
        boolean result = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            // On devices without this class, loadClass throws, and the catch leaves the result
            // false.
            Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            result = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //OPPO刘海屏判断
    private static boolean hasNotchAtOPPO(Activity activity) {
        // The device has a notch exactly when it declares this package-manager system feature.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //华为刘海屏判断
    private static boolean hasNotchAtHuawei(Activity activity) {
        boolean result = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static and takes no arguments, so the class object stands in as the
            // receiver.
            result = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通知刘海屏可用区域，适配挖孔屏
     *
     * @param activity activity
     */
    public static void hideSystemUI(Activity activity) {
        // The window's attributes are edited and written back; below P they are reapplied
        // unchanged.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Returns the safe insets in pixels in the order {left, right, top, bottom}, not the
     * left-top-right-bottom order of Rect. Each early exit, and any exception, yields four zeros.
     */
    public static int[] SafeArea(Activity activity) {
        try {
            if (activity == null || activity.getWindow() == null)
                return new int[]{0, 0, 0, 0};
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return new int[]{0, 0, 0, 0};
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets == null)
                return new int[]{0, 0, 0, 0};
            int top = 0;
            int bot = 0;
            // The cutout API needs P; before it, zeros are returned even though the root insets
            // exist.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                return new int[]{0, 0, 0, 0};
            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null)
                return new int[]{0, 0, 0, 0};
            top = displayCutout.getSafeInsetTop();
            bot = displayCutout.getSafeInsetBottom();
            int _left = displayCutout.getSafeInsetLeft();
            int _right = displayCutout.getSafeInsetRight();
            return new int[]{_left, _right, top, bot};
        } catch (Exception e) {
            return new int[]{0, 0, 0, 0};
        }
    }


}
