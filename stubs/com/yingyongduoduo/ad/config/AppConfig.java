// Stand-in for the ad library's AppConfig (the library is served by no registry): holds the values
// the app sets and never asks for an interstitial.
package com.yingyongduoduo.ad.config;

import android.content.Context;

public class AppConfig {
    public static boolean isCanShowBanner;
    public static int versioncode;
    public static String APPKEY;
    public static String Channel;
    public static String youkulibPath;
    public static String appstorePath;
    public static String GZHPath;

    /** Would read the ad library's local config; the stand-in has none. */
    public static void initLocalConfig(Context context) {
    }

    public static boolean isShowTP() {
        return false;
    }
}
