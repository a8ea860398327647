/*
 * Sends info, warning, error and debug text to Android's Log under the shared TAG, and skips
 * logging whenever showLog is false.
 */
package com.fenmera.tools;

import android.util.Log;

public class LogUtils {


    public static String TAG="CYTX";
    public static boolean showLog=true;

    public static void Info(String log){
        if(!showLog) return ;
         Log.i(TAG,log);
    }

    public static void Warning(String log,Exception ex){
        if(!showLog) return ;
         Log.w(TAG,log,ex);
    }

    public static void Exception(String log){
        if(!showLog) return ;
         Log.e(TAG,log);
    }

    public static void Debug(String log){
        if(!showLog) return ;
         Log.d(TAG,log);
    }

}
