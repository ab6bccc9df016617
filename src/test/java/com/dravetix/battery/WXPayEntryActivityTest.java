/*
 * Tests the WeChat pay result screen by building it with Robolectric and calling onResp directly
 * with a PayResp. A success is checked through the PayEvent posted on EventBus. A cancel and a
 * failure are checked through the toast shown, and the screen must finish on each result.
 */
package com.dravetix.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetix.battery.event.PayEvent;
import com.obnotix.battery.dccdsdds.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's handleIntent accepts only an intent signed by the WeChat app, which cannot be made here,
 * so the tests hand onResp the PayResp that the SDK would build from it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private PayEvent paid;

    @Subscribe
    public void onPay(PayEvent event) {
        paid = event;
    }

    private static WXPayEntryActivity respond(int errCode) {
        WXPayEntryActivity activity = Robolectric.setupActivity(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // extData carries the order number that the success test expects back in the event.
        resp.extData = "order-1";
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void successPostsPayEventWithTheOrderNumber() {
        // Unregistering in finally keeps this test object from receiving events in later tests,
        // even when respond fails.
        EventBus.getDefault().register(this);
        try {
            respond(BaseResp.ErrCode.ERR_OK);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(paid.isSucceed());
        assertEquals("order-1", paid.getOrderNo());
    }

    @Test
    public void cancelAndFailureAreToasted() {
        // Each call builds a fresh activity, and getTextOfLatestToast reads only the newest toast,
        // so the two results are checked one after the other.
        respond(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        respond(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
