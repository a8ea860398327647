/*
 * Holds the shared log tag with debug and error log helpers, the negative result codes sent to
 * login and share callbacks, and static configuration strings that the WeChat classes read.
 */
package com.taldaza.sdk.utils;

import android.util.Log;

public class Constants {

    public static final String TAG = "cytx";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    public static void Error(String msg) {
        Log.e(TAG, msg);
    }

    public static  final int CODE_LOGIN_FAIL = -100;
    public static final int CODE_LOGIN_CANCEL_FAIL = -101;
    public static final int CODE_AUTH_DENIED_FAIL = -102;
    public static final int CODE_AUTH_OTHER_LOGIN = -103;
    /**
     * These values start unset and must be assigned before the WeChat classes are created, because
     * those classes read the fields directly.
     */
    public static String DOUYIN_CLIENT_KEY;
    public static String ONEKEY_APP_SECURITY="";
    public static String WECHAT_MCP_ID ;
    public static  String WECHAT_APP_ID ;
}
