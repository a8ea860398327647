// Stand-in for Volcengine Zeus's GenerateProxyAppCompatActivity (plug-in host): AppCompat is not on
// the class path, so it is the plain proxy activity, which asks its subclass which plug-in package
// it hosts and logs it when created.
package com.volcengine.zeus.activity;

public abstract class GenerateProxyAppCompatActivity extends GenerateProxyActivity {
}
