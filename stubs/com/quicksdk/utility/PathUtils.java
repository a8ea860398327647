// Stand-in for QuickSDK's com.quicksdk.utility.PathUtils (served by no registry): gives the name of
// the root folder QuickSDK keeps its files under.
package com.quicksdk.utility;

public class PathUtils {
    public static String getRootDirName() {
        return "quicksdk";
    }
}
