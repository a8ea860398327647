// Stand-in for the Douyin open SDK's BaseResp: the common part of the Douyin app's answers.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
}
