/*
 * Receives WeChat's answer to a payment started by WXPayModule. Each incoming intent, whether
 * first or new, goes to the SDK's handleIntent, which calls onResp. onResp hands a payment result
 * to the stored callback once and then clears it. The activity finishes after every response.
 */
package com.mivanix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivanix.WXPay.WXPayModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with the result of a payment. The result goes to the callback that
 * WXPayModule.payOrder kept: 0 paid, -1 failed, -2 cancelled.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with the same app id the module pays with, which the SDK needs in order
        // to accept WeChat's intent.
        api = WXAPIFactory.createWXAPI(this, WXPayModule.appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent sees the newest response rather than
        // the one the activity started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type, and payment results that arrive after the callback is gone,
        // are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && WXPayModule.callback != null) {
            // A JavaScript callback may be invoked only once.
            WXPayModule.callback.invoke(resp.errCode);
            WXPayModule.callback = null;
        }
        // Finishing on every response keeps the activity from staying on screen once WeChat has
        // answered.
        finish();
    }
}
