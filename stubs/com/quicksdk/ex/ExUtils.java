// Stand-in for QuickSDK's com.quicksdk.ex.ExUtils (exception helper of the QuickSDK base library,
// served by no registry): prints a caught throwable with its stack trace.
package com.quicksdk.ex;

public class ExUtils {
    public static void printThrowableInfo(Throwable t) {
        t.printStackTrace();
    }
}
