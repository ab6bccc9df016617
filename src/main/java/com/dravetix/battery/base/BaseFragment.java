/*
 * Base for the tab fragments: a subclass names its layout and fills it in startDo(), and the
 * fragment itself is the click listener that subclasses attach to their views and override.
 */
package com.dravetix.battery.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravetix.battery.view.TitleView;

/**
 * Inflates getLayoutRes() into rootView, then runs startDo().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    /**
     * Left null here; each subclass assigns it from its own layout inside startDo().
     */
    protected TitleView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself, and rootView must be set before startDo() reads it.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        startDo();
        return rootView;
    }

    public abstract int getLayoutRes();

    public abstract void startDo();

    @Override
    public void onClick(View view) {
    }
}
