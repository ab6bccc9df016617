/*
 * Info screen that lists the battery fields from BatteryInfo as one multi-line text when it is
 * started with type "1"; any other type leaves the layout as inflated. Values are read once in
 * init, so the text does not follow later battery changes.
 */
package com.dravetix.battery.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseActivity;
import com.dravetix.battery.base.BatteryInfo;

/**
 * 电池信息（type "1"）
 */
public class BatteryTestActivity extends BaseActivity {

    public static void goToBatteryInfoByType(Context context, String type) {
        context.startActivity(new Intent(context, BatteryTestActivity.class).putExtra("type", type));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_info;
    }

    @Override
    public void init() {
        // Calling equals on the literal keeps a missing extra (null) on the path that does
        // nothing.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            TextView tv_info = findViewById(R.id.tv_info);
            tv_info.setText("电量：" + BatteryInfo.levelPercent + "%"
                    + "\n温度：" + BatteryInfo.temperature + "°C"
                    + "\n健康：" + BatteryInfo.getHealth(BatteryInfo.health)
                    + "\n电压：" + BatteryInfo.voltage + "V"
                    + "\n电流：" + BatteryInfo.current
                    + "\n电池技术：" + BatteryInfo.technology
                    + "\n充电方式：" + BatteryInfo.getPlugged(BatteryInfo.plugged));
        }
    }
}
