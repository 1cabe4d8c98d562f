package com.vector.update_app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for update_app's AppUpdateUtils (com.qianwen:update-app, not served by any registry):
 * the installed version name, read from the PackageManager.
 */
public class AppUpdateUtils {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
