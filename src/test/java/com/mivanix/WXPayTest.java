/*
 * Tests WXPayModule with the real OpenSDK. setUp builds MainActivity and takes the module at index
 * 1 of the package's list. installWeChat registers a fake WeChat package carrying the SDK's own
 * expected signature and a pay entry class in its metadata. installedCheckAndPayOrder then checks
 * four things. It checks the installed answer before and after the install. It checks that
 * payOrder starts an intent to that class with the order's fields. Finally it starts
 * WXPayEntryActivity with a cancelled response that passes the SDK's checks. The module's callback
 * then receives -2 and the activity finishes.
 */
package com.mivanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.content.pm.Signature;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.RecordingCatalystInstance;
import com.facebook.soloader.SoLoader;
import com.mivanix.WXPay.WXPayModule;
import com.mivanix.wxapi.WXEntryActivity;
import com.mivanix.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** WXPayModule with the real WeChat OpenSDK; WeChat itself is a package that a test installs. */
@RunWith(RobolectricTestRunner.class)
public class WXPayTest {
    /**
     * The class the fake WeChat names in its metadata, which the payment intent must target.
     */
    private static final String PAY_UI = "com.tencent.mm.PayUI";
    private MainActivity activity;
    private WXPayModule pay;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pay = (WXPayModule) new AppReactPackage().createNativeModules(RecordingCatalystInstance.contextFor(activity)).get(1);
    }

    private void installWeChat() throws Exception {
        // The SDK's expected signature is read by reflection and given to the fake package, so the
        // SDK's install check accepts it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // where WeChat says that the SDK sends a payment
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_UI);
        // Installed into the shadow package manager, so isWXInstalled finds it.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void installedCheckAndPayOrder() throws Exception {
        pay.isWXInstalled(args -> answers.add(args[0]));
        installWeChat();
        pay.isWXInstalled(args -> answers.add(args[0]));
        // The same call answers false before the install and true after it.
        assertEquals(List.of(false, true), answers);

        pay.payOrder(JavaOnlyMap.of("partnerid", "p1", "prepayid", "wx01", "noncestr", "n0",
                "timestamp", 1700000000, "package", "Sign=WXPay", "sign", "S1"), args -> answers.add(args[0]));
        // payOrder starts an activity, and the next started intent is WeChat's pay screen.
        Intent toWeChat = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PAY_UI, toWeChat.getComponent().getClassName());
        Bundle order = toWeChat.getExtras();
        // The numeric timestamp 1700000000 arrives as the string "1700000000", and the app id
        // comes from the module rather than the order.
        assertEquals(List.of("YOUR_WECHAT_APP_ID", "p1", "wx01", "n0", "1700000000", "Sign=WXPay", "S1"), List.of(
                order.getString("_wxapi_payreq_appid"), order.getString("_wxapi_payreq_partnerid"),
                order.getString("_wxapi_payreq_prepayid"), order.getString("_wxapi_payreq_noncestr"),
                order.getString("_wxapi_payreq_timestamp"), order.getString("_wxapi_payreq_packagevalue"),
                order.getString("_wxapi_payreq_sign")));

        // WeChat answers that the payment was cancelled
        int sdkVersion = 638058496;
        // The checksum is the 32-digit hex MD5 of characters 1 to 8 of the version, the package
        // name and a fixed text joined together. That is "38058496", since the version begins
        // "638058496".
        String checksum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                (sdkVersion + "com.tencent.mm" + "mMcShCsTr").substring(1, 9).getBytes())));
        Intent response = new Intent(activity, WXPayEntryActivity.class)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_checksum", checksum.getBytes())
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", -2);
        // The entry activity finishes right after handling the response.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, response).setup().get().isFinishing());
        // The stored callback received -2 after the two installed checks.
        assertEquals(List.of(false, true, -2), answers);
    }

    @Test
    public void entryActivitiesStartAndFinish() {
        // Started without any WeChat intent, the entry activity still finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
