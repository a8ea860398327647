/*
 * Routes the Douyin SDK's log output into the app's logger, prefixing each line with
 * "BytedanceAuth", the tag and the message; debug, info and warning go to Constants.Log and only
 * errors go to Constants.Error.
 */
package com.taldaza.sdk.bytedance;

import com.bytedance.sdk.open.aweme.core.OpenLogService;
import com.taldaza.sdk.utils.Constants;

public class OpenLogServiceImpl implements OpenLogService {
    @Override
    public void d(String tag, String message) {
        Constants.Log("BytedanceAuth "+tag + " " + message);
    }

    @Override
    public void i(String tag, String message) {
        Constants.Log("BytedanceAuth "+tag + " " + message);
    }

    @Override
    public void w(String tag, String message) {
        Constants.Log("BytedanceAuth "+tag + " " + message);
    }

    @Override
    public void e(String tag, String message) {
        Constants.Error("BytedanceAuth "+tag + " " + message);
    }
}
