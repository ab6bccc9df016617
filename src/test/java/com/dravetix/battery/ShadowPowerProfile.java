package com.dravetix.battery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device stand-in: the power profile that InvokeUtil reads (Robolectric's gives 0 for the
 * screen). Defaults are the worked example of StateFragment's comments.
 */
@Implements(className = "com.android.internal.os.PowerProfile", isInAndroidSdk = false)
public class ShadowPowerProfile {
    /**
     * Static so StartApp can set them from -D values. Nothing resets them, so a change lasts for
     * the rest of the run.
     */
    public static double capacity = 3000;
    public static double screenOn = 100;
    public static double screenFull = 200;

    @Implementation
    protected double getBatteryCapacity() {
        return capacity;
    }

    @Implementation
    protected double getAveragePower(String type) {
        // Any other power type gives 0.
        return "screen.on".equals(type) ? screenOn : "screen.full".equals(type) ? screenFull : 0;
    }
}
