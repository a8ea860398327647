// Stand-in for Volcengine Zeus's GenerateProxyAppCompatActivity (plug-in host): AppCompat is not on
// the class path, so it is a plain Activity too; it asks its subclass which plug-in package it
// hosts and logs it when created.
package com.volcengine.zeus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class GenerateProxyAppCompatActivity extends Activity {
    public abstract String getPluginPkgName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Zeus", "proxy for plugin " + getPluginPkgName());
    }
}
