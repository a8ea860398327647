// Stand-in for the Kwai open SDK's PostShareMediaInfo: the media of a publish request, as strings
// (content URIs) the Kuaishou app opens, and an optional tag for the post.
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
}
