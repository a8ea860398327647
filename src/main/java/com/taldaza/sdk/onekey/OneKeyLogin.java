/*
 * Implements ILogin as a one-tap phone-number login by wrapping PhoneNumberAuthHelper and
 * reporting results to LoginCenter. The constructor creates the helper and its token listener
 * through sdkInit, then builds the page style from BaseUIConfig. login applies that style,
 * installs its own click listener, sets page-closing behaviour and requests a token while a
 * loading dialog shows. Results arrive asynchronously in the token listener, which hides the
 * dialog, closes the auth page and sends LoginCenter either a success with the stored token or an
 * error code. The sharing and intent hooks required by ILogin do nothing here.
 */
package com.taldaza.sdk.onekey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaza.sdk.ILogin;
import com.taldaza.sdk.LoginCenter;
import com.taldaza.sdk.R;
import com.taldaza.sdk.utils.Constants;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLogin implements ILogin {

    private Context mContext;
    /**
     * Set by getResultWithToken in the 600000 callback and read in that same callback for
     * OnLoginSuccess; it stays null until the first successful token.
     */
    private String mToken;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    /**
     * Style object from BaseUIConfig.init; its configAuthPage runs at the start of every login
     * call.
     */
    private BaseUIConfig mUIConfig;
    /**
     * Created lazily on the first showLoadingDialog call and reused afterwards.
     */
    private ProgressDialog mProgressDialog;


    public OneKeyLogin(Context ctx) {
        mContext = ctx;
        // sdkInit must run first because it assigns mPhoneNumberAuthHelper, which
        // BaseUIConfig.init receives on the next line; swapping the two would pass null.
        sdkInit(Constants.ONEKEY_APP_SECURITY);
        mUIConfig = BaseUIConfig.init(ctx, mPhoneNumberAuthHelper);
    }

    public void sdkInit(String securityStr) {
        Constants.Log("OneKeyLogin sdkInit");
        // The listener is built before the helper because getInstance takes it as an argument.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // Every success callback hides the loading dialog shown by login, including
                // 600001, which only reports that the page opened.
                hideLoadingDialog();
                Constants.Log("获取token成功：" + s);

                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600001".equals(tokenRet.getCode())) {
                        // 唤起授权页成功
                        Constants.Log("唤起授权页成功：" + s);
                    }
                    // The token of this attempt comes after the login button (700002) is tapped and
                    // consent given; only then is the page closed and the token sent to LoginCenter.
                    if ("600000".equals(tokenRet.getCode())) {
                        // 获取token成功
                        Constants.Log("获取token成功：" + s);
                        // The token is stored before quitLoginPage and OnLoginSuccess, because
                        // OnLoginSuccess is given mToken rather than the local value.
                        getResultWithToken(tokenRet.getToken());
                        mPhoneNumberAuthHelper.quitLoginPage();
                        LoginCenter.getInstance().OnLoginSuccess("OneKey", mToken);
                    }
                } catch (Exception e) {
                    // A payload that TokenRet cannot parse ends here, so LoginCenter receives
                    // nothing for that callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Constants.Log("获取token失败：" + s);
                // Both this class's dialog and the SDK's own login loading are hidden before the
                // result is reported.
                hideLoadingDialog();
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    String code = TokenRet.fromJson(s).getCode();
                    // A cancellation is reported with an empty message; any other code is reported
                    // as CODE_LOGIN_FAIL with the raw payload s as the message.
                    if ("700000".equals(code)) {    // 用户取消登录
                        LoginCenter.getInstance().OnLoginError("OneKey", Constants.CODE_LOGIN_CANCEL_FAIL, "");
                    } else {    // 其它错误
                        LoginCenter.getInstance().OnLoginError("OneKey", Constants.CODE_LOGIN_FAIL, s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the page is closed even when the payload
                // cannot be parsed.
                mPhoneNumberAuthHelper.quitLoginPage();
            }
        };

        //初始化
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(UnityPlayer.currentActivity, mTokenResultListener);
        mPhoneNumberAuthHelper.setAuthSDKInfo(securityStr);
    }

    // 登录
    @Override
    public void login() {
        Constants.Log("start OneKeyLogin login");

        // The availability result is only logged; login goes on to request a token whether it is
        // true or false.
        boolean available = mPhoneNumberAuthHelper.checkEnvAvailable();
        Constants.Log("available:" + available);

        // Applies the chosen page layout before getLoginToken opens the page. It runs before the
        // click listener below is set, because configAuthPage sets the page config's own listener.
        mUIConfig.configAuthPage();

        // This listener parses the payload the same way as the style's listener but reports to
        // LoginCenter. It closes the page and sends 700000 as a cancellation and 700001 as
        // CODE_AUTH_OTHER_LOGIN; other codes only log or close the page.
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {

            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    } else {
                        jsonObject = null;
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                switch (code) {
                    // 点击了授权页系统默认的返回按钮
                    case "700000":
                        Constants.Log("点击了授权页默认返回按钮");
                        mPhoneNumberAuthHelper.quitLoginPage();
                        LoginCenter.getInstance().OnLoginError("OneKey", Constants.CODE_LOGIN_CANCEL_FAIL, "");
                        break;
                    // 点击了授权页默认"切换其他登录方式"按钮
                    case "700001":
                        Constants.Log("点击了授权页默认切换其他登录方式");
                        mPhoneNumberAuthHelper.quitLoginPage();
                        LoginCenter.getInstance().OnLoginError("OneKey", Constants.CODE_AUTH_OTHER_LOGIN, "");
                        break;
                    // 点击了一键登录按钮
                    case "700002":
                        // The page stays open until this tap's token arrives in onTokenSuccess (600000).
                        boolean isChecked = jsonObject.optBoolean("isChecked");
                        // An unchecked agreement box only shows the custom_toast string; nothing
                        // is reported to LoginCenter from this case.
                        if (!isChecked) {
                            Toast.makeText(mContext, R.string.custom_toast, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // 点击了协议
                    case "700004":
                        Constants.Log("点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                        break;
                    // checkbox状态改变
                    case "700003":
                        Constants.Log("checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    // 用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制
                    case "700010":
                        Constants.Log("用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        // Once userControlAuthPageCancel is set below, back actions arrive as
                        // 700010 and 700011, and the page closes only because these cases call
                        // quitLoginPage; neither case reports to LoginCenter.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        break;
                    // 点击了授权页系统默认物理返回按钮
                    case "700011":
                        Constants.Log("用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        mPhoneNumberAuthHelper.quitLoginPage();
                        break;
                    default:
                        break;
                }
            }
        });

        //将sdk设置为自定义控制关闭授权页状态（默认sdk自行控制关闭和回调，如需调用一键登录获取token接口后自定义关闭授权页的逻辑，可设置此状态）
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        //仅支持横屏
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        //隐藏底部导航栏
        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        // Opens the auth page and asks for a token with a timeout value of 5000; the outcome comes
        // back through mTokenResultListener, not as a return value.
        mPhoneNumberAuthHelper.getLoginToken(mContext, 5000);

        // The dialog is shown after the request is issued and is dismissed by whichever token
        // callback fires.
        showLoadingDialog("正在唤起授权页");
    }

    // 展示loading
    public void showLoadingDialog(String message) {
        // The dialog is created only once; later calls just replace its message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        Constants.Log("showLoadingDialog");
        mProgressDialog.setMessage(message);
        // Being cancelable, the dialog can be dismissed with back while the page is still opening.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        Constants.Log("hideLoadingDialog");
        // Does nothing if no dialog was ever created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    // 保存获取到的token
    public void getResultWithToken(String token) {
        mToken = token;
    }

    @Override
    public boolean isAppInstalled() {
        // Returns true with no check.
        return true;
    }

    @Override
    public void shareImage(String bitmapPath, int scene) {
    }

    @Override
    public void shareImage(byte[] data, int scene) {
    }

    @Override
    public void shareVideo(String url, byte[] data, String title, String content, int scene) {
    }

    @Override
    public void doNewIntent(Intent intent) {

    }

    @Override
    public boolean openBusinessView(String str) {
        // Returns true without acting on str.
        return true;
    }

}
