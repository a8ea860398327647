// Stand-in for the Kwai open SDK's SingleVideoPublish: the request to publish one video.
package com.kwai.opensdk.sdk.model.postshare;

public class SingleVideoPublish {
    public static class Req extends PostShareReq {
        public Req() {
            super("single_video_publish");
        }
    }
}
