// Stand-in for the Kwai open SDK's KwaiOpenAPI: keeps the config and listeners, sends a publish
// request to the Kuaishou app and hands the app's answer to the listeners.
// A request is an intent with the action "com.kwai.opensdk.action.REQUEST" addressed to the first
// installed app of the request's platforms ("kwai_app" com.smile.gifmaker, "nebula_app"
// com.kuaishou.nebula), carrying the extras kwai_command, kwai_session_id, kwai_transaction,
// kwai_caller (the calling activity, flattened ComponentName), kwai_media (string list) and kwai_tag.
// The app answers with an intent to that activity carrying the int extra kwai_error_code (positive
// when published) and the string extra kwai_error_msg; the host passes it on to handleIntent.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareReq;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KwaiOpenAPI {
    private final Context mContext;
    private final String mSessionId = UUID.randomUUID().toString();
    private final List<IKwaiAPIEventListener> mListeners = new ArrayList<>();
    private OpenSdkConfig mConfig = new OpenSdkConfig.Builder().build();

    public KwaiOpenAPI(Context context) {
        mContext = context;
    }

    public void setOpenSdkConfig(OpenSdkConfig config) {
        mConfig = config;
    }

    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        mListeners.add(listener);
    }

    public String getOpenAPISessionId() {
        return mSessionId;
    }

    /** Returns false, having sent nothing, when none of the request's apps is installed. */
    public boolean sendReq(PostShareReq req, Activity activity) {
        String app = installedApp(req.platformArray);
        // Nothing else happens here when no app is installed and goToMarketAppNotInstall is
        // ignored; with that setting the SDK opens the app market instead.
        if (app == null) {
            return false;
        }
        Intent intent = new Intent("com.kwai.opensdk.action.REQUEST").setPackage(app)
                .putExtra("kwai_command", req.command)
                .putExtra("kwai_session_id", req.sessionId)
                .putExtra("kwai_transaction", req.transaction)
                .putExtra("kwai_caller", activity.getComponentName().flattenToString());
        if (req.mediaInfo != null) {
            intent.putStringArrayListExtra("kwai_media", req.mediaInfo.mMultiMediaAssets);
            intent.putExtra("kwai_tag", req.mediaInfo.mTag);
        }
        if (mConfig.newTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (mConfig.clearTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Reads an answer of the Kuaishou app; any other intent is left alone and gives false. */
    public boolean handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("kwai_error_code")) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errorCode = intent.getIntExtra("kwai_error_code", 0);
        resp.errorMsg = intent.getStringExtra("kwai_error_msg");
        for (IKwaiAPIEventListener listener : mListeners) {
            listener.onRespResult(resp);
        }
        return true;
    }

    private String installedApp(String[] platforms) {
        for (String platform : platforms != null ? platforms : new String[]{"kwai_app", "nebula_app"}) {
            String app = "kwai_app".equals(platform) ? "com.smile.gifmaker"
                    : "nebula_app".equals(platform) ? "com.kuaishou.nebula" : null;
            try {
                if (app != null) {
                    mContext.getPackageManager().getPackageInfo(app, 0);
                    return app;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        return null;
    }
}
