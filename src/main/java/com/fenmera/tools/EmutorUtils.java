/*
 * isEmulator matches build properties against emulator patterns and then falls back to
 * checkFeaturesByHardware, which maps the hardware name to an emulator label or returns "" for a
 * device. Every property passes through lower first, which also turns a null build field into "",
 * so a missing value matches no pattern.
 */
package com.fenmera.tools;

import android.app.Activity;
import android.os.Build;

/**
 * Tells an emulator from a phone by the build properties and the hardware name.
 */
public class EmutorUtils {

    /*
     * 功      能：是否运行在模拟器上
     * 参      数：Activity mainActivity        宿主的主界面
     */
    public static boolean isEmulator(Activity mainActivity) {
        // Lowercasing first lets every pattern below match regardless of the property's case.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        // Properties that the SDK emulator and VirtualBox-based emulators set.
        boolean byBuild = fingerprint.startsWith("generic")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic")
                || product.equals("sdk") || product.startsWith("sdk_") || product.contains("_sdk")
                || product.contains("vbox86p");
        // In byBuild, && binds tighter than ||, so the brand and device test counts only when both
        // start with generic. Any non-empty hardware label also marks an emulator.
        return byBuild || !checkFeaturesByHardware(mainActivity).equals("");
    }

    /*
     * 功      能：由硬件名称判断模拟器，返回模拟器名称，不是模拟器时返回""
     * 参      数：Activity mainActivity        宿主的主界面
     */
    public static String checkFeaturesByHardware(Activity mainActivity) {
        String hardware = lower(Build.HARDWARE);
        // Exact names use equals and the rest are substrings; the checks run in order and the
        // first match decides the label.
        if (hardware.equals("goldfish") || hardware.equals("ranchu")) {
            return "Android Emulator";
        }
        if (hardware.contains("vbox86")) {
            return "VirtualBox";
        }
        if (hardware.contains("nox")) {
            return "夜神模拟器";
        }
        if (hardware.contains("ttvm")) {
            return "天天模拟器";
        }
        if (hardware.equals("android_x86")) {
            return "Android-x86";
        }
        return "";
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
