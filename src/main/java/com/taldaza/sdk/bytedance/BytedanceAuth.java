/*
 * Connects the app to the Douyin open SDK for authorization and for sharing images or videos
 * stored on disk. The constructor configures the SDK once and creates the API object that every
 * later call goes through. Login and both file-sharing methods build a request and hand it to that
 * object, and results come back through the SDK rather than as return values. Before sharing, each
 * file becomes a FileProvider content URI, and three receiving package names get read access to it
 * so the other app can open it.
 */
package com.taldaza.sdk.bytedance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.taldaza.sdk.ILogin;
import com.taldaza.sdk.utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class BytedanceAuth implements ILogin {
    /**
     * Must be an Activity: the constructor casts it to create the API, so any other Context fails
     * there with a ClassCastException.
     */
    private Context mContext;
    DouYinOpenApi douyinOpenApi;

    public BytedanceAuth(Context context)
    {
        mContext = context;

        // The configuration is built and registered with initConfig before create is called, so
        // the API object is made from the client key and the log, network and host-info services
        // given here.
        DouYinOpenApiFactory.setDebuggable(false);
        DouYinOpenSDKConfig.Builder builder = new DouYinOpenSDKConfig.Builder()
                .context(mContext)
                .clientKey(Constants.DOUYIN_CLIENT_KEY)
                .logService(new OpenLogServiceImpl())
                .networkService(new OpenNetworkOkHttpServiceImpl())
                .hostInfoService(new OpenHostInfoServiceImpl())
                .autoStartTracker(false);
        DouYinOpenApiFactory.initConfig(builder.build());
        Constants.Log("BytedanceAuth init appId:" + Constants.DOUYIN_CLIENT_KEY);

        douyinOpenApi = DouYinOpenApiFactory.create((Activity) mContext);
    }

    @Override
    public void login(){
        // Without an API object no request is sent and the caller gets no signal.
        if (douyinOpenApi == null) {
            return;
        }

        Authorization.Request request = new Authorization.Request();
        // Both scopes go in one comma-separated string, so a single authorization covers them.
        request.scope = "user_info,aweme.share";
        request.state = "optional_state_string";
        douyinOpenApi.authorize(request);
    }

    @Override
    public boolean isAppInstalled() {
        if(douyinOpenApi!=null && douyinOpenApi.isAppInstalled()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean openBusinessView(String param) {return false;}

    @Override
    public void shareImage(byte[] textures, int character_id) {}    //抖音不分享byte[]

    @Override
    public void shareImage(String path, int character_id) {
        Constants.Log("BytedanceAuth shareImage start ");

        File imageFile = new File(path);
        if(imageFile.exists() == false) {
            Constants.Error("BytedanceAuth file not exist " + path);
            return;
        }

        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".unique_provider"; getUriForFile throws IllegalArgumentException if the file lies
        // outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".unique_provider", imageFile);
        // The receiving app reads the image through this content URI, not the file path, so each
        // of the three candidate packages gets read permission before the request is sent.
        mContext.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.ss.android.ugc.live", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Share.Request request = new Share.Request();
        // The state is "image" followed by the current epoch millis, so shares sent in different
        // milliseconds carry different values.
        request.mState = "image"+System.currentTimeMillis();
        request.shareToPublish = true;
        request.shareToType = 1;
        ArrayList<String> imagePaths = new ArrayList<String>();
        imagePaths.add(uri.toString());
        ImageObject imageObj = new ImageObject();
        imageObj.mImagePaths = imagePaths;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObj;
        request.mMediaContent = mediaContent;

        if (douyinOpenApi != null) {
            Constants.Log( "BytedanceAuth Debug: Path = " + uri);
            Constants.Log( "BytedanceAuth Debug: Support Share = " + douyinOpenApi.isAppSupportShare());
            // Sharing is attempted only when the installed app reports share support; the return
            // value of share is logged, not passed back to the caller.
            if (douyinOpenApi.isAppSupportShare()) {
                Constants.Log( "BytedanceAuth Debug: Share Method Return = " + douyinOpenApi.share(request));
            } else {
                Constants.Error( "BytedanceAuth Douyin version too low or sharing not supported.");
            }
        } else {
            Constants.Error( "BytedanceAuth Douyin API not initialized.");
        }
        Constants.Log("BytedanceAuth shareImage end ");
    }

    /**
     * 分享视频功能
     * @param videoFilePath
     * @param videoCoverImgPath 本包中，分享视频接口没有实现封面的功能
     */
    @Override
    public void shareVideo(String videoFilePath, byte[] thumb,  String videoCoverImgPath,String mission, int character_id) {
        Constants.Log("BytedanceAuth shareImage start ");

        File videoFile = new File(videoFilePath);
        if(!videoFile.exists()) {
            Constants.Error("BytedanceAuth Video file does not exist: " + videoFilePath);
            return;
        }

        VideoObject videoObj = new VideoObject();
        ArrayList<String> videoPaths = new ArrayList<>();

        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".unique_provider", videoFile);
        mContext.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.ss.android.ugc.aweme.lite", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.ss.android.ugc.live", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        videoPaths.add(uri.toString());
        videoObj.mVideoPaths = videoPaths;

        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObj;

        // Unlike image sharing, no state, publish flag or share type is set, and an unsupported
        // app or missing API skips the share with only the closing log line.
        Share.Request request = new Share.Request();
        request.mMediaContent = mediaContent;

        if (douyinOpenApi != null && douyinOpenApi.isAppSupportShare()) {
            douyinOpenApi.share(request);
            Constants.Log("BytedanceAuth Video share ");
        }

        Constants.Log("BytedanceAuth Video share end");
    }

    /**
     * Nothing is done here: Douyin responses arrive through DouYinEntryActivity, which handles its
     * own intents.
     */
    @Override
    public void doNewIntent(Intent incomingIntent) {
    }
}
