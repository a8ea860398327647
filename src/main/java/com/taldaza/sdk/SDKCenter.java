/*
 * Static entry points for Unity. init copies per-platform keys from a JSON string into Constants,
 * and the other methods log a line and delegate to the LoginCenter singleton. Each integer site or
 * platform argument is an ELoginPlatform code.
 */
package com.taldaza.sdk;

import android.content.Context;
import android.content.Intent;

import com.taldaza.sdk.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCenter {
    public static void init(String params)
    {
        try {
            // Expected shape is
            // {"WeChat":{"appId","mcpId"},"OneKey":{"appSecurity"},"Bytedance":{"appId"}}; a
            // missing section leaves its Constants fields as they were, and a missing key inside a
            // present section gets optString's empty default.
            JSONObject json = new JSONObject(params);

            if (json.has("WeChat")) {
                JSONObject wechatInfo = json.getJSONObject("WeChat");
                Constants.WECHAT_APP_ID = wechatInfo.optString("appId", "");
                Constants.WECHAT_MCP_ID = wechatInfo.optString("mcpId", "");
                Constants.Log("SDKCenter appId:" + Constants.WECHAT_APP_ID + " mcpId:" + Constants.WECHAT_MCP_ID);
            }
            if (json.has("OneKey")) {
                JSONObject onekeyInfo = json.getJSONObject("OneKey");
                Constants.ONEKEY_APP_SECURITY = onekeyInfo.optString("appSecurity", "");
            }
            if (json.has("Bytedance")) {
                JSONObject bytedanceInfo = json.getJSONObject("Bytedance");
                // The Bytedance section's appId key is stored as the Douyin client key.
                Constants.DOUYIN_CLIENT_KEY = bytedanceInfo.optString("appId", "");
            }

            // The raw json carries the OneKey app secret, so it is not logged
            Constants.Log("SDKCenter init with json");
        } catch (JSONException e) {
            // Parsing stops at the first error, so sections handled before it keep their new
            // values; a section that is not an object, such as "WeChat":1, also lands here through
            // getJSONObject.
            e.printStackTrace();
            Constants.Log("SDKCenter init error: " + e.getMessage());
        }
    }


    public static void login(Context context, int platform)
    {
        Constants.Log("SDKCenter login");
        LoginCenter.getInstance().login(context, platform);
    }

    public static boolean isAppInstalled(Context context, int platform)
    {
        Constants.Log("SDKCenter isAppInstalled");
        return LoginCenter.getInstance().isAppInstalled(context, platform);
    }

    public static boolean openBusinessView(Context context, int platform, String param) {
        Constants.Log("SDKCenter isAppInstalled");
        return LoginCenter.getInstance().openBusinessView(context, platform, param);
    }

    public static void shareImage(Context context, int site, byte[] pngBytes, int transaction) {
        Constants.Log("SDKCenter shareImage");
        LoginCenter.getInstance().shareImage(context, site, pngBytes, transaction);
    }

    public static void shareImage(Context context, int site, String imgPath, int transaction) {
        Constants.Log("SDKCenter shareImage");
        LoginCenter.getInstance().shareImage(context, site, imgPath, transaction);
    }

    public static void shareVideo(Context context, int site, String videoPath, byte[] pngBytes, String title, String describe, int transaction) {
        Constants.Log("SDKCenter shareVideo");
        LoginCenter.getInstance().shareVideo(context, site, videoPath, pngBytes, title, describe, transaction);
    }

    /**
     * Logs nothing and reaches only the backends LoginCenter has already created.
     */
    public static void doNewIntent(Intent intent) {
        LoginCenter.getInstance().doNewIntent(intent);
    }
}
