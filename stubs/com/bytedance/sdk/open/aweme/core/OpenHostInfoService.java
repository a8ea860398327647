// Stand-in for the Douyin open SDK's OpenHostInfoService: details of the host app the SDK may ask
// for. This stand-in keeps the service in the config and asks for none.
package com.bytedance.sdk.open.aweme.core;

import android.util.SparseArray;

public interface OpenHostInfoService {
    String getDeviceId();

    String getVersionCode();

    String getChannel();

    String getAppId();

    String getAppName();

    String getVersionName();

    String getInstallId();

    SparseArray<String> extraInfo();

    String getUpdateVersionCode();
}
