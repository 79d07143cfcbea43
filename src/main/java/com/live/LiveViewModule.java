/*
 * Gives JavaScript direct calls on the live view, with no view reference needed. Each @ReactMethod
 * gets the LiveView that LiveViewManager last registered with DataInstance and forwards the call
 * to it. JavaScript finds the module under the name "LiveViewManager".
 */
package com.live;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * @desc: java-js方法调用入口
 */
public class LiveViewModule extends ReactContextBaseJavaModule {
    private static final String TAG = "LiveViewModule";

    public LiveViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LiveViewManager";
    }

     @ReactMethod
    public void startPreview() {
        // LiveViewManager must have created and registered a LiveView before any method here runs,
        // because the looked-up view is used without a null check.
        LiveView liveView = DataInstance.instance.getLiveView();
         liveView.startPreview();
         Log.d(TAG, "stopPreview: LiveViewModule");
    }

    @ReactMethod
    public void stopPreview() {
        LiveView liveView = DataInstance.instance.getLiveView();
        liveView.stopPreview();
        Log.d(TAG, "stopPreview: LiveViewModule");
    }

    @ReactMethod
    public void startStream(String url, Callback callback) {
        LiveView liveView = DataInstance.instance.getLiveView();
        liveView.startStream(url);
        // The push has started; its connection state follows as onStreamStateChange events.
        callback.invoke();
        Log.d(TAG, "stopPreview: LiveViewModule");
    }
    @ReactMethod
    public void stopStream() {
        LiveView liveView = DataInstance.instance.getLiveView();
        liveView.stopStream();
        Log.d(TAG, "stopStream: LiveViewModule");
    }
    @ReactMethod
    public void setFilter(final boolean isBeautify, ReadableMap beautifyConfig, boolean isSpecialEffect, ReadableMap specialConfig) {
        Log.d(TAG, "setFilter: method success");
        LiveView liveView = DataInstance.instance.getLiveView();
        liveView.setFilter(isBeautify, beautifyConfig, isSpecialEffect, specialConfig);
    }
}
