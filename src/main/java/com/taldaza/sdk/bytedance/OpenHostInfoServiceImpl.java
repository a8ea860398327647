/*
 * Supplies host-app details to the Douyin SDK configuration; every identifier and version getter
 * answers with an empty string.
 */
package com.taldaza.sdk.bytedance;

import android.util.SparseArray;

import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;

public class OpenHostInfoServiceImpl implements OpenHostInfoService {
    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getVersionCode() {
        return "";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getAppName() {
        return "";
    }

    @Override
    public String getVersionName() {
        return "";
    }

    @Override
    public String getInstallId() {
        return "";
    }

    @Override
    public SparseArray<String> extraInfo() {
        return null;
    }

    @Override
    public String getUpdateVersionCode() {
        return "";
    }
}
