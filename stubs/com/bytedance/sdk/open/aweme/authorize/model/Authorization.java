// Stand-in for the Douyin open SDK's Authorization: the login request, with the comma-separated
// permissions asked for (scope) and a string the caller gets back (state).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public class Authorization {
    public static class Request extends BaseReq {
        public String scope;
        public String state;
    }
}
