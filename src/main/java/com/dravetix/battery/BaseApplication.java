/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field, initialises the cache helper, LitePal and the ad configuration, then either starts
 * Umeng analytics or only pre-initialises it, depending on whether the user has agreed to the
 * terms. initConfig reads appContext, so the assignment in onCreate must come before it runs.
 * initConfig fills AppConfig with the version code, app key, channel and cache-directory paths,
 * and only then calls AppConfig.initLocalConfig. The static low_power flag and OPEN_APP_TIME limit
 * are read by MainActivity.
 */
package com.dravetix.battery;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.commonsdk.UMConfigure;
import com.yingyongduoduo.ad.ADControl;
import com.yingyongduoduo.ad.config.AppConfig;
import com.dravetix.battery.net.net.CacheUtils;
import com.dravetix.battery.utils.GetVersionCodeUtils;
import com.dravetix.battery.utils.PublicUtil;

import java.io.File;

import org.litepal.LitePal;

public class BaseApplication extends Application {
    public static Context appContext;
    /**
     * Read by MainActivity's battery receiver: when this is true and the level falls below 20
     * percent, the standby mode is switched on.
     */
    public static boolean low_power = false;
    public static final int OPEN_APP_TIME = 2; //打开应用多少次，弹框提示

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppConfig.isCanShowBanner = true;


            CacheUtils.init(this);


        LitePal.initialize(this);


        initConfig();
        initUmeng();

        //Android 7.0 兼容
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installing a policy built with no detections replaces the VM policy that was in force.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

    }

    /**
     * 已同意协议时初始化友盟，否则只做预初始化
     */
    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        // Full Umeng init only happens once the isAgree flag in the common_shared preferences is
        // true; until then only preInit runs, so collection waits for recorded consent.
        SharedPreferences sp = getSharedPreferences("common_shared", Context.MODE_PRIVATE);
        boolean isAgree = sp.getBoolean("isAgree", false);
        if (isAgree) {
            UMConfigure.init(this, PublicUtil.metadata("UMENG_APPKEY"),
                    PublicUtil.metadata("UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, null);
        } else {
            UMConfigure.preInit(this, PublicUtil.metadata("UMENG_APPKEY"),
                    PublicUtil.metadata("UMENG_CHANNEL"));
        }
    }

    /**
     * Static so it can be called outside onCreate, but it depends on appContext already having
     * been set.
     */
    public static void initConfig() {
        //初始化图片管理类
        Fresco.initialize(appContext);
        Log.i("11111", "" + (appContext == null));
        ApplicationInfo appInfo;
        try {
            appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            AppConfig.versioncode = GetVersionCodeUtils.getVersionCode(appContext);
            // Both values come from the manifest meta-data; if the package lookup throws, they are
            // left unchanged while the cache paths below are still set.
            AppConfig.APPKEY = appInfo.metaData.getString("UMENG_APPKEY");
            AppConfig.Channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppConfig.youkulibPath = appContext.getCacheDir() + File.separator + "videoparse.jar";

        //应用商店资料
        AppConfig.appstorePath = appContext.getCacheDir() + File.separator + "appstore.jar";
        AppConfig.GZHPath = appContext.getCacheDir() + "/gzh/";

        ADControl.lastshowadTime = 0;
        //本地配置读取
        AppConfig.initLocalConfig(appContext);
    }
}
