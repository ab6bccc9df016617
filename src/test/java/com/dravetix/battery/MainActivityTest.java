/*
 * Robolectric tests that drive MainActivity with faked sticky ACTION_BATTERY_CHANGED broadcasts
 * and check what its tabs, rows, drawer and save modes do. setUp fixes the outside world before
 * each test: network off, screen brightness 255 and a current-now reading of 450000. start sends a
 * battery broadcast, builds the activity and returns the view of the visible tab. Later send calls
 * update the same screen in place. Each controller that start builds is kept in started so
 * tearDown can destroy it.
 */
package com.dravetix.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetix.battery.fragment.ChargeFragment;
import com.dravetix.battery.fragment.SaveElectricityFragment;
import com.dravetix.battery.fragment.StateFragment;
import com.dravetix.battery.fragment.ToolFragment;
import com.dravetix.battery.net.net.CacheUtils;
import com.dravetix.battery.ui.BatteryTestActivity;
import com.dravetix.battery.ui.ChargeHistoryActivity;
import com.dravetix.battery.ui.ConsumeTestActivity;
import com.dravetix.battery.ui.HealthActivity;
import com.yingyongduoduo.ad.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    /**
     * Robolectric gives each test a fresh application, so the resolver and the settings written
     * through it begin from the values setUp writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * A test that destroys its own activity removes the controller from this list first, so
     * tearDown never destroys it a second time.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        AccountTest.network(false);
        // This is the value that initial mode is expected to bring back; the save-modes test
        // compares against it.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        // BATTERY_PROPERTY_CURRENT_NOW is in microamperes, so 450000 appears on the info screen as
        // 450.0mA.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 450000);
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        // This static flag is reset so the next test starts with low power off, whatever the
        // switch test left behind.
        BaseApplication.low_power = false;
    }

    private View start(int level, int status, int plugged) {
        // The broadcast is sticky, so the activity's receiver gets this battery state as soon as
        // it registers during setup.
        send(level, status, plugged);
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        // This gets the newest controller, which is the activity just built.
        return shown(started.get(started.size() - 1).get());
    }

    private void send(int level, int status, int plugged) {
        // Values use Android's units: temperature 305 is tenths of a degree (30.5°C), voltage 3850
        // is millivolts (3.85V), and level 50 over scale 100 gives 50%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("status", status).putExtra("plugged", plugged).putExtra("temperature", 305)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("voltage", 3850)
                .putExtra("technology", "Li-ion"));
        // The receivers run on the main looper, so it is drained here before the caller asserts.
        idle();
    }

    /** Runs what the main thread has queued, animations included. */
    static void idle() {
        // idleFor moves the main looper's clock one second ahead and runs every task that falls
        // due in that time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view of the tab shown now. */
    private static View shown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are shown and hidden rather than replaced, so several fragments exist at once
            // and only the visible one is wanted.
            if (fragment.isVisible()) return fragment.getView();
        }
        throw new AssertionError("no tab shown");
    }

    private int setting(String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(resolver, name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void appStartReadsTheManifestAndFindsThePayEntry() {
        assertEquals("umeng_appkey_placeholder", AppConfig.APPKEY);
        assertEquals("yingyongbao", AppConfig.Channel);
        assertEquals(17, AppConfig.versioncode);
        start(50, DISCHARGING, 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chargingEstimatesFullChargeByPlugTypeAndTheBarStopsWithTheScreen() throws Exception {
        View state = start(50, DISCHARGING, 0);
        // The first broadcast is discharging, so this one checks the switch into charging on a
        // screen that is already built.
        send(50, CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("预计充满", text(state, R.id.tv_notice));
        assertEquals("1小时0分钟", text(state, R.id.tv_full_charge_time));
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_charging).getVisibility());
        assertEquals(View.VISIBLE, state.findViewById(R.id.pb_charge_quantity).getVisibility());
        send(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_full_charge).getVisibility());
        send(50, DISCHARGING, 0);
        assertEquals(View.GONE, state.findViewById(R.id.pb_charge_quantity).getVisibility());
        // With the same level, USB gives 3 hours where AC gave 1 hour, so the estimate depends on
        // the plug type.
        send(50, CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("预计充满", text(state, R.id.tv_notice));
        assertEquals("3小时0分钟", text(state, R.id.tv_full_charge_time));
        // Once the screen is gone, its charge bar's timer posts nothing more.
        started.remove(0).pause().stop().destroy();
        idle();
        // After the drain, a real wait of just over one second gives a timer the chance to post
        // again; the looper must still have nothing queued.
        Thread.sleep(1100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void stateScreenWhileDischargingAndTheLossFromTheSeededEstimate() {
        View state = start(50, DISCHARGING, 0);
        // The seeded estimate, 2850, is 5% under the 3000 capacity that ShadowPowerProfile reports
        // by default, which matches the 5% loss shown.
        assertEquals("2850", CacheUtils.getValueByKey(CacheUtils.BATTERY_ESTIMATE_VOLUME));
        assertEquals("5%", text(state, R.id.tv_loss_level));
        assertEquals("30.5°C", text(state, R.id.tv_temperature));
        assertEquals("良好", text(state, R.id.tv_battery_health));
        assertEquals("50%", text(state, R.id.tv_ele_quantity));
        assertEquals("当前电量可用7小时30分钟", text(state, R.id.tv_available_time));
        assertEquals(View.VISIBLE, state.findViewById(R.id.tv_using).getVisibility());
    }

    @Test
    public void tabsShowTheirFragmentsAndTheSaveModelRowOpensTheThird() {
        MainActivity activity = (MainActivity) start(50, DISCHARGING, 0).getContext();
        // The loop ends on rb1, so after it the state tab is visible again and holds
        // ll_save_model.
        int[] buttons = {R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb1};
        Class<?>[] tabs = {ChargeFragment.class, SaveElectricityFragment.class, ToolFragment.class, StateFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity.getWindow().getDecorView(), buttons[i]);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // For each click, only the fragment of the chosen class may be visible, and every
                // other tab must be hidden.
                assertEquals(tabs[i] == fragment.getClass(), fragment.isVisible());
            }
        }
        click(shown(activity), R.id.ll_save_model);
        assertEquals("省电", text(shown(activity), R.id.tv_title));
    }

    @Test
    public void rowsOpenTheirScreensAndBatteryInfoShowsTheReceiversValues() {
        // Plugged is USB while the status is discharging, so the info screen takes its charge
        // method from the plugged extra.
        MainActivity activity = (MainActivity) start(50, DISCHARGING, BatteryManager.BATTERY_PLUGGED_USB).getContext();
        int[] rows = {R.id.ll_battery_info, R.id.ll_battery_health, R.id.ll_cost_test, R.id.ll_charge_history};
        Class<?>[] screens = {BatteryTestActivity.class, HealthActivity.class, ConsumeTestActivity.class, ChargeHistoryActivity.class};
        Intent[] opened = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            click(shown(activity), rows[i]);
            // getNextStartedActivity takes intents off in the order they were started, so each
            // row's intent is read before the next click.
            opened[i] = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // The activity is built from the captured intent, so it gets whatever MainActivity put
        // into it together with the sticky battery broadcast.
        String shown = text(Robolectric.buildActivity(BatteryTestActivity.class, opened[0]).setup().get().getWindow().getDecorView(), R.id.tv_info);
        assertEquals("电量：50%\n温度：30.5°C\n健康：良好\n电压：3.85V\n电流：450.0mA\n电池技术：Li-ion\n充电方式：USB", shown);
    }

    @Test
    public void saveModesChangeTheSettingsAndTheSwitchTurnsStandbyOnUnder20() throws Exception {
        MainActivity activity = (MainActivity) start(50, DISCHARGING, 0).getContext();
        // The state tab's view is kept before the switch to the save tab, because the mode name is
        // checked on it while it is hidden.
        View state = shown(activity);
        activity.gotoModel();
        idle();
        View save = shown(activity);
        click(save, R.id.tv_super_long_standby);
        assertEquals(30, setting(Settings.System.SCREEN_BRIGHTNESS));
        // SCREEN_OFF_TIMEOUT is in milliseconds, so this is 15 seconds.
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("超长待机模式", text(state, R.id.tv_save_model));
        click(save, R.id.tv_initial_model);
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("初始模式", text(state, R.id.tv_save_model));

        // At level 19 with the switch still off, brightness must stay at 255.
        send(19, DISCHARGING, 0);
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));
        click(save, R.id.sw_low_power);
        // The same level-19 broadcast is sent again after the switch, so the brightness change is
        // checked as the result of a battery update.
        send(19, DISCHARGING, 0);
        assertEquals(30, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    /** Lets the drawer slide to rest: its animation moves on only when the screen is drawn. */
    private static boolean drawerOpen(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Each round gives the drawer a scroll step and then runs what that step posted.
        for (int i = 0; i < 3; i++) {
            drawer.computeScroll();
            idle();
        }
        return drawer.isDrawerOpen(Gravity.END);
    }

    @Test
    public void menuOpensTheDrawerBackClosesItThenTwiceExits() {
        MainActivity activity = (MainActivity) start(50, DISCHARGING, 0).getContext();
        click(shown(activity), R.id.tv_menu);
        assertTrue(drawerOpen(activity));
        // The first back with the drawer open only closes the drawer.
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        // With the drawer closed, the first back only shows a toast and the second one finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The banner slot is handed to the ad stand-in, which shows nothing.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adLinearLayout)).getChildCount());
    }
}
