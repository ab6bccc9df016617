/*
 * Single helper that reads the screen brightness value PhoneUtils saves before changing it.
 */
package com.dravetix.battery.utils;

import android.content.Context;
import android.provider.Settings;

public class SystemUtil {

    /**
     * 系统屏幕亮度 0-255，没有设置时为 0
     */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }
}
