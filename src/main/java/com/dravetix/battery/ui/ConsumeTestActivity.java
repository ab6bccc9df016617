/*
 * Shows BatteryInfo's available time, current and level as one text read once at creation; fields
 * not yet written print as the text null.
 */
package com.dravetix.battery.ui;

import android.widget.TextView;

import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseActivity;
import com.dravetix.battery.base.BatteryInfo;

/**
 * 耗电检测：剩余可用时间、电流和电量
 */
public class ConsumeTestActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_info;
    }

    @Override
    public void init() {
        TextView tv_info = findViewById(R.id.tv_info);
        tv_info.setText("可用时间：" + BatteryInfo.available_time
                + "\n电流：" + BatteryInfo.current
                + "\n电量：" + BatteryInfo.levelPercent + "%");
    }
}
