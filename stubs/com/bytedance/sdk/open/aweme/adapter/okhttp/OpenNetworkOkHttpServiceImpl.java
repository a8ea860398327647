// Stand-in for the Douyin open SDK's OkHttp network adapter: the SDK's own web requests go through
// it. This stand-in makes none (login and share go through the Douyin app), so it carries nothing.
package com.bytedance.sdk.open.aweme.adapter.okhttp;

public class OpenNetworkOkHttpServiceImpl {
}
