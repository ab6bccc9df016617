/*
 * Switches screen brightness, brightness mode and screen-off timeout between a power-saving preset
 * and the values the phone had before. saveInitialModel must have run once before setInitialModel
 * can restore anything. Both modes go through setModel, which needs write-settings permission and
 * posts SaveModelEvent with the mode name once the values are written.
 */
package com.dravetix.battery.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravetix.battery.event.SaveModelEvent;
import com.dravetix.battery.net.net.CacheUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 省电模式：修改系统亮度和休眠时间
 */
public class PhoneUtils {
    public static final String INITIAL_MODEL = "初始模式";
    public static final String SUPER_LONG_STANDBY_MODEL = "超长待机模式";
    private static final String INITIAL_SETTINGS = "INITIAL_SETTINGS";

    /**
     * 第一次时保存手机原来的亮度、亮度模式和休眠时间
     */
    public static void saveInitialModel(Context context) {
        // Only the first snapshot is kept, so a later call cannot overwrite the original values
        // with power-saving ones.
        if (!TextUtils.isEmpty(CacheUtils.getValueByKey(INITIAL_SETTINGS))) return;
        ContentResolver resolver = context.getContentResolver();
        // Stored as brightness,mode,timeout; e.g. brightness 120, manual mode and the 60000 ms
        // fallback give "120,0,60000".
        CacheUtils.setValueByKey(INITIAL_SETTINGS, SystemUtil.getScreenBrightness(context) + ","
                + Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) + ","
                + Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000));
    }

    /**
     * 超长待机：低亮度，15秒休眠
     */
    public static void setSuperLongStandbyMode(Context context) {
        setModel(context, SUPER_LONG_STANDBY_MODEL, 30, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 15000);
    }

    /**
     * 恢复初始模式
     */
    public static void setInitialModel(Context context) {
        String[] initial = CacheUtils.getValueByKey(INITIAL_SETTINGS).split(",");
        // With no snapshot the cached string is empty, split yields one element, and nothing is
        // changed.
        if (initial.length < 3) return;
        setModel(context, INITIAL_MODEL, Integer.parseInt(initial[0]), Integer.parseInt(initial[1]), Integer.parseInt(initial[2]));
    }

    private static void setModel(Context context, String model, int brightness, int brightnessMode, int screenOffTimeout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            // 没有修改系统设置的权限时，打开授权页面
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // On this path nothing is written and no event is posted; the user has to grant access
            // and tap again.
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
        EventBus.getDefault().post(new SaveModelEvent().setModel(model));
    }
}
