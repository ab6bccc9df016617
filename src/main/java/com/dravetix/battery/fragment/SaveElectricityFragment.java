/*
 * Power-saving tab: two text views apply either the long-standby display settings or the saved
 * initial ones through PhoneUtils. A switch shows and edits the app-wide low_power flag in
 * BaseApplication. Clicks on both text views are routed through the fragment's own onClick.
 */
package com.dravetix.battery.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.dravetix.battery.BaseApplication;
import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseFragment;
import com.dravetix.battery.utils.PhoneUtils;

/**
 * 省电：超长待机模式、恢复初始模式，低电量时自动开启超长待机
 */
public class SaveElectricityFragment extends BaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_save;
    }

    @Override
    public void startDo() {
        title = rootView.findViewById(R.id.title);
        title.setTv_title("省电");
        rootView.findViewById(R.id.tv_super_long_standby).setOnClickListener(this);
        rootView.findViewById(R.id.tv_initial_model).setOnClickListener(this);
        SwitchCompat sw_low_power = rootView.findViewById(R.id.sw_low_power);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not fire onCheckedChanged and write the flag back.
        sw_low_power.setChecked(BaseApplication.low_power);
        sw_low_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseApplication.low_power = isChecked;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_super_long_standby:
                // getActivity() serves as the Context here; without write-settings permission
                // PhoneUtils opens the permission screen from it and does not apply the mode.
                PhoneUtils.setSuperLongStandbyMode(getActivity());
                break;
            case R.id.tv_initial_model:
                PhoneUtils.setInitialModel(getActivity());
                break;
            default:
                break;
        }
    }
}
