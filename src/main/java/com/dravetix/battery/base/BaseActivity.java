/*
 * Base for the app's screens: a subclass supplies a layout resource and a setup hook, and because
 * the layout is set before the hook runs, findViewById already works inside init().
 */
package com.dravetix.battery.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yingyongduoduo.ad.ADControl;

/**
 * Sets the layout of getLayoutID(), then runs init().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ADControl adControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        init();
    }

    public abstract int getLayoutID();

    public abstract void init();
}
