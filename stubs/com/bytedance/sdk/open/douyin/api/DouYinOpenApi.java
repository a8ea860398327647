// Stand-in for the Douyin open SDK's DouYinOpenApi: sends login and share requests to the Douyin
// app and reads its answers. The app counts as installed, and as able to share, when one of
// com.ss.android.ugc.aweme, com.ss.android.ugc.aweme.lite or com.ss.android.ugc.live is installed
// (the first of them found gets the requests).
// A request is an intent with the action "com.bytedance.sdk.open.action.REQUEST" addressed to that
// package, carrying the extras douyin_command ("authorize" or "share"), douyin_client_key,
// douyin_callback (flattened ComponentName of <caller package>.douyinapi.DouYinEntryActivity) and
// douyin_state; authorize adds douyin_scope, share adds douyin_share_to_publish (boolean),
// douyin_share_to_type (int), douyin_media_type ("image" or "video") and douyin_media (string list).
// The app answers a share by starting the callback activity with the int extras douyin_error_code
// (0 shared, -2 cancelled) and douyin_sub_error_code and the string extra douyin_error_msg.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    private static final String[] APPS =
            {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.live"};

    private final Activity mActivity;
    private final DouYinOpenSDKConfig mConfig;
    private final boolean mDebuggable;

    public DouYinOpenApi(Activity activity, DouYinOpenSDKConfig config, boolean debuggable) {
        mActivity = activity;
        mConfig = config;
        mDebuggable = debuggable;
    }

    public boolean isAppInstalled() {
        return installedApp() != null;
    }

    /**
     * Same test as isAppInstalled in this stub; the Douyin SDK also checks that the installed
     * app's version supports sharing.
     */
    public boolean isAppSupportShare() {
        return installedApp() != null;
    }

    /** Returns false, having sent nothing, when the Douyin app is not installed. */
    public boolean authorize(Authorization.Request request) {
        Intent intent = newRequest("authorize");
        return intent != null && send(intent
                .putExtra("douyin_scope", request.scope)
                .putExtra("douyin_state", request.state));
    }

    /** Returns false, having sent nothing, when the Douyin app is not installed. */
    public boolean share(Share.Request request) {
        Intent intent = newRequest("share");
        if (intent == null) {
            return false;
        }
        // There is no argument check here: a null mMediaContent throws, and any media that is not
        // a VideoObject is cast to ImageObject. The SDK checks the request first and returns false
        // for an invalid one.
        IMediaObject media = request.mMediaContent.mMediaObject;
        boolean video = media instanceof VideoObject;
        return send(intent.putExtra("douyin_state", request.mState)
                .putExtra("douyin_share_to_publish", request.shareToPublish)
                .putExtra("douyin_share_to_type", request.shareToType)
                .putExtra("douyin_media_type", video ? "video" : "image")
                .putStringArrayListExtra("douyin_media",
                        video ? ((VideoObject) media).mVideoPaths : ((ImageObject) media).mImagePaths));
    }

    /**
     * Turns an answer of the Douyin app into a Share.Response for the handler; an intent without
     * douyin_error_code goes to onErrorIntent.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra("douyin_error_code")) {
            handler.onErrorIntent(intent);
            return false;
        }
        // Every answer becomes a Share.Response in this stub, so an authorize answer arrives as
        // one too; the SDK hands the handler an Authorization.Response for a login answer.
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra("douyin_error_code", 0);
        response.subErrorCode = intent.getIntExtra("douyin_sub_error_code", 0);
        response.errorMsg = intent.getStringExtra("douyin_error_msg");
        log(false, "answer " + response.errorCode);
        handler.onResp(response);
        return true;
    }

    private Intent newRequest(String command) {
        String app = installedApp();
        if (app == null) {
            log(true, command + ": Douyin is not installed");
            return null;
        }
        String caller = mActivity.getPackageName();
        return new Intent("com.bytedance.sdk.open.action.REQUEST").setPackage(app)
                .putExtra("douyin_command", command)
                .putExtra("douyin_client_key", mConfig != null ? mConfig.clientKey : null)
                .putExtra("douyin_callback",
                        new ComponentName(caller, caller + ".douyinapi.DouYinEntryActivity").flattenToString());
    }

    private boolean send(Intent intent) {
        try {
            mActivity.startActivity(intent);
            log(false, "sent " + intent.getStringExtra("douyin_command") + " to " + intent.getPackage());
            return true;
        } catch (ActivityNotFoundException e) {
            log(true, "cannot start " + intent.getPackage() + ": " + e.getMessage());
            return false;
        }
    }

    private String installedApp() {
        PackageManager pm = mActivity.getPackageManager();
        for (String app : APPS) {
            try {
                pm.getPackageInfo(app, 0);
                return app;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        return null;
    }

    /** Errors always reach the config's log service, other lines only when debuggable. */
    private void log(boolean error, String message) {
        if (mConfig == null || mConfig.logService == null) {
            return;
        }
        if (error) {
            mConfig.logService.e("DouYinOpenApi", message);
        } else if (mDebuggable) {
            mConfig.logService.d("DouYinOpenApi", message);
        }
    }
}
