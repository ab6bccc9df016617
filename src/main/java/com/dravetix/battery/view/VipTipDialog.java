/*
 * VIP prompt dialog fragment; the type argument picks one of two messages, and the only button
 * just closes it.
 */
package com.dravetix.battery.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * 开通VIP提示；参数 type 为 "2" 时是多次打开后的提示
 */
public class VipTipDialog extends DialogFragment {

    public void show(FragmentActivity activity, FragmentManager manager) {
        // The fixed tag lets callers find the shown dialog with findFragmentByTag("VipTipDialog").
        show(manager, "VipTipDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No arguments, or any type other than "2", gives the first-use message.
        boolean again = getArguments() != null && "2".equals(getArguments().getString("type"));
        return new AlertDialog.Builder(getActivity())
                .setMessage(again ? "您已多次使用电池守护，开通VIP后可继续使用" : "电池守护为VIP功能，开通VIP后即可使用")
                .setPositiveButton("知道了", null)
                .create();
    }
}
