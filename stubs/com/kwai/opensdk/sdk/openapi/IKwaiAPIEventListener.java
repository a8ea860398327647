// Stand-in for the Kwai open SDK's listener: receives each answer KwaiOpenAPI.handleIntent reads.
package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

public interface IKwaiAPIEventListener {
    void onRespResult(BaseResp resp);
}
