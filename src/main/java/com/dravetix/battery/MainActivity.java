/*
 * Hosts the main screen: a drawer, four tab fragments switched through a radio group, a banner ad,
 * and a battery broadcast receiver. The receiver copies each battery update into BatteryInfo
 * statics and posts EventBus events for the fragments. init registers with EventBus, builds the
 * views and registers the receiver; when online it also registers the device and either logs in
 * with stored credentials or loads configs. onDestroy undoes both registrations. Each
 * AutoLoginEvent triggers a VIP check that may show a tip dialog, and switchFragment relies on
 * mFragment always pointing at the fragment currently shown.
 */
package com.dravetix.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.yingyongduoduo.ad.ADControl;
import com.yingyongduoduo.ad.config.AppConfig;
import com.dravetix.battery.base.BaseActivity;
import com.dravetix.battery.base.BatteryInfo;
import com.dravetix.battery.event.AutoLoginEvent;
import com.dravetix.battery.event.ElePercentEvent;
import com.dravetix.battery.event.HealthEvent;
import com.dravetix.battery.event.StatusEvent;
import com.dravetix.battery.event.TemperatureEvent;
import com.dravetix.battery.fragment.ChargeFragment;
import com.dravetix.battery.fragment.SaveElectricityFragment;
import com.dravetix.battery.fragment.StateFragment;
import com.dravetix.battery.fragment.ToolFragment;
import com.dravetix.battery.net.net.CacheUtils;
import com.dravetix.battery.net.net.constants.FeatureEnum;
import com.dravetix.battery.pay.WelecomeInterface;
import com.dravetix.battery.utils.NetUtils;
import com.dravetix.battery.utils.PhoneUtils;
import com.dravetix.battery.view.VipTipDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private DrawerLayout drawer;
    private RadioGroup rg;
    private FragmentTransaction fragmentTransaction; //管理类
    private Fragment mFragment;    //目前 activity 维护的fragment，操作fragment时使用，将已显示的这个fragment隐藏
    private List<Fragment> fragmentList = new ArrayList<>();  //4个功能 Fragment列表，切换时使用
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    long time;
    private BroadcastReceiver batteryBroadcastReceiver;
    /**
     * Kept so that the second-stage VIP dialog is shown at most once per activity instance and can
     * be dismissed later.
     */
    private VipTipDialog mOpenVipDialog;

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        initDrawLayout();
        initView();
        registerBattery();
        PhoneUtils.saveInitialModel(this);
        // onResume calls addAd on this instance, so it relies on this assignment having been made.
        adControl = new ADControl();

        //注册设备
        if (NetUtils.isNetworkConnected(this)) {
            WelecomeInterface.newDeviceUser();
            if (CacheUtils.isLogin()) {
                WelecomeInterface.login(CacheUtils.getUserPassword().getUserName(), CacheUtils.getUserPassword().getPassword());
            } else {
                //全局信息
                WelecomeInterface.loadConfigs();
            }
        } else {
            Toast.makeText(this, "无可用网络", Toast.LENGTH_LONG).show();
        }
        try {
            // The lookup uses the application package name, not this class's package, so the
            // payment callback must exist as that package plus .wxapi.WXPayEntryActivity; if it is
            // absent, a dialog that touching outside does not close is shown.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            // Class not found!
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付 WXPayEntryActivity").create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    /**
     * Runs on the main thread for every AutoLoginEvent posted, so the VIP check and any dialog it
     * shows follow each login result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginResultEvent(AutoLoginEvent event) {
        //校验 VIP
        checkVip();
    }

    private void initDrawLayout() {
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
    }

    private void initView() {
        rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to a fixed index of fragmentList, so the order in which the
                // list is built below must match rb1 to rb4.
                switch (checkedId) {
                    case R.id.rb1:
                        switchFragment(fragmentList.get(0));
                        break;
                    case R.id.rb2:
                        switchFragment(fragmentList.get(1));
                        break;
                    case R.id.rb3:
                        switchFragment(fragmentList.get(2));
                        break;
                    case R.id.rb4:
                        switchFragment(fragmentList.get(3));
                        break;
                }
            }
        });
        fragmentTransaction = getSupportFragmentManager().beginTransaction();  //获取支持包管理类FragmentTransaction
        mFragment = new StateFragment();  //默认显示第一个fragment
        // Only the first fragment is placed with replace; the others are added lazily by
        // switchFragment on first selection. fragmentList.get(0) is this same instance, so
        // returning to rb1 just shows it again.
        fragmentTransaction.replace(R.id.fl, mFragment).commit();  //当前显示的fragment替换为第一个fragment并提交

        //添加4个功能 Fragment
        fragmentList.add(mFragment);
        fragmentList.add(new ChargeFragment());
        fragmentList.add(new SaveElectricityFragment());
        fragmentList.add(new ToolFragment());
    }

    /**
     * 切换到第三个标签页
     */
    public void gotoModel() {
        // Simulating a click goes through the checked-change listener above, so fragment switching
        // stays in one place.
        rg.getChildAt(2).performClick();
    }

    /**
     * 获取电量信息
     */
    private void registerBattery() {
        batteryBroadcastReceiver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored, leaving all BatteryInfo values from the previous
                // update in place.
                if (intent == null) {
                    return;
                }

                //************电池温度*****************START*************
                //参数名称是temperature，后面要除以10才是摄氏度。
                int temperature = intent.getIntExtra("temperature", -1);
                //以度为单位
                BatteryInfo.temperature = temperature / 10.0;
                // The extra is in tenths of a degree, so 315 becomes 31.5; a missing extra gives
                // -1 and therefore -0.1.
                EventBus.getDefault().post(new TemperatureEvent().setTemperature(BatteryInfo.temperature));

                //************电池健康度*****************START*************
                int health = intent.getIntExtra("health", -1);
                // Stored as the raw BatteryManager health code, or -1 if the extra is missing.
                BatteryInfo.health = health;
                EventBus.getDefault().post(new HealthEvent().setHealth(health));
                //************************END***********************************

                //*****************电池状态********************start***************
                int status = intent.getIntExtra("status", -1);
                //电池状态
                BatteryInfo.status = status;
                //*****************END********************end***************

                //***********剩余电量**********start************************
                int rawlevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                //剩余电量
                int levelPercent = (int) (((float) rawlevel / scale) * 100);
                // Example: level 45 of scale 100 gives 45, and the int cast truncates, so 0.999
                // becomes 99. If both extras are missing, 0/0 is NaN and the cast yields 0; a
                // positive level over a scale of 0 casts Infinity to Integer.MAX_VALUE.
                BatteryInfo.levelPercent = levelPercent;
                EventBus.getDefault().post(new ElePercentEvent().setLevelPercent(levelPercent));
                // This check runs on every battery broadcast, so while the level stays under 20
                // and low_power is set, the standby-mode call is repeated each time.
                if (levelPercent < 20) {
                    if (BaseApplication.low_power) {
                        //开启省电模式
                        PhoneUtils.setSuperLongStandbyMode(MainActivity.this);
                    }
                }
                //***********END********************END************************

                //****************电池电压***************start***********************
                int voltage = intent.getIntExtra("voltage", 0);
                // The voltage arrives in millivolts and is stored as a volts string; for example,
                // 3850 becomes "3.85".
                BatteryInfo.voltage = voltage / 1000.0 + "";
                //****************END***************END***********************

                //***************电池电流***************start********************
                BatteryManager mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                // BATTERY_PROPERTY_CURRENT_NOW is in microamps on most devices, so dividing by
                // 1000 gives milliamps.
                int currentNow = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // Stored as a string with the unit appended, so -250000 becomes "-250.0mA",
                // keeping the sign the property reports.
                BatteryInfo.current = currentNow / 1000.0f + "mA";
                //****************END***************END***********************

                //**************充电类型********************start**************
                BatteryInfo.plugged = intent.getIntExtra("plugged", 0);
                //**************END********************END**************

                //**************电池技术********************start**************
                BatteryInfo.technology = intent.getStringExtra("technology");
                // *************************END*************************************

                // Posted last: its subscribers read the level and plug type set above.
                EventBus.getDefault().post(new StatusEvent().setStatus(status));
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state at once
        // and BatteryInfo is filled without waiting for a change.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryBroadcastReceiver, batteryFilter);
    }

    /**
     * 检测 Vip是否可用
     */
    private void checkVip() {
        // When payment is not required, or BATTERY_GUARD is usable, only the stored second-stage
        // dialog is dismissed; first-stage dialogs are created without a reference and stay as
        // they are.
        if (CacheUtils.isNeedPay()) {
            if (!CacheUtils.canUse(FeatureEnum.BATTERY_GUARD)) {
                int openAppTime = CacheUtils.getIntValueByKey(CacheUtils.OPEN_APP_TIME);
                // With OPEN_APP_TIME at 2, the stored counter goes 0 then 1, so the first two
                // checks without access show the plain tip and save the incremented count; from
                // the third check on, the type "2" dialog is used instead.
                if (openAppTime < BaseApplication.OPEN_APP_TIME) {
                    new VipTipDialog().show(this, getSupportFragmentManager());
                    openAppTime++;
                    CacheUtils.setInterValueByKey(CacheUtils.OPEN_APP_TIME, openAppTime);
                } else {
                    //未充值，且尚未显示过 vip弹框
                    if (mOpenVipDialog == null) {
                        //第二次提示 开通VIP 使用这个数据
                        Bundle mArguments = new Bundle();
                        mArguments.putString("type", "2");
                        // Because this reference is kept, later checks in this activity skip
                        // showing the second-stage dialog again.
                        mOpenVipDialog = new VipTipDialog();
                        mOpenVipDialog.setArguments(mArguments);
                        mOpenVipDialog.show(this, getSupportFragmentManager());
                    }
                }
            } else {
                //已充值
                if (mOpenVipDialog != null)
                    mOpenVipDialog.dismiss();
            }
        } else {
            if (mOpenVipDialog != null)
                mOpenVipDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus and receiver registrations made in init, so neither outlives the
        // activity.
        EventBus.getDefault().unregister(this);
        //注销广播
        unregisterReceiver(batteryBroadcastReceiver);
    }

    /**
     * 切换Fragment
     *
     * @param targetFragment 目标Fragment
     */
    private void switchFragment(Fragment targetFragment) {
        if (mFragment != targetFragment) {   //非目前显示的fragment才处理
            if (!targetFragment.isAdded()) {   //目标fragment没有添加过，添加它
                // hide plus add or show keeps every added fragment alive with its view and state,
                // instead of removing the current one.
                getSupportFragmentManager().beginTransaction().hide(mFragment).add(R.id.fl, targetFragment).commit();
            } else {   //已添加过，隐藏当前并显示它
                getSupportFragmentManager().beginTransaction().hide(mFragment).show(targetFragment).commit();
            }
            // Updated after the transaction so that the next switch hides the fragment that is now
            // visible.
            mFragment = targetFragment;
        }
    }

    /**
     * 设置抽屉打开关闭
     */
    public void toggle() {
        // The drawer opens from the end edge, so both the check and openDrawer use
        // GravityCompat.END.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onBackPressed() {
        /**
         * 抽屉打开时先关闭
         */
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else {
            /**
             * 是否展示插屏广告
             */
            if (AppConfig.isShowTP()) {
                // While interstitial ads are enabled, back shows the ad and never reaches the exit
                // logic, so the activity is not finished here.
                adControl.showTPAD(this);
            } else {
                /**
                 * 1.5秒内连按两次返回才会退出
                 */
                if ((System.currentTimeMillis() - time) > 1500) {
                    time = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Reached when the previous toast was shown no more than 1500 ms ago, e.g.
                    // presses 1000 ms apart; presses 2000 ms apart each show the toast again and
                    // restart the window.
                    finish();
                }
            }
        }
    }
}
