/*
 * Callbacks that each vendor receiver invokes with vendor-neutral beans, so registration success,
 * notification arrival, notification click and pass-through arrival reach one app-side handler.
 */
package com.fenmera.push.base;

import com.fenmera.push.bean.PushMessage;
import com.fenmera.push.bean.PushPlatform;

public interface IPushReceiver {
    /**
     * 注册成功
     */
    void onRegisterSucceed(PushPlatform pushPlatform);

    /**
     * 通知栏消息到达
     */
    void onNotificationMessageArrived(PushMessage pushMessage);

    /**
     * 点击通知栏消息
     */
    void onNotificationMessageClicked(PushMessage pushMessage);

    /**
     * 透传消息到达
     */
    void onPassThroughMessageArrived(PushMessage pushMessage);
}
