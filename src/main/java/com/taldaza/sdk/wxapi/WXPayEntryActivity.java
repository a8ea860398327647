/*
 * Receives WeChat payment results and reports them to the user only as toasts before closing;
 * nothing is passed on to LoginCenter or any other caller. Like the login callback, it creates its
 * own IWXAPI from the configured app id and hands each intent to it, which then invokes onReq or
 * onResp.
 */
package com.taldaza.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.taldaza.sdk.utils.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信APP支付回调
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private static final String Tag = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
        Constants.Log("WXPayEntryActivity onCreate ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, the new intent is stored before handling so getIntent
        // matches the payment result being processed.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged, under this class's own tag rather than the shared one.
        Log.d(Tag, "onReq req=" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Constants.Log("WXPayEntryActivity onResp code=" + resp.errCode);
        // Only responses to the pay command get a toast; every other type goes straight to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
                    break;
                // A general error code shows a list of likely setup causes, such as a wrong
                // signature or an app id that does not match the registered one.
                case BaseResp.ErrCode.ERR_COMM:
                    String message = "发生错误\t可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "用户支付失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        finish();
    }
}
