// Stand-in for the Kwai (Kuaishou) open SDK's BaseResp: the answer the Kuaishou app sends back for
// a request, as KwaiOpenAPI.handleIntent reads it from the result intent.
package com.kwai.opensdk.sdk.model.base;

public class BaseResp {
    public int errorCode;
    public String errorMsg;
}
