/*
 * Base class for one vendor's push integration. Subclasses report whether the vendor is supported,
 * give a platform name, register and unregister, and return a registration id. The shared
 * getMetaData helper reads string entries from the app's manifest meta-data.
 */
package com.fenmera.push.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class BasePushProvider {

    protected String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no meta-data bundle, when the key is absent, or
            // when the value is not a String, because Bundle.getString gives null for a different
            // type.
            String value = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
            if (value != null) {
                return value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed, so the caller gets null in the same way as
            // for a missing key.
            e.printStackTrace();
        }
        return null;
    }

    public abstract boolean isSupport(Context context);

    public abstract String getPlatformName();

    public abstract void register(Context context);

    public abstract void unRegister(Context context);

    public abstract String getRegisterId(Context context);
}
