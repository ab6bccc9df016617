/*
 * CacheUtils.canUse compares each constant's name as text with the feature field of every paid
 * entry.
 */
package com.dravetix.battery.net.net.constants;

/**
 * 付费功能
 */
public enum FeatureEnum {
    BATTERY_GUARD
}
