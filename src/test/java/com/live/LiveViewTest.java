/*
 * Exercises LiveView as JavaScript would. setUp builds MainActivity, takes the live module and
 * manager from AppReactPackage by index, adds an accelerometer and creates a view, which starts
 * the preview. The helpers sit between the test steps and the view. command sends a named command
 * and drains the main looper. pauseAndResume drives MainActivity's broadcasts. chain reads the
 * streamer's filter list as labels. The tests check the streamer's defaults and its stream events.
 * They cover how setFilter builds the chain, stream restarts and encoder fallback, sensor
 * registration across attach and detach, and the camera permission request on resume.
 */
package com.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCatalystInstance;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.soloader.SoLoader;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.mivanix.AppReactPackage;
import com.mivanix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** LiveView through LiveViewManager's commands and LiveViewModule's methods, as the app's package registers them. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Passed to the permission grant and result calls, in this order.
     */
    private static final String[] CAMERA_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private ActivityController<MainActivity> activity;
    private RecordingCatalystInstance js;
    private LiveViewModule module;
    private LiveViewManager manager;
    private LiveView view;
    private KSYStreamer streamer;

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext context = RecordingCatalystInstance.contextFor(activity.get());
        AppReactPackage appPackage = new AppReactPackage();
        // Index 3 and index 1 depend on the order in AppReactPackage.
        module = (LiveViewModule) appPackage.createNativeModules(context).get(3);
        manager = (LiveViewManager) appPackage.createViewManagers(context).get(1);
        // The accelerometer is added before the view is created, because the view registers a
        // sensor listener and the detach test counts listeners.
        shadowOf(activity.get().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        view = manager.createView(new ThemedReactContext(context, activity.get()), null);
        view.setId(9);
        streamer = view.mStreamer;
        js = RecordingCatalystInstance.of(context);
    }

    /**
     * Idling after the command runs anything it posted, so assertions see its effect.
     */
    private void command(String name, Object... args) {
        manager.receiveCommand(view, manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each idle lets the pause or resume broadcast reach the view before the next step.
     */
    private void pauseAndResume() {
        activity.pause();
        idle(0);
        activity.resume();
        idle(0);
    }

    private List<String> chain() {
        List<String> names = new ArrayList<>();
        // Any filter that is not the beauty filter is cast to the effects filter, so another
        // filter type here would throw ClassCastException.
        for (ImgFilterBase filter : streamer.getImgTexFilterMgt().getFilters()) {
            names.add(filter instanceof ImgBeautyProFilter ? "beauty " + ((ImgBeautyProFilter) filter).getGrindRatio()
                    : "effect " + ((ImgBeautySpecialEffectsFilter) filter).getType());
        }
        return names;
    }

    private void filter(boolean beauty, double grind, boolean effect, int type) {
        command("setFilter", beauty, JavaOnlyMap.of("grindRatio", grind), effect, JavaOnlyMap.of("type", type));
    }

    @Test
    public void previewStreamAndFilter() {
        // These are the values the view sets on the streamer when created: encode method 3, 15 fps
        // and the bitrates 600, 800 and 200.
        assertEquals(3, streamer.getVideoEncodeMethod());
        assertEquals(15f, streamer.getTargetFps(), 0f);
        assertArrayEquals(new int[] {600, 800, 200}, streamer.getVideoKBitrate());
        assertTrue(streamer.isPreviewing());
        module.stopPreview();
        assertFalse(streamer.isPreviewing());
        command("startPreview");
        assertTrue(streamer.isPreviewing());

        command("startStream", "rtmp://127.0.0.1/live/room1");
        assertTrue(streamer.isStreaming());
        // A valid rtmp URL gives exactly one event, state 1 "connected".
        assertEquals(List.of(JavaOnlyMap.of("state", 1, "msg", "connected")), js.events("onStreamStateChange"));
        module.stopStream();
        assertFalse(streamer.isStreaming());
        List<Object[]> answered = new ArrayList<>();
        module.startStream("rtmp://127.0.0.1/live/room1", answered::add);
        // The module's startStream answers its callback exactly once.
        assertEquals(1, answered.size());

        // With the effect off and a null map, only the beauty filter remains.
        module.setFilter(true, JavaOnlyMap.of("grindRatio", 0.3), false, null);
        assertEquals(List.of("beauty 0.3"), chain());
    }

    @Test
    public void setFilterKeepsTheChainItsBranchesDescribe() {
        // Type 0 and type 16 give no effect filter, while types 1 to 5 and 15 do. Beauty comes
        // before the effect in every case except type 15, where the effect comes first. Turning
        // both off empties the chain.
        filter(false, 0, true, 0);
        assertEquals(List.of(), chain());
        filter(false, 0, true, 3);
        assertEquals(List.of("effect 3"), chain());
        filter(false, 0, true, 16);
        assertEquals(List.of(), chain());
        filter(true, 0.2, true, 4);
        assertEquals(List.of("beauty 0.2", "effect 4"), chain());
        filter(true, 0.6, true, 5);
        assertEquals(List.of("beauty 0.6", "effect 5"), chain());
        filter(true, 0.7, false, 0);
        assertEquals(List.of("beauty 0.7"), chain());
        filter(true, 0.8, true, 15);
        assertEquals(List.of("effect 15", "beauty 0.8"), chain());
        filter(false, 0, true, 1);
        assertEquals(List.of("effect 1"), chain());
        filter(true, 0.9, true, 2);
        assertEquals(List.of("beauty 0.9", "effect 2"), chain());
        filter(false, 0, false, 0);
        assertEquals(List.of(), chain());
    }

    @Test
    public void streamErrorsRestartAndEncoderErrorsFallBack() {
        // An http URL only reaches state 2 "connecting".
        command("startStream", "http://127.0.0.1/live");
        assertEquals(List.of(JavaOnlyMap.of("state", 2, "msg", "connecting")), js.events("onStreamStateChange"));
        streamer.setUrl("rtmp://127.0.0.1/live");
        // After the URL is fixed, the stream is still down at 2900 ms and up at 3000 ms, so the
        // retry fires 3 s after the failure and reports "connected" as the second event.
        idle(2900);
        assertFalse(streamer.isStreaming());
        idle(100);
        assertTrue(streamer.isStreaming());
        assertEquals(JavaOnlyMap.of("state", 1, "msg", "connected"), js.events("onStreamStateChange").get(1));

        KSYStreamer.OnErrorListener errors = streamer.getOnErrorListener();
        streamer.setEncodeMethod(2);
        // With method 2, error -1004 switches to method 3 and stops the stream. Error -1003
        // switches to method 1. Once on method 1, a later -1004 leaves it at 1, even after the
        // method is set back to 2.
        errors.onError(-1004, 0, 0);
        assertEquals(3, streamer.getVideoEncodeMethod());
        assertFalse(streamer.isStreaming());
        errors.onError(-1003, 0, 0);
        assertEquals(1, streamer.getVideoEncodeMethod());
        streamer.setEncodeMethod(2);
        errors.onError(-1004, 0, 0);
        assertEquals(1, streamer.getVideoEncodeMethod());

        shadowOf(activity.get().getApplication()).grantPermissions(CAMERA_AUDIO);
        // With camera and audio granted, error -2001 stops the preview, and within 1000 ms it is
        // running again.
        errors.onError(-2001, 0, 0);
        assertFalse(streamer.isPreviewing());
        idle(1000);
        assertTrue(streamer.isPreviewing());
    }

    @Test
    public void aViewDetachedWhileResumedStopsFollowingTheSensorAndMayBeDetachedTwice() {
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        // The view is attached so that resume makes it register for the sensor.
        content.addView(view);
        command("startStream", "rtmp://127.0.0.1/live");
        pauseAndResume();
        ShadowSensorManager sensors = shadowOf(activity.get().getSystemService(SensorManager.class));
        assertEquals(1, sensors.getListeners().size());
        content.removeView(view);
        // Detaching while resumed removes its only sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
        // Attaching and detaching a second time must not throw.
        content.addView(view);
        content.removeView(view);
    }

    @Test
    public void resumeAsksMainActivityForTheCameraAndPicksUpTheRotation() {
        command("startStream", "rtmp://127.0.0.1/live");
        // The display is set to 90° so the resume picks up that rotation.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        pauseAndResume();
        assertEquals(90, streamer.getRotateDegrees());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.get().getRequestedOrientation());
        // Without camera permission, resume leaves the preview off and asks for the permission
        // with the view's request code.
        assertFalse(streamer.isPreviewing());
        assertEquals(LiveView.PERMISSION_REQUEST_CAMERA_AUDIOREC,
                shadowOf(activity.get()).getLastRequestedPermission().requestCode);

        // PERMISSION_GRANTED is 0, so audio counts as granted in both results; only the camera
        // entry changes. A denied camera keeps the preview off, and a granted one starts it on the
        // next resume.
        activity.get().onRequestPermissionsResult(1, CAMERA_AUDIO, new int[] {PackageManager.PERMISSION_DENIED, 0});
        pauseAndResume();
        assertFalse(streamer.isPreviewing());
        activity.get().onRequestPermissionsResult(1, CAMERA_AUDIO, new int[] {PackageManager.PERMISSION_GRANTED, 0});
        pauseAndResume();
        assertTrue(streamer.isPreviewing());
    }
}
