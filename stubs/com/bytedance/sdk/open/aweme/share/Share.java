// Stand-in for the Douyin open SDK's Share: the share request sent to the Douyin app and the
// answer DouYinOpenApi.handleIntent reads back.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static class Request extends BaseReq {
        public String mState;
        public boolean shareToPublish;
        public int shareToType;
        public MediaContent mMediaContent;
    }

    public static class Response extends BaseResp {
        public int subErrorCode;
    }
}
