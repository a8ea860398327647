// Stand-in for Bytedance's BDConvert (ad conversion SDK, served by no Maven registry): a single
// instance that records the context it was initialised with and logs it under the tag "AppLog".
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

public class BDConvert {
    private static final BDConvert instance = new BDConvert();
    public Context initContext;

    public static BDConvert getInstance() {
        return instance;
    }

    public void init(Context context) {
        initContext = context;
        Log.i("AppLog", "BDConvert init " + context.getPackageName());
    }
}
