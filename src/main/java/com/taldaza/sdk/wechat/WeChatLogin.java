/*
 * Wraps the WeChat open SDK behind the ILogin interface. The constructor creates and registers an
 * IWXAPI with the configured app id, and later calls send authorization, merchant-transfer and
 * share requests through that one instance. Results do not come back to this class;
 * WXEntryActivity receives them and passes login codes and share transactions to LoginCenter. Each
 * share request carries a transaction string made from a type prefix and the current time.
 */
package com.taldaza.sdk.wechat;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldaza.sdk.ILogin;
import com.taldaza.sdk.utils.Constants;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

/**
 * 微信登录
 */
public class WeChatLogin implements ILogin {

    private Context mContext;
    private IWXAPI wxApi;

    public WeChatLogin(Context context) {
        // A missing app id only shows a toast; creation and registration still go ahead with the
        // null or empty id.
        if (Constants.WECHAT_APP_ID == null || Constants.WECHAT_APP_ID.equals("")) {
            Toast.makeText(context, "AppId not setting", Toast.LENGTH_SHORT).show();
        }
        wxApi = WXAPIFactory.createWXAPI(context, Constants.WECHAT_APP_ID, true);
        wxApi.registerApp(Constants.WECHAT_APP_ID);
        this.mContext = context;
        Constants.Log("WeChat register app");
    }


    /**
     * 调起微信APP授权
     */
    @Override
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // The authorization result arrives later in WXEntryActivity.onResp, which hands the
        // returned code to LoginCenter.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_cytx.sdk";
        wxApi.sendReq(req);
        Constants.Log("WeChat login");
    }

    @Override
    public boolean isAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    @Override
    public boolean openBusinessView(String encodePackage) {
        // The merchant-transfer view needs a WeChat app whose supported API level is at least this
        // threshold; an older app gets a toast and the method returns false.
        if (wxApi.getWXAppSupportAPI() >= 0x25020500) {
            // URL-encoding keeps characters such as '&' or '=' inside the package from splitting
            // the query into extra fields.
            String orderInfo = URLEncoder.encode(encodePackage);
            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            req.businessType = "requestMerchantTransfer";
            req.query = "mchId=" + Constants.WECHAT_MCP_ID + "&appId=" + Constants.WECHAT_APP_ID + "&package=" + orderInfo;
            // The returned value only says whether the request was handed to WeChat, not whether
            // the transfer succeeded.
            boolean result = wxApi.sendReq(req);
            Constants.Log("openBusinessView query:" + req.query);
            return result;
        } else {
            Toast.makeText(mContext, "当前微信版本过低，请升级到最新版本", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void shareImage(byte[] path, int scene) {
        WXImageObject imageObject = new WXImageObject(path);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction becomes "image" followed by the current milliseconds, and
        // WXEntryActivity passes it back to LoginCenter with the share result.
        req.transaction = buildTransaction("image");
        req.message = mediaMessage;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    @Override
    public void shareImage(String path, int scene) {

    }

    @Override
    public void shareVideo(String path, byte[] image, String content, String descript, int scene) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = path;
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = content;
        msg.description = descript;
        // The thumbnail is optional; without it the message carries only the video URL, title and
        // description.
        if (image != null) {
            msg.thumbData = image;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp; otherwise the type is prefixed, so
        // two calls with the same type in the same millisecond get equal strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void doNewIntent(Intent intent) {

    }
}
