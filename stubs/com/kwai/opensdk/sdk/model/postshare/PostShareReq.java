// Stand-in for the Kwai open SDK's publish requests: the part SinglePicturePublish.Req and
// SingleVideoPublish.Req share, which KwaiOpenAPI.sendReq puts into the intent for the Kuaishou app.
package com.kwai.opensdk.sdk.model.postshare;

public abstract class PostShareReq {
    /** Tells the Kuaishou app what to do with the media, e.g. "single_picture_publish". */
    public final String command;
    public String sessionId;
    public String transaction;
    public PostShareMediaInfo mediaInfo;
    /** Target apps in order of preference: "kwai_app" (Kuaishou), "nebula_app" (Kuaishou Lite). */
    public String[] platformArray;

    protected PostShareReq(String command) {
        this.command = command;
    }

    public void setPlatformArray(String[] platforms) {
        platformArray = platforms;
    }
}
