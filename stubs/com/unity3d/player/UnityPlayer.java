// Stand-in for Unity's com.unity3d.player.UnityPlayer: Unity is the host engine that loads this
// plug-in and is not rebuilt. It keeps the current activity and logs each message sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unity's UnitySendMessage delivers the message to the named GameObject's method; this stub
     * only logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
