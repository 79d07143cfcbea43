/*
 * Exposes WeChat payment to React Native JavaScript under the name WXPayModule. The constructor
 * builds one IWXAPI client for the fixed app id. payOrder copies the order fields from a JS map
 * into a PayReq and sends it through that client, while isWXInstalled reports through a callback
 * whether the WeChat app is present.
 */
package com.mivanix.WXPay;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayModule extends ReactContextBaseJavaModule {

    private final IWXAPI msgApi;
    public static final String appId = "YOUR_WECHAT_APP_ID";
    public static Callback callback;

    public WXPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        msgApi = WXAPIFactory.createWXAPI(reactContext.getBaseContext(), appId);
    }

    @Override
    public String getName() {
        return "WXPayModule";
    }

    @ReactMethod
    public void payOrder(ReadableMap info, final Callback callback){
        // Kept static so code outside this module can reach the callback later; payOrder itself
        // never invokes it, and each call replaces the previous one.
        WXPayModule.callback = callback;
        String partnerId = info.getString("partnerid");
        String prepayId = info.getString("prepayid");
        String nonceStr = info.getString("noncestr");
        // The timestamp arrives as a JS number, but PayReq takes it as text.
        int timeS = info.getInt("timestamp");
        String timeStamp = String.valueOf(timeS);
        String s_package = info.getString("package");
        String sign =info.getString("sign");

        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.packageValue = s_package;
        payReq.sign = sign;
        msgApi.sendReq(payReq);
    }

    @ReactMethod
    public void isWXInstalled(Callback callback) {
        if (msgApi.isWXAppInstalled()) {
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }
}
