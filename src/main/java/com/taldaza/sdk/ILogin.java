/*
 * Contract each platform backend implements; LoginCenter keeps one per platform and forwards
 * login, install checks, business views, sharing and new intents to it.
 */
package com.taldaza.sdk;

import android.content.Intent;

public interface ILogin {
    void login();
    boolean isAppInstalled();
    boolean openBusinessView(String businessView);
    void shareImage(byte[] pngBytes, int transactionId);
    void shareImage(String filePath, int transactionId);
    void shareVideo(String path, byte[] cover, String title, String desc, int type);
    void doNewIntent(Intent intent);
}
