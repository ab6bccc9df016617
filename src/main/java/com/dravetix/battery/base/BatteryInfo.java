/*
 * Holds battery readings as static fields that every screen shares, plus helpers that turn
 * BatteryManager health, plug and status codes into Chinese labels or a charging flag. Fields keep
 * Java defaults (0 or null) until something writes them, so a screen opened before the first
 * reading shows 0, or the text null for the strings.
 */
package com.dravetix.battery.base;

import android.os.BatteryManager;

/**
 * The last battery state that MainActivity's receiver read.
 */
public class BatteryInfo {
    public static double temperature;
    public static int health;
    public static int status;
    public static int levelPercent;
    public static int plugged;
    /**
     * Voltage and current are kept as preformatted strings; readers add any unit themselves, e.g.
     * BatteryTestActivity appends V after voltage but nothing after current.
     */
    public static String voltage;
    public static String current;
    public static String technology;
    public static String battery_estimate_volume;
    public static String available_time;

    /**
     * Any code outside the six listed constants, BATTERY_HEALTH_UNKNOWN included, falls to the
     * default label.
     */
    public static String getHealth(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "良好";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "过热";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "损坏";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "电压过高";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "过冷";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "未知故障";
            default:
                return "未知";
        }
    }

    /**
     * 充电方式
     */
    public static String getPlugged(int plugged) {
        // plugged is matched as one exact value, so 0 (running on battery) or any unlisted code
        // yields the not-charging label.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "交流电";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "无线充电";
            default:
                return "未充电";
        }
    }

    /**
     * A full battery is still on the charger.
     */
    public static boolean isCharging(int status) {
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
