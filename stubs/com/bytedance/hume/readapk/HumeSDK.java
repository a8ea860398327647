// Stand-in for Bytedance's HumeSDK (reads the channel that the ad platform's packer writes into
// the installed APK; served by no Maven registry). No APK here carries such a channel, so
// getChannel and getExtra return null, and the caller falls back to its own channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }

    /**
     * Always this fixed text here, not the SDK's version as the real HumeSDK reports it.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static String getExtra(Context context) {
        return null;
    }
}
