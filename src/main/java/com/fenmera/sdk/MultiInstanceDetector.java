/*
 * Two independent checks share the details string: isRunningInVirtualApp inspects the path of the
 * app's data directory, and checkVirtualAppInstalled asks the package manager about each listed
 * package. Both overwrite details, so getMultiInstanceDetails reports whichever check ran last.
 * initPackageToNameMap has to run before either check to get display names, because getName, used
 * by both, falls back to the bare package while the map is empty.
 */
package com.fenmera.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds a second (cloned) instance of the app for UnityBridge.checkVirtualApp: the app running
 * inside a cloning app, or a known cloning app installed on the device. Unity lists the cloning
 * apps as "package:Display name" pairs separated by commas, for example
 * "com.lbe.parallel.intl:Parallel Space,io.va.exposed:VirtualXposed". A pair without ":" uses the
 * package as its name.
 */
public class MultiInstanceDetector {
    private static final String TAG = "MultiInstanceDetector";
    private Activity activity;
    // Cloning-app package to display name, in the order of the list.
    private final Map<String, String> packageToNameMap = new LinkedHashMap<>();
    // What the last check found, "" when it found nothing.
    private String details = "";

    public MultiInstanceDetector(Activity activity) {
        this.activity = activity;
    }

    /**
     * The app's own data directory is named after its package and sits under the system data
     * root, e.g. /data/user/0/com.taldaza.td. A cloning app keeps the clone's data under its own
     * directory, e.g. /data/user/0/io.va.exposed/virtual/data/user/0/com.taldaza.td, so there the
     * first directory named like a package (with a dot) is the cloning app's, which the details
     * then name.
     */
    public boolean isRunningInVirtualApp() {
        details = "";
        String packageName = activity.getPackageName();
        String dataDir = activity.getApplicationInfo().dataDir;
        Log.i(TAG, "isRunningInVirtualApp,packageName:" + packageName + ",dataDir:" + dataDir);
        // Segments are checked left to right; the empty one before the leading slash and plain
        // ones such as numbers hold no dot and are passed over.
        for (String dir : dataDir.split("/")) {
            // A prefix match, so any segment that begins with the package name counts as the app's
            // own directory and ends the scan with false.
            if (dir.startsWith(packageName)) {
                return false;
            }
            // The first dotted segment met before the app's own one is taken as the host's
            // directory; getName adds its display name when the list has it.
            if (dir.contains(".")) {
                details = getName(dir) + ",dataDir:" + dataDir;
                return true;
            }
        }
        //数据目录不在自己的包名下
        details = "dataDir:" + dataDir;
        return true;
    }

    /**
     * Replaces any earlier map. For "a.b:Foo, c.d" it holds a.b to Foo and c.d to c.d; a repeated
     * package keeps its first position but takes the later name.
     */
    public void initPackageToNameMap(String packageList) {
        packageToNameMap.clear();
        for (String item : packageList.split(",")) {
            item = item.trim();
            // Empty items come from doubled or trailing commas, or from an empty list, which
            // leaves the map empty.
            if (item.isEmpty()) {
                continue;
            }
            int index = item.indexOf(':');
            if (index < 0) {
                packageToNameMap.put(item, item);
            } else {
                // Only the first colon splits, so any later colon stays part of the display name.
                packageToNameMap.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
            }
        }
    }

    /**
     * True when at least one package of the map is installed. The details list every installed
     * one as "Name(package)", separated by commas.
     */
    public boolean checkVirtualAppInstalled() {
        StringBuilder found = new StringBuilder();
        PackageManager packageManager = activity.getPackageManager();
        for (String packageName : packageToNameMap.keySet()) {
            try {
                // Used only for its exception: a package that is not installed throws and is left
                // out of the details.
                packageManager.getPackageInfo(packageName, 0);
                if (found.length() > 0) {
                    found.append(",");
                }
                found.append(getName(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                //未安装
            }
        }
        // Overwritten even when nothing is found, so an earlier result never lingers.
        details = found.toString();
        Log.i(TAG, "checkVirtualAppInstalled:" + details);
        return details.length() > 0;
    }

    public String getMultiInstanceDetails() {
        return details;
    }

    // "Name(package)" for a listed package, the package alone otherwise.
    private String getName(String packageName) {
        String name = packageToNameMap.get(packageName);
        // E.g. with a.b mapped to Foo, getName("a.b") gives "Foo(a.b)", while an unlisted x.y
        // gives just "x.y".
        return name == null ? packageName : name + "(" + packageName + ")";
    }
}
