// Stand-in for the gateway auth SDK's PhoneNumberAuthHelper (one-key login through the mobile carrier's
// gateway). It keeps the SDK info, page settings, custom views and listeners it is given, on a machine
// without a carrier network: checkEnvAvailable is false, and getLoginToken opens the login page and then
// answers on the main thread through onTokenFailed with {"code":"600008","msg":...}. quitLoginPage closes
// the page. playClick and playTokenResult are not SDK calls: they let a test or host play what the open
// page and the gateway would report to the kept listeners.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    /** The code of a token request that failed because there is no carrier network. */
    private static final String CODE_NO_CARRIER_NETWORK = "600008";

    private static PhoneNumberAuthHelper sInstance;

    private final Map<String, AuthRegisterViewConfig> mAuthViews = new HashMap<>();
    private final Map<String, AuthRegisterViewConfig> mPrivacyViews = new HashMap<>();
    private Context mContext;
    private TokenResultListener mTokenListener;
    private AuthUIControlClickListener mClickListener;
    private String mSdkInfo;
    private AuthUIConfig mUIConfig;
    private boolean mUserControlsCancel;
    private boolean mLandscapeFullScreen;
    private boolean mHideNavigationBar;
    private boolean mExpandCheckedScope;
    /** The context the login page was opened from; null while no page is open. */
    private Context mPageContext;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call keeps the context and token listener it is given. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mContext = context;
        sInstance.mTokenListener = listener;
        return sInstance;
    }

    public void setAuthSDKInfo(String info) {
        mSdkInfo = info;
    }

    /** There is no carrier network to sign in through. */
    public boolean checkEnvAvailable() {
        // Always false in this stub; the SDK answers from the device's SIM card and mobile data
        // state.
        return false;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        mClickListener = listener;
    }

    public void userControlAuthPageCancel() {
        mUserControlsCancel = true;
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
        mLandscapeFullScreen = keep;
    }

    public void keepAllPageHideNavigationBar() {
        mHideNavigationBar = true;
    }

    public void expandAuthPageCheckedScope(boolean expand) {
        mExpandCheckedScope = expand;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mUIConfig = config;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        mAuthViews.put(name, config);
    }

    public void addPrivacyAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        mPrivacyViews.put(name, config);
    }

    public void removeAuthRegisterViewConfig() {
        mAuthViews.clear();
    }

    public void removePrivacyAuthRegisterViewConfig() {
        mPrivacyViews.clear();
    }

    public void removeAuthRegisterXmlConfig() {
        // No XML views are ever added to this stand-in, so there is nothing to remove.
    }

    public void removePrivacyRegisterXmlConfig() {
        // No XML views are ever added to this stand-in, so there is nothing to remove.
    }

    /**
     * Opens the login page and asks the gateway for a token; without a carrier network the answer,
     * posted to the main thread, is a failure.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        // timeoutMillis is ignored and no page is drawn here; the SDK shows its login page and
        // reports a token, or an error, within that timeout.
        mPageContext = context;
        final TokenResultListener listener = mTokenListener;
        final String ret = "{\"code\":\"" + CODE_NO_CARRIER_NETWORK
                + "\",\"msg\":\"no carrier network: mobile data is off or there is no SIM card\"}";
        new Handler(Looper.getMainLooper()).post(() -> listener.onTokenFailed(ret));
    }

    public void hideLoginLoading() {
        // The stand-in's page shows no loading indicator.
    }

    public void quitLoginPage() {
        mPageContext = null;
    }

    public void quitPrivacyPage() {
        // The stand-in's page never opens its privacy dialog.
    }

    /** Plays a tap on the open login page for the kept click listener; a closed page takes no taps. */
    public static void playClick(String code, String jsonObj) {
        PhoneNumberAuthHelper helper = sInstance;
        if (helper != null && helper.mPageContext != null && helper.mClickListener != null) {
            helper.mClickListener.onClick(code, helper.mPageContext, jsonObj);
        }
    }

    /** Plays a token result (JSON text as getLoginToken's) for the kept token listener. */
    public static void playTokenResult(boolean success, String ret) {
        if (success) {
            sInstance.mTokenListener.onTokenSuccess(ret);
        } else {
            sInstance.mTokenListener.onTokenFailed(ret);
        }
    }
}
