/*
 * Gives React Native the app's four native modules and two view managers, each created against the
 * given context. Tests and the example fetch them by list index, so the order of both lists is
 * part of the contract.
 */
package com.mivanix;

import com.IM.IMModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.live.LiveViewManager;
import com.live.LiveViewModule;
import com.live.PlayerViewManager;
import com.live.PlayerViewModule;
import com.mivanix.WXPay.WXPayModule;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules and native components with React Native.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order is relied on: index 2 is PlayerViewModule and index 3 is LiveViewModule, as
        // the tests cast them.
        return Arrays.<NativeModule>asList(
                new IMModule(reactContext),
                new WXPayModule(reactContext),
                new PlayerViewModule(reactContext),
                new LiveViewModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Index 0 must stay PlayerViewManager and index 1 LiveViewManager, which the tests read by
        // position.
        return Arrays.<ViewManager>asList(
                new PlayerViewManager(),
                new LiveViewManager());
    }
}
