/*
 * Reaches the hidden system PowerProfile class by reflection: each call builds a fresh instance
 * from the Context, invokes one getter, and turns any failure into 0.
 */
package com.dravetix.battery.utils;

import android.content.Context;

/**
 * 通过反射读取系统 PowerProfile（电池容量、各部件耗电量），失败时为 0
 */
public class InvokeUtil {
    private static final String POWER_PROFILE = "com.android.internal.os.PowerProfile";

    public static double invokeGetBatteryCapacity(Context context) {
        try {
            Object profile = Class.forName(POWER_PROFILE).getConstructor(Context.class).newInstance(context);
            // invoke returns a boxed Double that the cast unboxes; a ClassCastException from
            // another type is caught like any other failure.
            return (double) profile.getClass().getMethod("getBatteryCapacity").invoke(profile);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static double invokeGetAveragePower(Context context, String type) {
        try {
            Object profile = Class.forName(POWER_PROFILE).getConstructor(Context.class).newInstance(context);
            return (double) profile.getClass().getMethod("getAveragePower", String.class).invoke(profile, type);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
