/*
 * Title bar built from XML: it merges its layout into itself, paints the primary color background,
 * and sends menu taps to the toggle of the hosting MainActivity.
 */
package com.dravetix.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetix.battery.MainActivity;
import com.dravetix.battery.R;

/**
 * 标题栏：标题文字，菜单按钮开关抽屉
 */
public class TitleView extends LinearLayout {
    private TextView tv_title;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate adds view_title as children of this LinearLayout, so tv_title and tv_menu can be
        // found inside it right after.
        inflate(context, R.layout.view_title, this);
        setBackgroundResource(R.color.colorPrimary);
        tv_title = findViewById(R.id.tv_title);
        findViewById(R.id.tv_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getContext()).toggle();
            }
        });
    }

    public void setTv_title(String title) {
        tv_title.setText(title);
    }
}
