/*
 * Handles vivo push callbacks. Notification clicks produce no action. A newly issued registration
 * ID is wrapped as a vivo PushPlatform and reported to the receiver held by the shared push helper
 * singleton.
 */
package com.fenmera.push.vivopush;

import android.content.Context;

import com.fenmera.push.ManufacturersPushHelper;
import com.fenmera.push.base.PlatformType;
import com.fenmera.push.bean.PushPlatform;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        // The ID string from the vivo SDK is paired with the vivo platform code before it is
        // reported.
        PushPlatform platform = new PushPlatform(PlatformType.vivo.getValue(), s);
        ManufacturersPushHelper.getInstance().getHandler().getPushReceiver().onRegisterSucceed(platform);
    }
}
