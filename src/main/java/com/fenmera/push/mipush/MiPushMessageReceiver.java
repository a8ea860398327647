/*
 * Adapts the Xiaomi push SDK's receiver callbacks to the app's IPushReceiver. Each message
 * callback copies the MiPushMessage into a new PushMessage tagged with the mi platform value and
 * sets the pass-through flag. It then passes the message to the receiver looked up through the
 * ManufacturersPushHelper singleton. A successful register command result is turned into a
 * PushPlatform carrying the returned regId.
 */
package com.fenmera.push.mipush;

import android.content.Context;

import com.fenmera.push.ManufacturersPushHelper;
import com.fenmera.push.base.PlatformType;
import com.fenmera.push.bean.PushMessage;
import com.fenmera.push.bean.PushPlatform;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送内部消息接收器
 * 回调
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * 透传消息到达客户端
     *
     * @param context       访问服务对象
     * @param miPushMessage 消息实体类
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // The Xiaomi content field becomes the payload, while title and description are copied
        // unchanged. The notification callbacks below use the same mapping.
        PushMessage pushMessage = new PushMessage();
        pushMessage.setPlatform(PlatformType.mi.getValue());
        pushMessage.setTitle(miPushMessage.getTitle());
        pushMessage.setPayload(miPushMessage.getContent());
        pushMessage.setDescription(miPushMessage.getDescription());
        // 透传消息
        pushMessage.setPassThrough(true);
        // The receiver is looked up again through the singleton on every callback rather than
        // cached, so it must already be set before any Xiaomi message arrives.
        ManufacturersPushHelper.getInstance().getHandler().getPushReceiver().onPassThroughMessageArrived(pushMessage);
    }

    /**
     * 通知消息到达客户端
     *
     * @param context       访问服务对象
     * @param miPushMessage 消息实体类
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setPlatform(PlatformType.mi.getValue());
        pushMessage.setTitle(miPushMessage.getTitle());
        pushMessage.setPayload(miPushMessage.getContent());
        pushMessage.setDescription(miPushMessage.getDescription());
        // 非透传消息
        pushMessage.setPassThrough(false);
        // Notification arrival is reported with passThrough false, which keeps it apart from the
        // data-only messages handled above.
        ManufacturersPushHelper.getInstance().getHandler().getPushReceiver().onNotificationMessageArrived(pushMessage);
    }

    /**
     * 用户点击打开通知栏消息时被调用
     *
     * @param context       访问服务对象
     * @param miPushMessage 消息实体类
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setPlatform(PlatformType.mi.getValue());
        pushMessage.setTitle(miPushMessage.getTitle());
        pushMessage.setPayload(miPushMessage.getContent());
        pushMessage.setDescription(miPushMessage.getDescription());
        // 非透传消息
        pushMessage.setPassThrough(false);
        // A click on a notification produces the same fields as its arrival and differs only in
        // which receiver method is called.
        ManufacturersPushHelper.getInstance().getHandler().getPushReceiver().onNotificationMessageClicked(pushMessage);
    }

    /**
     * 命令执行结果回调
     *
     * @param context         Context
     * @param miPushCommandMessage 推送控制命令类
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Command results other than registration are left to the SDK base class, and nothing is
        // forwarded to the app receiver.
        super.onCommandResult(context, miPushCommandMessage);
    }

    /**
     * 注册结果回调
     * 注册成功时将得到的 regId 回调给接收器
     *
     * @param context       Context
     * @param miPushCommandMessage 推送控制命令类
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument is treated as the regId. The size checks make a null or empty
        // argument list yield null instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the register command is handled here. A nonzero result code means failure, and such
        // results are dropped with no callback.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // 注册成功
                PushPlatform pushPlatform = new PushPlatform(PlatformType.mi.getValue(), cmdArg1);
                // For example, a register result with code 0 and arguments [regId] produces a
                // PushPlatform holding the mi value and that regId, which is passed to
                // onRegisterSucceed.
                ManufacturersPushHelper.getInstance().getHandler().getPushReceiver().onRegisterSucceed(pushPlatform);
            }
        }
    }
}
