// Stand-in for Bytedance's AppLog (Rangers analytics SDK), an ad/analytics service that no Maven
// registry serves. It reports nothing anywhere: it keeps what it is given in public fields a test
// can read and logs it under the tag "AppLog".
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static String userUniqueId;
    public static boolean encryptAndCompress;
    public static InitConfig initConfig;
    /** Every event as "name " + params JSON, oldest first. */
    public static final List<String> events = new ArrayList<>();

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i("AppLog", "setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        String line = event + " " + params;
        events.add(line);
        Log.i("AppLog", "onEventV3 " + line);
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
        Log.i("AppLog", "setEncryptAndCompress " + enable);
    }

    /**
     * The context is ignored here, whereas the real AppLog.init starts the SDK with it.
     */
    public static void init(Context context, InitConfig config) {
        initConfig = config;
        Log.i("AppLog", "init appId=" + config.appId + ",channel=" + config.channel);
    }
}
