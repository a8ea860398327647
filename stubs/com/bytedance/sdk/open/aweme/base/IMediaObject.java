// Stand-in for the Douyin open SDK's media object type: what MediaContent holds, an ImageObject or
// a VideoObject.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
