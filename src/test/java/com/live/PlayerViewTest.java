/*
 * Exercises PlayerView as JavaScript would. setUp builds MainActivity, takes the player module and
 * manager from AppReactPackage by index, creates view #7 and writes a 4000 ms, 640x360 clip into a
 * temporary folder. command sends a named command and drains the main looper. waitForProgress adds
 * real sleeping, since the progress timer ticks in real time. callback collects the first argument
 * of each answer. The tests cover loading, progress and finish, seeking and stopping, pausing on
 * app broadcasts, error codes and release, empty and live sources, and a module call made before
 * any view exists.
 */
package com.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCatalystInstance;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.soloader.SoLoader;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.mivanix.AppReactPackage;
import com.mivanix.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** PlayerView through PlayerViewManager's commands and PlayerViewModule's methods, as the app's package registers them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    /**
     * A new folder for each test, deleted afterwards, holds the clips.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> activity;
    private ThemedReactContext themed;
    private RecordingCatalystInstance js;
    private PlayerViewModule module;
    private PlayerViewManager manager;
    private PlayerView view;
    private String clip;

    @Before
    public void setUp() throws Exception {
        SoLoader.setInTestMode();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext context = RecordingCatalystInstance.contextFor(activity.get());
        AppReactPackage appPackage = new AppReactPackage();
        // Index 2 and index 0 depend on the order in AppReactPackage.
        module = (PlayerViewModule) appPackage.createNativeModules(context).get(2);
        manager = (PlayerViewManager) appPackage.createViewManagers(context).get(0);
        themed = new ThemedReactContext(context, activity.get());
        js = RecordingCatalystInstance.of(context);
        view = newView();
        clip = Mp4File.write(folder.newFile("clip.mp4"), 4000, 640, 360).getPath();
    }

    private PlayerView newView() {
        // Creating a view also makes it the one in DataInstance that the module acts on.
        PlayerView created = manager.createView(themed, null);
        created.setId(7);
        return created;
    }

    private void command(String name, Object... args) {
        manager.receiveCommand(view, manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 3 s of real time, in which the progress timer ticks, handling its messages. */
    private void waitForProgress() throws InterruptedException {
        // At most 30 rounds of 100 ms, stopping as soon as a progress event has arrived.
        for (int i = 0; i < 30 && js.events("onPlayProgressChange").isEmpty(); i++) {
            Thread.sleep(100);
            idle(0);
        }
    }

    private List<Object> callback(java.util.function.Consumer<com.facebook.react.bridge.Callback> method) {
        List<Object> result = new ArrayList<>();
        // Keeps only each answer's first argument.
        method.accept(args -> result.add(args[0]));
        return result;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void loadPlayWithProgressAndFinish() throws Exception {
        command("initPlayer", clip);
        // 4000 ms in the header is reported as 4.0 seconds, and buffering is reported as complete,
        // "1.0".
        assertEquals(List.of(JavaOnlyMap.of("duration", 4.0)), js.events("onPreparedToPlay"));
        assertEquals(List.of(JavaOnlyMap.of("progress", "1.0")), js.events("onPlayBufferUpdate"));
        assertEquals(640, view.mVideoView.getVideoWidth());
        view.layout(100, 50, 420, 230);
        KSYTextureView video = view.mVideoView;
        // The view is laid out to 420 - 100 = 320 by 230 - 50 = 180, and the video fills it from
        // its own origin. That is the clip's 16:9 at 320x180.
        assertEquals(new Rect(0, 0, 320, 180), new Rect(video.getLeft(), video.getTop(), video.getRight(), video.getBottom()));

        module.startPlay();
        idle(1000);
        waitForProgress();
        List<Object> progress = js.events("onPlayProgressChange");
        // After 1 s of looper time, progress is 1 / 4 = "0.25" and playTime is "1".
        assertEquals(JavaOnlyMap.of("progress", "0.25", "playTime", "1"), progress.get(progress.size() - 1));
        assertEquals(List.of(4.0f), callback(module::getPlayerDuration));
        assertEquals(List.of(3.0f), callback(module::getCachedDuration));

        // Another 3000 ms reaches the end of the 4 s clip, which gives one "finished" event and
        // stops playback.
        idle(3000);
        assertEquals(List.of(JavaOnlyMap.of("msg", "finished")), js.events("onPlayDidFinished"));
        assertFalse(view.mVideoView.isPlaying());
    }

    @Test
    public void seekStopPauseAndMute() {
        module.initPlayer(clip);
        idle(0);
        command("startPlay");
        // 0.5 of the 4000 ms clip seeks to 2000 ms.
        command("seekTo", 0.5);
        assertEquals(2000, view.mVideoView.getCurrentPosition());
        // Stop argument "0" pauses and keeps the position at 2000 ms, and a later startPlay
        // resumes.
        command("stopPlay", "0");
        idle(500);
        assertFalse(view.mVideoView.isPlaying());
        assertEquals(2000, view.mVideoView.getCurrentPosition());
        command("startPlay");
        assertTrue(view.mVideoView.isPlaying());
        // After stop argument "1", startPlay no longer starts playback.
        command("stopPlay", "1");
        command("startPlay");
        assertFalse(view.mVideoView.isPlaying());
        // Muting sets both channel volumes to 0.
        command("shouldMute");
        assertEquals(0f, view.mVideoView.getLeftVolume(), 0f);
        assertEquals(0f, view.mVideoView.getRightVolume(), 0f);
    }

    @Test
    public void appPauseAndResumeBroadcastsPauseAndResumePlaybackEachTimeTheViewIsAttached() {
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        // Run twice to show that the broadcast handling works again after the view is detached and
        // reattached.
        for (int attached = 0; attached < 2; attached++) {
            content.addView(view);
            command("initPlayer", clip);
            idle(500);
            command("startPlay");
            command("stopPlay", "0");
            // A player paused by stopPlay stays paused across the app's pause and resume.
            activity.pause();
            activity.resume();
            idle(0);
            assertFalse(view.mVideoView.isPlaying());
            command("startPlay");
            activity.pause();
            idle(0);
            // A playing player is paused and put in the background by the app pause, then plays
            // again and leaves the background on resume.
            assertFalse(view.mVideoView.isPlaying());
            assertTrue(view.mVideoView.isInBackground());
            activity.resume();
            idle(0);
            assertTrue(view.mVideoView.isPlaying());
            assertFalse(view.mVideoView.isInBackground());
            content.removeView(view);
        }
    }

    @Test
    public void errorCodesMapToPlayerErrors() {
        command("initPlayer", folder.getRoot() + "/missing.mp4");
        command("initPlayer", clip);
        IMediaPlayer.OnErrorListener errors = view.mVideoView.getOnErrorListener();
        // In order these are expected to give 10005, four times 10001, 10004, 10002 and 10003.
        // Code 42 then gives 10000, and its message includes the number 42.
        for (int code : new int[] {-10016, -10012, -10017, -10013, -10010, -10007, 40020, -10004}) {
            errors.onError(view.mVideoView, code, 0);
        }
        idle(0);
        // the network error reloaded the clip, and playback started again
        assertTrue(view.mVideoView.isPlaying());
        errors.onError(view.mVideoView, 42, 0);
        errors.onError(view.mVideoView, -10016, 0);
        List<Integer> codes = new ArrayList<>();
        for (Object event : js.events("onPlayError")) {
            codes.add(((JavaOnlyMap) event).getInt("code"));
        }
        assertEquals(List.of(10005, 10001, 10001, 10001, 10001, 10004, 10002, 10003, 10000), codes);
        assertEquals("未知错误:错误码42", ((JavaOnlyMap) js.events("onPlayError").get(8)).getString("msg"));
        // After code 42 the player is released and its video view is null, and the -10016 that
        // follows adds no event.
        assertNull(view.mVideoView);
        // A new initPlayer after the release creates a video view again and prepares it a second
        // time.
        command("initPlayer", clip);
        idle(500);
        assertEquals(2, js.events("onPreparedToPlay").size());
        // the released player's video view made way for the new one
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void emptyUrlsAreIgnoredAndLiveSourcesGetNoProgress() throws Exception {
        // An empty URL produces no call toward JavaScript at all.
        command("initPlayer", "");
        idle(0);
        assertTrue(js.calls.isEmpty());
        // The same header under an .flv name plays but never reports progress.
        String live = Mp4File.write(folder.newFile("live.flv"), 4000, 640, 360).getPath();
        command("initPlayer", live);
        command("startPlay");
        assertTrue(view.mVideoView.isPlaying());
        idle(1000);
        waitForProgress();
        assertTrue(js.events("onPlayProgressChange").isEmpty());
    }

    @Test
    public void moduleInitPlayerWaitsForAView() {
        // With no view stored, the module's initPlayer cannot act yet. It prepares nothing for
        // 1500 ms, then prepares within 1000 ms once a view has been created.
        DataInstance.instance.setPlayerView(null);
        module.initPlayer(clip);
        idle(1500);
        assertTrue(js.events("onPreparedToPlay").isEmpty());
        view = newView();
        idle(1000);
        assertEquals(List.of(JavaOnlyMap.of("duration", 4.0)), js.events("onPreparedToPlay"));
    }
}
