/*
 * Receives WeChat payment result callbacks. It builds the WeChat API with the app id from the
 * cached login config and hands each launching intent to handleIntent, which calls back onResp. A
 * successful pay response is posted on EventBus as a PayEvent carrying the order number from
 * extData. Cancel and failure only show a toast, and every pay response finishes the activity.
 */
package com.obnotix.battery.dccdsdds.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnotix.battery.dccdsdds.R;
import com.dravetix.battery.event.PayEvent;
import com.dravetix.battery.net.net.CacheUtils;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxpay);

        api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId",""));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent when the running activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + resp.errStr + resp.openId +"transaction="+resp.transaction);
        // Responses of any type other than payment fall through the switch and leave the activity
        // open.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if(resp.errCode == BaseResp.ErrCode.ERR_OK){  // 0 成功
                    // extData is forwarded as the order number so that subscribers can match the
                    // result to their order.
                    EventBus.getDefault().post(new PayEvent().setSucceed(true).setOrderNo(((PayResp)resp).extData));
                    finish();
                }else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){  //  用户取消
                    Toast.makeText(this,"已取消",Toast.LENGTH_SHORT).show();
                    finish();
                }else{   // 支付失败
                    Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
