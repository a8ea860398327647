// Stand-in for the Douyin open SDK's BaseReq: the common type of requests sent to the Douyin app.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
