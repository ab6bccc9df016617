/*
 * Shows the battery dashboard. startDo looks up the views, fills them from the static BatteryInfo
 * values and registers for EventBus events, which then refresh temperature, health, level, mode
 * and charge status on the main thread. getStatus handles status changes: it picks the charging or
 * in-use labels and writes either a time-to-full or a remaining-use estimate. It then calls
 * charge, which starts or stops a one-second Timer that animates the charge bar through the
 * handler. showLossLevel reads a cached capacity estimate, seeding it on first use, and shows the
 * loss percentage at start and whenever the fragment is shown again.
 */
package com.dravetix.battery.fragment;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravetix.battery.MainActivity;
import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseFragment;
import com.dravetix.battery.base.BatteryInfo;
import com.dravetix.battery.event.ElePercentEvent;
import com.dravetix.battery.event.HealthEvent;
import com.dravetix.battery.event.SaveModelEvent;
import com.dravetix.battery.event.StatusEvent;
import com.dravetix.battery.event.TemperatureEvent;
import com.dravetix.battery.net.net.CacheUtils;
import com.dravetix.battery.ui.BatteryTestActivity;
import com.dravetix.battery.ui.ChargeHistoryActivity;
import com.dravetix.battery.ui.ConsumeTestActivity;
import com.dravetix.battery.ui.HealthActivity;
import com.dravetix.battery.utils.InvokeUtil;
import com.dravetix.battery.utils.SystemUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StateFragment extends BaseFragment {

    private TextView tv_temperature, tv_full_charge_time, tv_available_time, tv_loss_level, tv_battery_health, tv_ele_quantity, tv_charging, tv_full_charge, tv_using, tv_notice, tv_save_model;
    private ProgressBar pb_ele_quantity, pb_charge_quantity;
    private LinearLayout ll_battery_info, ll_battery_health, ll_save_model, ll_cost_test, ll_charge_history;

    /**
     * Holds the animated charge-bar value in a one-element array so the TimerTask can change it;
     * it stays null until charge first sees a non-zero level.
     */
    int[] progress;
    /**
     * True while a charge animation is scheduled, so repeated charging statuses do not schedule a
     * second task.
     */
    boolean isRunning;
    Timer timer;

    /**
     * Bound to the looper of the thread that constructs the fragment. The TimerTask runs on the
     * timer's own thread and sends an empty message here, so the progress bar is set from this
     * looper instead of from the timer thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            pb_charge_quantity.setProgress(progress[0]);
            return false;
        }
    });


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_state;
    }

    @Override
    public void startDo() {


        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        title = rootView.findViewById(R.id.title);
        title.setTv_title(getString(R.string.app_name));

        tv_temperature = rootView.findViewById(R.id.tv_temperature);
        tv_full_charge_time = rootView.findViewById(R.id.tv_full_charge_time);
        tv_available_time = rootView.findViewById(R.id.tv_available_time);
        tv_loss_level = rootView.findViewById(R.id.tv_loss_level);
        tv_battery_health = rootView.findViewById(R.id.tv_battery_health);
        tv_ele_quantity = rootView.findViewById(R.id.tv_ele_quantity);
        tv_charging = rootView.findViewById(R.id.tv_charging);
        tv_full_charge = rootView.findViewById(R.id.tv_full_charge);
        tv_using = rootView.findViewById(R.id.tv_using);
        pb_ele_quantity = rootView.findViewById(R.id.pb_ele_quantity);
        pb_charge_quantity = rootView.findViewById(R.id.pb_charge_quantity);
        tv_notice = rootView.findViewById(R.id.tv_notice);
        ll_battery_info = rootView.findViewById(R.id.ll_battery_info);
        ll_battery_health = rootView.findViewById(R.id.ll_battery_health);
        ll_save_model = rootView.findViewById(R.id.ll_save_model);
        ll_cost_test = rootView.findViewById(R.id.ll_cost_test);
        ll_charge_history = rootView.findViewById(R.id.ll_charge_history);
        tv_save_model = rootView.findViewById(R.id.tv_save_model);

        // Initial values come from the BatteryInfo statics; the event handlers below keep them
        // current afterwards.
        tv_temperature.setText(BatteryInfo.temperature + "°C");
        tv_battery_health.setText(BatteryInfo.getHealth(BatteryInfo.health));
        pb_ele_quantity.setProgress(BatteryInfo.levelPercent);
        tv_ele_quantity.setText((BatteryInfo.levelPercent) + "%");
        getStatus(BatteryInfo.status);

        ll_battery_info.setOnClickListener(this);
        ll_battery_health.setOnClickListener(this);
        ll_save_model.setOnClickListener(this);
        ll_cost_test.setOnClickListener(this);
        ll_charge_history.setOnClickListener(this);

        showLossLevel();
    }

    /**
     * Estimates remaining use time as the charge left (capacity times level fraction) divided by
     * screen draw: the screen-on value plus half the full-brightness value scaled by brightness
     * out of 255. For example, capacity 3000, level 50, screen.on 100, screen.full 400 and
     * brightness 255 give 1500 / 300 = 5, shown as 5 hours 0 minutes. The text is also saved to
     * BatteryInfo.available_time.
     */
    private void getAvailableTime() {
        double capacity = InvokeUtil.invokeGetBatteryCapacity(getActivity());//电池容量
        double screenOnPower = InvokeUtil.invokeGetAveragePower(getActivity(), "screen.on");//屏幕耗电量
        double screenFullPower = InvokeUtil.invokeGetAveragePower(getActivity(), "screen.full");//屏幕最大亮度耗电量
        // Brightness is capped at 255 so the scale factor stays at most 1.
        int brightness = SystemUtil.getScreenBrightness(getActivity()) <= 255 ? SystemUtil.getScreenBrightness(getActivity()) : 255;
        double time = capacity * (BatteryInfo.levelPercent / 100.0) / (screenOnPower + screenFullPower / 2.0 * (brightness / 255.0f));
        int hour;
        int min;
        // Below one hour only minutes are shown, so 0.5 gives 30 minutes. Otherwise the hours are
        // the truncated value and the minutes are the fraction times 60.
        if (time < 1) {
            min = (int) (time * 60 % 60);
            tv_full_charge_time.setText(String.format("%s分钟", String.valueOf(min)));
            tv_available_time.setText(String.format("当前电量可用%s分钟", String.valueOf(min)));
            BatteryInfo.available_time = String.format("%s分钟", String.valueOf(min));
        } else {
            hour = (int) time;
            min = (int) (time * 60 % 60);
            tv_full_charge_time.setText(String.format("%s小时%s分钟", String.valueOf(hour), String.valueOf(min)));
            tv_available_time.setText(String.format("当前电量可用%s小时%s分钟", String.valueOf(hour), String.valueOf(min)));
            BatteryInfo.available_time = String.format("%s小时%s分钟", String.valueOf(hour), String.valueOf(min));
        }
        tv_notice.setText("续航时间");

    }

    /**
     * Starts or stops the charge-bar animation for the given status. A zero level returns without
     * touching the bar or the timer.
     */
    private void charge(int status) {
        int levelPercent = BatteryInfo.levelPercent;
        if (levelPercent == 0) return;
        // The progress array is created once and each charge session starts it from the real
        // level. A single-element array lets the anonymous TimerTask change the value.
        if (progress == null) {
            progress = new int[]{levelPercent};
        }
        if (BatteryInfo.isCharging(status)) {
            if (!isRunning) {
                if (timer == null) {
                    timer = new Timer();
                }
                // purge drops cancelled tasks from the timer's queue before a new one is
                // scheduled.
                timer.purge();
                isRunning = true;
                // Each new charging session restarts the animation at the real level.
                progress[0] = levelPercent;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Every second the value climbs by one. Once it reaches 100 while the real
                        // level is lower, it falls back to the real level. At level 97 it cycles
                        // 98, 99, 100, 98, and the first run fires immediately. At a real level of
                        // 100 it stops at 100.
                        if (progress[0] == 100 && BatteryInfo.levelPercent != 100) {
                            progress[0] = BatteryInfo.levelPercent;
                        }
                        if (progress[0] != 100 || BatteryInfo.levelPercent != 100) {
                            progress[0]++;
                        }
                        handler.sendEmptyMessage(0);
                    }
                }, 0, 1000);
                pb_charge_quantity.setVisibility(View.VISIBLE);
            }
        } else {
            // When not charging and no timer exists, there is nothing to stop.
            if (timer == null) return;
            isRunning = false;
            // A cancelled Timer cannot schedule again, so it is dropped and the next charging
            // session creates a new one.
            timer.cancel();
            timer = null;
            pb_charge_quantity.setProgress(0);
            pb_charge_quantity.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the time-to-full estimate for the plug type, using a fixed rate of 1500 capacity
     * units per hour on AC. For example, capacity 3000 on AC takes 3000 / 1500 * 60 = 120 minutes
     * for the full range, which is 1.2 per percent, so level 50 needs 60 minutes, shown as 1 hour
     * 0 minutes.
     */
    private void chargingState(int levelPercent, int plugged) {
        int hour;
        int min;
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                double ac_power = (InvokeUtil.invokeGetBatteryCapacity(getActivity()) / 1500.0 * 60) / 100.0;//充电1%耗时
                double ac_time = ac_power * (100 - levelPercent) / 60.0;
                // The minutes are the total minutes modulo 60, computed again from the capacity
                // rather than taken from ac_time.
                min = (int) ((InvokeUtil.invokeGetBatteryCapacity(getActivity()) / 1500.0 * 60) / 100.0 * (100 - levelPercent) % 60);
                if (ac_time >= 1) {
                    hour = (int) ac_time;
                    tv_notice.setText("预计充满");
                    tv_full_charge_time.setText(String.format("%s小时%s分钟", String.valueOf(hour), String.valueOf(min)));
                } else {
                    // Under an hour, a full level switches the notice to the fully-charged text;
                    // the minutes then come out as 0.
                    if (levelPercent == 100)
                        tv_notice.setText("已充满");
                    else
                        tv_notice.setText("预计充满");
                    tv_full_charge_time.setText(String.format("%s分钟", String.valueOf(min)));
                }
                break;
            // USB uses a rate of 500 per hour, so capacity 3000 takes 360 minutes for the full
            // range and level 50 needs 180 minutes, shown as 3 hours 0 minutes.
            case BatteryManager.BATTERY_PLUGGED_USB:
                double pc_power = (InvokeUtil.invokeGetBatteryCapacity(getActivity()) / 500.0 * 60) / 100.0;//充电1%耗时
                double pc_time = pc_power * (100 - levelPercent) / 60.0;
                min = (int) ((InvokeUtil.invokeGetBatteryCapacity(getActivity()) / 500.0 * 60) / 100.0 * (100 - levelPercent) % 60);
                if (pc_time >= 1) {
                    hour = (int) pc_time;
                    tv_notice.setText("预计充满");
                    tv_full_charge_time.setText(String.format("%s小时%s分钟", String.valueOf(hour), String.valueOf(min)));
                } else {
                    if (levelPercent == 100)
                        tv_notice.setText("已充满");
                    else
                        tv_notice.setText("预计充满");
                    tv_full_charge_time.setText(String.format("%s分钟", String.valueOf(min)));
                }
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS://无线充电
                double cc_power = (InvokeUtil.invokeGetBatteryCapacity(getActivity()) / 500.0 * 60) / 100.0;//充电1%耗时
                double cc_time = cc_power * (100 - levelPercent) / 60.0;
                min = (int) ((InvokeUtil.invokeGetBatteryCapacity(getActivity()) / 500.0 * 60) / 100.0 * (100 - levelPercent) % 60);
                break;
        }

    }

    /**
     * Each subscriber runs on the main thread, so it can touch views directly; a null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void TemperatureEvent(TemperatureEvent temperatureEvent) {
        if (temperatureEvent != null) {
            tv_temperature.setText(temperatureEvent.getTemperature() + "°C");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SaveModelEvent(SaveModelEvent model) {
        if (model != null) {
            tv_save_model.setText(model.getModel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HealthEvent(HealthEvent healthEvent) {
        if (healthEvent != null) {
            tv_battery_health.setText(BatteryInfo.getHealth(healthEvent.getHealth()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StatusEvent(StatusEvent status) {
        if (status != null) {
            getStatus(status.getStatus());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ElePercentEvent(ElePercentEvent elePercentEvent) {
        if (elePercentEvent != null) {
            pb_ele_quantity.setProgress(elePercentEvent.getLevelPercent());
            tv_ele_quantity.setText((elePercentEvent.getLevelPercent()) + "%");
        }
    }

    /**
     * Chooses which state label is visible; while charging at level 100, the full label replaces
     * the charging label. Charging shows time-to-full and hides the remaining-time line with
     * INVISIBLE, so its space is kept. Not charging shows the remaining-time estimate. charge runs
     * last in both cases.
     */
    private void getStatus(int status) {
        if (BatteryInfo.isCharging(status)) {
            if (BatteryInfo.levelPercent == 100) {
                tv_full_charge.setVisibility(View.VISIBLE);
                tv_charging.setVisibility(View.GONE);
                tv_using.setVisibility(View.GONE);
            } else {
                tv_full_charge.setVisibility(View.GONE);
                tv_charging.setVisibility(View.VISIBLE);
                tv_using.setVisibility(View.GONE);
            }
            chargingState(BatteryInfo.levelPercent, BatteryInfo.plugged);
            tv_available_time.setVisibility(View.INVISIBLE);
        } else {
            tv_available_time.setVisibility(View.VISIBLE);
            tv_full_charge.setVisibility(View.GONE);
            tv_charging.setVisibility(View.GONE);
            tv_using.setVisibility(View.VISIBLE);
            getAvailableTime();
        }
        charge(status);
    }


    @Override
    public void onClick(View view) {
        // Each row opens its own screen. The save-mode row hands off to the host activity, which
        // must be a MainActivity for the cast to hold.
        switch (view.getId()) {
            case R.id.ll_battery_info:
                BatteryTestActivity.goToBatteryInfoByType(getActivity(), "1");
                break;
            case R.id.ll_battery_health:
                startActivity(new Intent(getActivity(), HealthActivity.class));
                break;
            case R.id.ll_save_model:
                ((MainActivity) getActivity()).gotoModel();
                break;
            case R.id.ll_cost_test:
                startActivity(new Intent(getActivity(), ConsumeTestActivity.class));
                break;
            case R.id.ll_charge_history:
                startActivity(new Intent(getActivity(), ChargeHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showLossLevel();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        showLossLevel();
        return super.getUserVisibleHint();
    }

    /**
     * Shows capacity loss as capacity minus the cached estimate, divided by capacity and truncated
     * to a whole percent. For example, capacity 3000 with estimate 2850 gives 150 / 3000 * 100 =
     * 5%. The estimate is also copied to BatteryInfo.
     */
    private void showLossLevel() {
        String battery_estimate_volume = CacheUtils.getValueByKey(CacheUtils.BATTERY_ESTIMATE_VOLUME);
        if (TextUtils.isEmpty(battery_estimate_volume)) {
            // The first time, the estimate is seeded as 95% of the reported capacity. For example,
            // capacity 3000 is stored as "2850".
            battery_estimate_volume = (int) (InvokeUtil.invokeGetBatteryCapacity(getActivity()) * 0.95) + "";
            CacheUtils.setValueByKey(CacheUtils.BATTERY_ESTIMATE_VOLUME, battery_estimate_volume);
        }
        BatteryInfo.battery_estimate_volume = battery_estimate_volume;
        if (!TextUtils.isEmpty(battery_estimate_volume)) {
            double lost = InvokeUtil.invokeGetBatteryCapacity(getActivity()) - Integer.valueOf(battery_estimate_volume);
            int lossPercent = (int) (lost / InvokeUtil.invokeGetBatteryCapacity(getActivity()) * 100);
            tv_loss_level.setText(lossPercent + "%");
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops the background task from posting to the handler after the
        // fragment is gone. Unregistering matches the register in startDo.
        super.onDestroy();
        if (timer != null) timer.cancel();
        EventBus.getDefault().unregister(this);
    }
}
