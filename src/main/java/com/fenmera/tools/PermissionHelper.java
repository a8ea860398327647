/*
 * CheckPermission asks the platform for the runtime grant of WRITE_EXTERNAL_STORAGE on API 23 and
 * above, and otherwise returns true without asking.
 */
package com.fenmera.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Tells whether the app holds the permission to write to shared storage (the deviceId copy under
 * /Moba/). Below API 23 the manifest grant is enough.
 */
public class PermissionHelper {

    /*
     * 功      能：检查是否有写共享存储的权限
     * 参      数：Activity mainActivity        宿主的主界面
     */
    public static boolean CheckPermission(Activity mainActivity) {
        // From API 23 a manifest entry alone is not enough; the permission must also have been
        // granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
