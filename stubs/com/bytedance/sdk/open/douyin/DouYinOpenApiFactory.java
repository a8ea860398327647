// Stand-in for the Douyin open SDK's DouYinOpenApiFactory: keeps the config and the debug switch
// and creates APIs bound to an activity. create works before initConfig too (without a client key
// or log service), so an entry activity can read answers in a freshly started process.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static boolean sDebuggable;
    private static DouYinOpenSDKConfig sConfig;

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static void initConfig(DouYinOpenSDKConfig config) {
        sConfig = config;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, sConfig, sDebuggable);
    }
}
