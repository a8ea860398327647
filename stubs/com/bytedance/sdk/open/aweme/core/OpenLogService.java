// Stand-in for the Douyin open SDK's OpenLogService: where the SDK writes its log lines.
package com.bytedance.sdk.open.aweme.core;

public interface OpenLogService {
    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
