/*
 * Connects the app to the Kuaishou open SDK for sharing a single image or a single video file;
 * login and business views are not implemented here. The constructor creates the SDK API, sets its
 * behavior and registers one listener that forwards every result to LoginCenter. Each share turns
 * the file into a FileProvider content URI, grants read access to the two target packages, builds
 * a request with a session id and a fresh transaction id, and sends it from the context, which
 * must be an Activity. doNewIntent hands returning intents to the SDK's handleIntent.
 */
package com.taldaza.sdk.kaishou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.taldaza.sdk.ILogin;
import com.taldaza.sdk.LoginCenter;
import com.taldaza.sdk.utils.Constants;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish;
import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;

import java.io.File;
import java.util.ArrayList;

public class KuaiShouAuth implements ILogin{
    private Context mContext;
    private KwaiOpenAPI mKwaiOpenAPI;

    public KuaiShouAuth(Context context)
    {
        Constants.Log("KuaiShouAuth init");
        mContext = context;
        mKwaiOpenAPI = new KwaiOpenAPI(mContext);

        // If the target app is missing or too old, the SDK is set to send the user to the app
        // market. Its launch uses new-task and clear-task flags, and no default loading view is
        // shown.
        mKwaiOpenAPI.setOpenSdkConfig(new OpenSdkConfig.Builder().setGoToMargetAppNotInstall(true).setGoToMargetAppVersionNotSupport(true)
                .setSetNewTaskFlag(true).setSetClearTaskFlag(true).setShowDefaultLoading(false).build());

        mKwaiOpenAPI.addKwaiAPIEventListerer(new IKwaiAPIEventListener() {

            @Override
            public void onRespResult(BaseResp baseResp) {
                Constants.Log("KuaiShouAuth resp="  + baseResp.errorCode + " errorMsg:" + baseResp.errorMsg);
                // A positive error code is reported as code 0 and anything else as
                // CODE_LOGIN_FAIL, always under the "image" type, so video results arrive with the
                // same label.
                if(baseResp.errorCode > 0) {
                    LoginCenter.getInstance().OnShareCallBack("image", 0, baseResp.errorMsg);
                } else {
                    LoginCenter.getInstance().OnShareCallBack("image", Constants.CODE_LOGIN_FAIL, baseResp.errorMsg);
                }
            }
        });
    }

    @Override
    public boolean isAppInstalled()
    {
        return isPackageInstalled("com.smile.gifmaker") || isPackageInstalled("com.kuaishou.nebula");
    }

    private boolean isPackageInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is absent or, on Android
        // 11 and later, not visible to this app through manifest queries.
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean openBusinessView(String param) {return false;}

    @Override
    public void shareImage(byte[] textures, int character_id) {}    //快手不分享byte

    @Override
    public void shareImage(String path, int character_id) {
        Constants.Log("KuaiShouAuth shareImage start ");

        File imageFile = new File(path);
        if(imageFile.exists() == false) {
            Constants.Log("KuaiShouAuth image file not exist:" + path);
            return;
        }

        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".unique_provider", imageFile);
        mContext.grantUriPermission("com.smile.gifmaker", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.kuaishou.nebula", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        SinglePicturePublish.Req shareReq = new SinglePicturePublish.Req();
        // The session id is taken from the API object; the transaction is "image_" plus the
        // current epoch millis, so two shares differ unless they are sent in the same millisecond.
        shareReq.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
        shareReq.transaction = "image_"+System.currentTimeMillis();
        // Lets the request target either Kuaishou app, matching the two packages granted access
        // above.
        shareReq.setPlatformArray(new String[]{"kwai_app", "nebula_app"});

        PostShareMediaInfo postShareMediaInfo = new PostShareMediaInfo();
        ArrayList<String> imagePaths = new ArrayList<String>();
        imagePaths.add(uri.toString());
        postShareMediaInfo.mMultiMediaAssets = imagePaths;

        shareReq.mediaInfo = postShareMediaInfo;

        // The context is cast to Activity here, so KuaiShouAuth must be built with an Activity for
        // sharing to work.
        mKwaiOpenAPI.sendReq(shareReq, (Activity) mContext);

        Constants.Log("KuaiShouAuth shareImage end ");
    }

    @Override
    public void shareVideo(String path, byte[] thumb, String mission, String thumb_url, int character_id) {
        Constants.Log("KuaiShouAuth shareVideo path: " + path);

        File shareVideoFile = new File(path);
        if(shareVideoFile.exists() == false) {
            Constants.Log("KuaiShouAuth image file not exist:" + path);
            return;
        }
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".unique_provider", shareVideoFile);
        mContext.grantUriPermission("com.smile.gifmaker", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.kuaishou.nebula", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        SingleVideoPublish.Req shareReq = new SingleVideoPublish.Req();
        shareReq.sessionId = mKwaiOpenAPI.getOpenAPISessionId();
        shareReq.transaction = "video_"+System.currentTimeMillis();
        shareReq.setPlatformArray(new String[]{"kwai_app", "nebula_app"});

        PostShareMediaInfo postShareMediaInfo = new PostShareMediaInfo();
        ArrayList<String> videoPaths = new ArrayList<String>();
        videoPaths.add(uri.toString());
        postShareMediaInfo.mMultiMediaAssets = videoPaths;

        // The mission string, when non-empty, becomes the post tag; null or empty leaves the tag
        // unset.
        if(!TextUtils.isEmpty(mission)) {
            postShareMediaInfo.mTag = mission;
        }
        shareReq.mediaInfo = postShareMediaInfo;

        mKwaiOpenAPI.sendReq(shareReq, (Activity) mContext);
    }

    @Override
    public void login(){}
    @Override
    public void doNewIntent(Intent intent) {
        Constants.Log("KuaiShouAuth doNewIntent");
        // Lets the SDK process an intent returned to the host activity.
        mKwaiOpenAPI.handleIntent(intent);
    }
}
