/*
 * Receives the intents the Douyin app sends back after a request and turns share results into
 * callbacks on LoginCenter. onCreate and onNewIntent both pass the intent to the SDK's
 * handleIntent, which calls onReq, onResp or onErrorIntent on this activity. The activity closes
 * itself after any response.
 */
package com.taldaza.sdk.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.taldaza.sdk.LoginCenter;
import com.taldaza.sdk.utils.Constants;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    private DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh API object is bound to this activity; onNewIntent relies on it having been set
        // here.
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        douYinOpenApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Constants.Log("BytedanceAuth resp");
        // Only share responses are reported; any other response type goes straight to finish
        // below.
        if (resp instanceof Share.Response) {
            Share.Response response = (Share.Response) resp;
            int errorCode = response.errorCode;

            // Code 0 is success, -2 is a user cancel mapped to CODE_LOGIN_CANCEL_FAIL, and any
            // other code becomes CODE_LOGIN_FAIL; each case is reported under the "image" type.
            if (errorCode == 0) {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                LoginCenter.getInstance().OnShareCallBack("image", 0, "");
            } else if (errorCode == -2) {
                // 取消分享
                LoginCenter.getInstance().OnShareCallBack("image", Constants.CODE_LOGIN_CANCEL_FAIL, response.errorMsg);
            } else {
                // 其他错误
                LoginCenter.getInstance().OnShareCallBack("image", Constants.CODE_LOGIN_FAIL, response.errorMsg);
            }
            Constants.Log("BytedanceAuth response.errorCode:" + response.errorCode + " response.subErrorCode" + response.subErrorCode + " response.errorMsg" + response.errorMsg);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // Unlike onResp, an unreadable intent shows a toast but does not finish the activity.
        Constants.Log("BytedanceAuth onErrorIntent resp");
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
    }
}
