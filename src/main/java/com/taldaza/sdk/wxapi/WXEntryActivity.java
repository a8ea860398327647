/*
 * Receives the responses WeChat sends back after authorization, share and business-view requests,
 * forwards login and share results to LoginCenter, and then closes itself. The activity builds its
 * own IWXAPI from the configured app id and hands each incoming intent to it, which in turn calls
 * onReq or onResp. WeChat error codes are mapped onto the negative codes in Constants before being
 * forwarded.
 */
package com.taldaza.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.taldaza.sdk.LoginCenter;
import com.taldaza.sdk.utils.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id must already be set in Constants when this activity starts, because it is
        // read here rather than taken from the intent.
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, false);
        // A failure while handling the launch intent is printed instead of stopping the activity.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.Log("WXEntryActivity onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent consistent with the one being handled when the
        // activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Constants.Log("WXEntryActivity req=" + baseReq);
        switch (baseReq.getType()) {
            default:
                break;
        }
        // Requests from WeChat are only logged, and the activity closes since it has no content of
        // its own to show.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Constants.Log("onResp " + "errCode：" + baseResp.errCode);
        if (baseResp instanceof SendAuth.Resp) {
            int type = baseResp.getType();
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // On success the authorization code is passed to LoginCenter under the
                    // "WeChat" name; it is not exchanged for a token here.
                    if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                        String code = ((SendAuth.Resp) baseResp).code;
                        LoginCenter.getInstance().OnLoginSuccess("WeChat", code);
                    } else {
                        Toast.makeText(this, "登陆失败 type" + baseResp.getType(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Cancel, denial and unsupported responses map to -101, -102 and -100; any other
                // code also maps to -100, with WeChat's error string added to the message.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    LoginCenter.getInstance().OnLoginError("WeChat", Constants.CODE_LOGIN_CANCEL_FAIL, "Wx login ERR_USER_CANCEL " + baseResp.errCode);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LoginCenter.getInstance().OnLoginError("WeChat", Constants.CODE_AUTH_DENIED_FAIL, "Wx login  ERR_AUTH_DENIED " + baseResp.errCode);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    LoginCenter.getInstance().OnLoginError("WeChat", Constants.CODE_LOGIN_FAIL, "Wx login ERR_UNSUPPORT errCode:" + baseResp.errCode + " " + baseResp.errStr);
                    Toast.makeText(this, "不支持", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    LoginCenter.getInstance().OnLoginError("WeChat", Constants.CODE_LOGIN_FAIL, "Wx login ERR_UNKNOWN errCode:" + baseResp.errCode + " " + baseResp.errStr);
                    Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (baseResp instanceof PayResp) {
            // 支付回调
        } else if (baseResp instanceof WXOpenBusinessView.Resp) {
            //openBusinessView回调实现
            WXOpenBusinessView.Resp resp = (WXOpenBusinessView.Resp) baseResp;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String msg = String.format("nextMsg=%snerrStr=%snbusinessType=%s", resp.extMsg, resp.errStr, resp.businessType);
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp send = (SendMessageToWX.Resp) baseResp;
            // Share results go to LoginCenter with the transaction set by WeChatLogin; success
            // passes WeChat's own code 0, while a failure uses a negative Constants code, for
            // example a cancel becomes -101.
            switch (send.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    LoginCenter.getInstance().OnShareCallBack(send.transaction, send.errCode, send.errStr);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    LoginCenter.getInstance().OnShareCallBack(send.transaction, Constants.CODE_LOGIN_CANCEL_FAIL, send.errStr);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LoginCenter.getInstance().OnShareCallBack(send.transaction, Constants.CODE_AUTH_DENIED_FAIL, send.errStr);
                    break;
                default:
                    LoginCenter.getInstance().OnShareCallBack(send.transaction, Constants.CODE_LOGIN_FAIL, send.errStr);
                    break;
            }
        }
        // Every response closes the activity, whether or not its type matched a branch above.
        finish();
    }
}
