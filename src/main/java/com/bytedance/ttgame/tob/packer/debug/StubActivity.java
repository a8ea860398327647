/*
 * Supplies proxy activity classes whose getPluginPkgName returns the package name of the plugin
 * they host. Each override first calls PatchProxy.proxy with its own class's static
 * ChangeQuickRedirect field, and if that returns a non-null result, its value is returned in place
 * of the normal body. Otherwise the five public subclasses defer to their base,
 * PluginProxyActivity or PluginProxyAppCompatActivity, and those two fall back to the shared
 * static getDefaultPluginPkgName.
 */
package com.bytedance.ttgame.tob.packer.debug;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;

/**
 * 代理类
 */
public class StubActivity {
    public static ChangeQuickRedirect quickRedirect;

    /**
     * Static, so the proxy call passes null as the receiver and true as the static flag, unlike
     * the instance overrides below. Without a patch result it replaces "common" with "debug",
     * giving "gbsdk.plugin.debug".
     */
    private static String getDefaultPluginPkgName() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, quickRedirect, true, "d4eea4c665a3f3e6a25cd21520ac7783");
        if (result != null)
            return (String) result.result;
        return "gbsdk.plugin.common".replace("common", "debug");
    }

    /**
     * 普通 Activity
     */
    public static class Activity extends PluginProxyActivity {
        /**
         * Each class keeps its own redirect field, so a patch set for one subclass does not affect
         * the others.
         */
        public static ChangeQuickRedirect quickRedirect2;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect2, false, "d9024e8f418ad2de57a5396ce797efc0");
            if (result != null)
                return (String) result.result;
            // Calling super runs PluginProxyActivity's own patch check and then the default name,
            // so two redirect fields are consulted in turn.
            return super.getPluginPkgName();
        }
    }

    public static class Activity_T extends PluginProxyActivity {
        public static ChangeQuickRedirect quickRedirect3;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect3, false, "2e8ef4f81f61f07175b6fd1b607207bf");
            if (result != null)
                return (String) result.result;
            return super.getPluginPkgName();
        }
    }

    /**
     * AppCompat Activity
     */
    public static class AppCompat extends PluginProxyAppCompatActivity {
        public static ChangeQuickRedirect quickRedirect4;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect4, false, "aeb23083ea01126a269943c2de84428d");
            if (result != null)
                return (String) result.result;
            // Same two-step path as the plain activity, ending at the AppCompat base's redirect
            // and then the default name.
            return super.getPluginPkgName();
        }
    }

    /**
     * AppCompat Activity
     */
    public static class AppCompat_Portrait extends PluginProxyAppCompatActivity {
        public static ChangeQuickRedirect quickRedirect5;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect5, false, "c680071b484d42719a94854ed7b7618f");
            if (result != null)
                return (String) result.result;
            return super.getPluginPkgName();
        }
    }

    public static class AppCompat_T extends PluginProxyAppCompatActivity {
        public static ChangeQuickRedirect quickRedirect6;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect6, false, "f0fa36959eb8d90e9086135dc019c878");
            if (result != null)
                return (String) result.result;
            return super.getPluginPkgName();
        }
    }

    /**
     * Package-private base for the plain activity variants; its quickRedirect hides the outer
     * class's field of the same name.
     */
    static class PluginProxyActivity extends GenerateProxyActivity {
        public static ChangeQuickRedirect quickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect, false, "1cfb3d3a2449a83b016a704bc374bfc7");
            if (result != null)
                return (String) result.result;
            return StubActivity.getDefaultPluginPkgName();
        }
    }


    static class PluginProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
        public static ChangeQuickRedirect quickRedirect;

        @Override
        public String getPluginPkgName() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect, false, "19999973723ab6d4c347f73fb7a8336f");
            if (result != null)
                return (String) result.result;
            // Both bases end here, so plain and AppCompat variants resolve to the same default
            // name when unpatched.
            return StubActivity.getDefaultPluginPkgName();
        }
    }


}
