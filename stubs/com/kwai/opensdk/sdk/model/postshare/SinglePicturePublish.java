// Stand-in for the Kwai open SDK's SinglePicturePublish: the request to publish one picture.
package com.kwai.opensdk.sdk.model.postshare;

public class SinglePicturePublish {
    public static class Req extends PostShareReq {
        public Req() {
            super("single_picture_publish");
        }
    }
}
