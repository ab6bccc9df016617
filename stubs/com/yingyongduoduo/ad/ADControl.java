// Stand-in for the ad library's ADControl (the library is served by no registry): shows no ad.
package com.yingyongduoduo.ad;

import android.app.Activity;
import android.widget.LinearLayout;

public class ADControl {
    public static long lastshowadTime = 0;

    /** Would fill the banner slot; the stand-in leaves it empty. */
    public void addAd(LinearLayout adLinearLayout, Activity activity) {
    }

    /** Would show an interstitial; the stand-in shows none. */
    public void showTPAD(Activity activity) {
    }
}
