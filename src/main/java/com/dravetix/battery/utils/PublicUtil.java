/*
 * Looks up a string meta-data entry in the app's manifest through BaseApplication.appContext,
 * which must be set before the first call.
 */
package com.dravetix.battery.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dravetix.battery.BaseApplication;

public class PublicUtil {

    /**
     * 读取 AndroidManifest 中的 meta-data，没有时为 ""
     */
    public static String metadata(String key) {
        try {
            ApplicationInfo appInfo = BaseApplication.appContext.getPackageManager().getApplicationInfo(
                    BaseApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; that case and an absent key both
            // become the empty string.
            String value = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
