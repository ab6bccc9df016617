/*
 * Shows battery health, design capacity and estimated capacity; the design value comes from the
 * system power profile via reflection, is truncated to whole mAh, and reads 0 when reflection
 * fails.
 */
package com.dravetix.battery.ui;

import android.widget.TextView;

import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseActivity;
import com.dravetix.battery.base.BatteryInfo;
import com.dravetix.battery.utils.InvokeUtil;

/**
 * 电池健康：健康状态、设计容量和估算容量
 */
public class HealthActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_info;
    }

    @Override
    public void init() {
        TextView tv_info = findViewById(R.id.tv_info);
        tv_info.setText("健康：" + BatteryInfo.getHealth(BatteryInfo.health)
                + "\n设计容量：" + (int) InvokeUtil.invokeGetBatteryCapacity(this) + "mAh"
                + "\n估算容量：" + BatteryInfo.battery_estimate_volume + "mAh");
    }
}
