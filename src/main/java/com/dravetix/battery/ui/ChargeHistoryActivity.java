/*
 * Shows the plug type, a charge-state label and the level from BatteryInfo, read once when the
 * screen opens.
 */
package com.dravetix.battery.ui;

import android.os.BatteryManager;
import android.widget.TextView;

import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseActivity;
import com.dravetix.battery.base.BatteryInfo;

/**
 * 充电记录：当前的充电方式、充电状态和电量
 */
public class ChargeHistoryActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_info;
    }

    @Override
    public void init() {
        // FULL is tested first because isCharging is also true for it; e.g. FULL shows the full
        // label, CHARGING the charging one, anything else not charging.
        String status = BatteryInfo.status == BatteryManager.BATTERY_STATUS_FULL ? "已充满"
                : BatteryInfo.isCharging(BatteryInfo.status) ? "充电中" : "未充电";
        TextView tv_info = findViewById(R.id.tv_info);
        tv_info.setText("充电方式：" + BatteryInfo.getPlugged(BatteryInfo.plugged)
                + "\n充电状态：" + status
                + "\n电量：" + BatteryInfo.levelPercent + "%");
    }
}
