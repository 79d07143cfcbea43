/*
 * Builds MainActivity and checks the startup wiring: the static activity reference, the
 * application class and a target SDK of 28. It checks the order and names of the package's native
 * modules and view managers. It also checks that creating each view stores it in DataInstance.
 */
package com.mivanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCatalystInstance;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.live.DataInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void mainActivityStartsAndThePackageRegistersModulesAndViews() {
        SoLoader.setInTestMode();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onCreate sets the static reference to the activity just built.
        assertSame(activity, MainActivity.getMainActivity());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(28, activity.getApplicationInfo().targetSdkVersion);

        ReactApplicationContext context = RecordingCatalystInstance.contextFor(activity);
        AppReactPackage appPackage = new AppReactPackage();
        List<String> names = new ArrayList<>();
        for (NativeModule module : appPackage.createNativeModules(context)) {
            names.add(module.getName());
        }
        // The module names come back in the package's list order; the player and live modules use
        // "Manager" names.
        assertEquals(List.of("IMModule", "WXPayModule", "PlayerViewManager", "LiveViewManager"), names);

        List<ViewManager> managers = appPackage.createViewManagers(context);
        ThemedReactContext themed = new ThemedReactContext(context, activity);
        assertEquals("PlayerView", managers.get(0).getName());
        // createView returns the same view it stores in DataInstance, for both view types.
        assertSame(managers.get(0).createView(themed, null), DataInstance.instance.getPlayerView());
        assertEquals("LiveView", managers.get(1).getName());
        assertSame(managers.get(1).createView(themed, null), DataInstance.instance.getLiveView());
    }
}
