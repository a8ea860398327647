// Stand-in for Volcengine Zeus's GenerateProxyActivity (plug-in host): a plain Activity that asks its
// subclass which plug-in package it hosts and logs it when created.
package com.volcengine.zeus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class GenerateProxyActivity extends Activity {
    public abstract String getPluginPkgName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Zeus", "proxy for plugin " + getPluginPkgName());
    }
}
