package com.dravetix.battery;

import static org.junit.Assert.assertEquals;

import com.yingyongduoduo.ad.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartReadsManifestIntoAppConfig() {
        assertEquals("umeng_appkey_placeholder", AppConfig.APPKEY);
        assertEquals("yingyongbao", AppConfig.Channel);
        assertEquals(17, AppConfig.versioncode);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    }
}
