/*
 * Routes SDK calls to one lazily created ILogin backend per platform and reports results back to
 * Unity as JSON messages. Callers pass an integer platform code, which ELoginPlatform.fromValue
 * converts into the key of a map of backends. The first call for a platform builds its backend
 * with the Context given at that moment. Result methods build a JSON object and send it with
 * UnityPlayer.UnitySendMessage to the "SDKCenter" object.
 */
package com.taldaza.sdk;

import android.content.Context;
import android.content.Intent;

import com.taldaza.sdk.bytedance.BytedanceAuth;
import com.taldaza.sdk.kaishou.KuaiShouAuth;
import com.taldaza.sdk.onekey.OneKeyLogin;
import com.taldaza.sdk.wechat.WeChatLogin;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginCenter {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LoginCenter instance;
    /**
     * Holds at most one backend per platform, filled only by getOrCreateLogin and also read by
     * doNewIntent.
     */
    private final Map<ELoginPlatform, ILogin> _loginMaps = new HashMap<>();

    private LoginCenter() {
        // Private constructor for singleton
    }

    public static LoginCenter getInstance() {
        if (instance == null) {
            synchronized (LoginCenter.class) {
                if (instance == null) {
                    instance = new LoginCenter();
                }
            }
        }
        return instance;
    }

    /**
     * The context is used only when a platform's backend is first built; later calls return the
     * cached backend and ignore the context passed in. The default branch cannot be reached by any
     * value fromValue returns.
     */
    private ILogin getOrCreateLogin(Context context, ELoginPlatform platform) {
        if (!_loginMaps.containsKey(platform)) {
            switch (platform) {
                case WECHAT:
                    _loginMaps.put(platform, new WeChatLogin(context));
                    break;
                case ONEKEY:
                    _loginMaps.put(platform, new OneKeyLogin(context));
                    break;
                case KUAISHOU:
                    _loginMaps.put(platform, new KuaiShouAuth(context));
                    break;
                case BYTEDANCE:
                    _loginMaps.put(platform, new BytedanceAuth(context));
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported platform: " + platform);
            }
        }
        return _loginMaps.get(platform);
    }

    public void login(Context context, int platform) {
        // An unknown code, e.g. 7, makes fromValue throw IllegalArgumentException before any
        // backend is created; it is not caught here.
        ELoginPlatform p = ELoginPlatform.fromValue(platform);
        ILogin loginInstance = getOrCreateLogin(context, p);
        loginInstance.login();
    }

    public boolean isAppInstalled(Context context, int platform) {
        ELoginPlatform p = ELoginPlatform.fromValue(platform);
        ILogin loginInstance = getOrCreateLogin(context, p);
        return loginInstance.isAppInstalled();
    }

    public boolean openBusinessView(Context context, int platform, String params) {
        ELoginPlatform p = ELoginPlatform.fromValue(platform);
        ILogin loginInstance = getOrCreateLogin(context, p);
        return loginInstance.openBusinessView(params);
    }

    public void shareImage(Context context, int platform, byte[] pngBytes, int transaction) {
        ELoginPlatform p = ELoginPlatform.fromValue(platform);
        ILogin loginInstance = getOrCreateLogin(context, p);
        loginInstance.shareImage(pngBytes, transaction);
    }

    public void shareImage(Context context, int platform, String filePath, int transaction) {
        ELoginPlatform p = ELoginPlatform.fromValue(platform);
        ILogin loginInstance = getOrCreateLogin(context, p);
        loginInstance.shareImage(filePath, transaction);
    }

    public void shareVideo(Context context, int platform, String videoPath, byte[] coverBytes, String title, String description, int transaction) {
        ELoginPlatform p = ELoginPlatform.fromValue(platform);
        ILogin loginInstance = getOrCreateLogin(context, p);
        loginInstance.shareVideo(videoPath, coverBytes, title, description, transaction);
    }

    /**
     * Forwards the intent only to backends already created; a platform never used through this
     * class receives nothing.
     */
    public void doNewIntent(Intent intent) {
        for (ILogin login : _loginMaps.values()) {
            if (login != null) {
                login.doNewIntent(intent);
            }
        }
    }

    public void OnLoginSuccess(String platform, String authCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform);
            // Success is reported with code 0; OnLoginError sends to the same OnLogin method with
            // the caller's code and an errorMessage field instead of authCode.
            json.put("code", 0); // 0 表示成功
            json.put("authCode", authCode);

            // Unity delivers this to a GameObject named "SDKCenter" whose OnLogin method takes the
            // JSON string.
            UnityPlayer.UnitySendMessage("SDKCenter", "OnLogin", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnLoginError(String platform, int code, String errorMessage) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform);
            json.put("code", code);
            json.put("errorMessage", errorMessage);

            UnityPlayer.UnitySendMessage("SDKCenter", "OnLogin", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share results go to a separate OnShareCallback method; the transaction arrives here as a
     * String although the share calls take it as an int.
     */
    public void OnShareCallBack(String transaction, int errCode, String errStr) {
        try {
            JSONObject json = new JSONObject();
            json.put("transaction", transaction);
            json.put("code", errCode);
            json.put("errorMessage", errStr);

            UnityPlayer.UnitySendMessage("SDKCenter", "OnShareCallback", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
