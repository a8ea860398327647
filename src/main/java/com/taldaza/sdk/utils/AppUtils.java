/*
 * Converts between dp and pixels using the display density taken from a Context, and reads the
 * default display's width and height in pixels through the WindowManager service. Every method is
 * static and keeps no state.
 */
package com.taldaza.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils {

    /**
     * 根据手机的分辨率将dp的单位转成px
     *
     * @param context 上下文
     * @param dpValue dp
     * @return 像素
     */
    public static int dp2px(Context context, float dpValue) {
        int px;
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75
            // gives 27.5 + 0.5 = 28.
            px = (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            // If reading the density throws, for example on a null context, the dp value is
            // returned unconverted and truncated toward zero.
            px = (int) dpValue;
        }
        return px;
    }


    /**
     * 根据手机的分辨率将px(像素)的单位转成dp
     *
     * @param context 上下文
     * @param pxValue 像素值
     * @return dp
     */
    public static int px2dp(Context context, final float pxValue) {
        int dp;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds the same way in reverse: 30px at density 2.75 gives about 10.9 + 0.5, which
            // truncates to 11.
            dp = (int) (pxValue / scale + 0.5f);
        } catch (Exception e) {
            dp = (int) pxValue;
        }
        return dp;
    }

    /**
     * 获取手机像素宽度
     */
    public static int getPhoneWidthPixels(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a WindowManager the new DisplayMetrics is never filled, so the method returns
        // its unset width.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }


    /**
     * 获取手机像素高度
     */
    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }
}
