// Stand-in for Unity's player activity, the app's launcher: it only makes itself the current
// activity that the plug-in code reads from UnityPlayer.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's player activity also creates and shows the UnityPlayer view; this stub loads no
        // engine.
        UnityPlayer.currentActivity = this;
    }
}
