// Stand-in for React Native's JavaScript side (CatalystInstanceImpl, the JS engine): it runs no
// JavaScript. Each call made to a JavaScript module (RCTDeviceEventEmitter.emit,
// RCTEventEmitter.receiveEvent, ...) is recorded for a test or the example to read; every queue is
// the main thread's; the other members do nothing.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.res.AssetManager;

import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingCatalystInstance implements CatalystInstance {
    /** Each call to a JavaScript module: the method's name, then its arguments. */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    private final ReactQueueConfiguration queues = ReactQueueConfigurationImpl.create(
            ReactQueueConfigurationSpec.builder()
                    .setJSQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                    .setNativeModulesQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
                    .build(),
            e -> {
                throw new RuntimeException(e);
            });

    /**
     * The context React Native hands to a package once the JavaScript side runs, with the
     * activity resumed.
     */
    public static ReactApplicationContext contextFor(Activity activity) {
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.initializeWithInstance(new RecordingCatalystInstance());
        context.onHostResume(activity);
        return context;
    }

    public static RecordingCatalystInstance of(ReactContext context) {
        return (RecordingCatalystInstance) context.getCatalystInstance();
    }

    /** The data of each event of that name, sent through emit or receiveEvent, in order. */
    public List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call.length >= 3 && name.equals(call[call.length - 2])) {
                found.add(call[call.length - 1]);
            }
        }
        return found;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[] {jsInterface}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    call.addAll(args == null ? Collections.emptyList() : Arrays.asList(args));
                    calls.add(call.toArray());
                    return null;
                }));
    }

    @Override
    public ReactQueueConfiguration getReactQueueConfiguration() {
        return queues;
    }

    @Override public void runJSBundle() { }
    /**
     * Always true, even if runJSBundle was never called, unlike CatalystInstanceImpl, which
     * reports whether a bundle has run.
     */
    @Override public boolean hasRunJSBundle() { return true; }
    @Override public String getSourceURL() { return null; }
    /**
     * Drops the callback, where CatalystInstanceImpl sends it to JavaScript; it is not recorded in
     * calls either.
     */
    @Override public void invokeCallback(int callbackID, NativeArrayInterface arguments) { }
    @Override public void callFunction(String module, String method, NativeArray arguments) { }
    @Override public void destroy() { }
    /**
     * Stays false after destroy(), where CatalystInstanceImpl reports true once destroyed.
     */
    @Override public boolean isDestroyed() { return false; }
    @Override public void initialize() { }
    @Override public <T extends NativeModule> boolean hasNativeModule(Class<T> type) { return false; }
    /**
     * Returns null for every type, where CatalystInstanceImpl looks up the registered native
     * module.
     */
    @Override public <T extends NativeModule> T getNativeModule(Class<T> type) { return null; }
    @Override public NativeModule getNativeModule(String moduleName) { return null; }
    @Override public <T extends JSIModule> T getJSIModule(Class<T> type) { return null; }
    @Override public Collection<NativeModule> getNativeModules() { return Collections.emptyList(); }
    @Override public void extendNativeModules(NativeModuleRegistry modules) { }
    @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener l) { }
    @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener l) { }
    @Override public void registerSegment(int segmentId, String path) { }
    @Override public void setGlobalVariable(String propName, String jsonValue) { }
    @Override public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
    @Override public void addJSIModules(List<JSIModuleSpec> jsiModules) { }
    @Override public void handleMemoryPressure(int level) { }
    @Override public void loadScriptFromAssets(AssetManager m, String url, boolean sync) { }
    @Override public void loadScriptFromFile(String fileName, String url, boolean sync) { }
    @Override public void loadScriptFromDeltaBundle(String url, NativeDeltaClient client, boolean sync) { }
    @Override public void setSourceURLs(String deviceURL, String remoteURL) { }
}
