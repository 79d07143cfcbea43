// Stand-in for the native maps of React Native's Arguments: a Robolectric shadow whose createMap()
// gives React Native's own Java map, since the native one needs libreactnativejni.
package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        // Arguments itself returns a WritableNativeMap here.
        return new JavaOnlyMap();
    }
}
