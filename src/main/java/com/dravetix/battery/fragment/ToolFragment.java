/*
 * Tools tab: it inflates the shared title-only layout and puts the tools label into its title bar.
 */
package com.dravetix.battery.fragment;

import com.dravetix.battery.R;
import com.dravetix.battery.base.BaseFragment;

public class ToolFragment extends BaseFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_title;
    }

    @Override
    public void startDo() {
        title = rootView.findViewById(R.id.title);
        title.setTv_title("工具");
    }
}
