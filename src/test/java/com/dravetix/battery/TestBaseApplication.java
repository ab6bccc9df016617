package com.dravetix.battery;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric starts this in place of BaseApplication (its name is Test + the application's):
 * Robolectric gives no native library directory, so Fresco's SoLoader runs in test mode.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so it is in place for anything the application starts there.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
