/*
 * Reads this app's versionCode from the package manager, returning 0 when the package lookup
 * throws.
 */
package com.dravetix.battery.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetVersionCodeUtils {

    /**
     * 当前安装的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
