// Stand-in for the Douyin open SDK's DouYinOpenSDKConfig: what DouYinOpenApiFactory.initConfig
// keeps for the APIs it creates. The client key goes with every request; the log service gets the
// SDK's log lines; the other settings are kept only.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;

public class DouYinOpenSDKConfig {
    public final Context context;
    public final String clientKey;
    public final OpenLogService logService;
    public final OpenNetworkOkHttpServiceImpl networkService;
    public final OpenHostInfoService hostInfoService;
    public final boolean autoStartTracker;

    private DouYinOpenSDKConfig(Builder b) {
        context = b.context;
        clientKey = b.clientKey;
        logService = b.logService;
        networkService = b.networkService;
        hostInfoService = b.hostInfoService;
        autoStartTracker = b.autoStartTracker;
    }

    public static class Builder {
        private Context context;
        private String clientKey;
        private OpenLogService logService;
        private OpenNetworkOkHttpServiceImpl networkService;
        private OpenHostInfoService hostInfoService;
        private boolean autoStartTracker = true;

        public Builder context(Context value) {
            context = value;
            return this;
        }

        public Builder clientKey(String value) {
            clientKey = value;
            return this;
        }

        public Builder logService(OpenLogService value) {
            logService = value;
            return this;
        }

        public Builder networkService(OpenNetworkOkHttpServiceImpl value) {
            networkService = value;
            return this;
        }

        public Builder hostInfoService(OpenHostInfoService value) {
            hostInfoService = value;
            return this;
        }

        public Builder autoStartTracker(boolean value) {
            autoStartTracker = value;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
