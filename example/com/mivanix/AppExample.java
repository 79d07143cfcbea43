/*
 * Starts MainActivity, builds a React context whose calls toward JavaScript are recorded, and
 * indexes the package's native modules and view managers by the names JavaScript uses. start then
 * works through the chat module, the player, the live view and the payment check in turn. It calls
 * module methods directly and sends view commands by name through command. After each group of
 * calls, run advances the main looper and prints only the recorded calls not yet printed, so each
 * event appears once. The player steps must keep their order: initPlayer comes before startPlay,
 * and real sleeping is added to looper time because the progress timer ticks in real time.
 */
package com.mivanix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.RecordingCatalystInstance;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.IM.IMModule;
import com.live.LiveViewModule;
import com.live.Mp4File;
import com.live.PlayerViewModule;
import com.mivanix.WXPay.WXPayModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start: MainActivity under Robolectric, with React Native's JavaScript side stood in.
 * It calls the app's modules and components as the JavaScript app would, and prints each
 * callback's arguments and each event that reaches JavaScript. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * js records every call the native side makes toward JavaScript; printed is the index of the
     * first recorded call that run has not printed yet.
     */
    private RecordingCatalystInstance js;
    private int printed;

    /**
     * The returned callback prints the label and all arguments, for example
     * "IMModule.loginWithUser(alice) -> callback[...]".
     */
    private static Callback print(String call) {
        return args -> System.out.println(call + " -> callback" + Arrays.toString(args));
    }

    /** Lets the main thread run for ms, then prints the events that reached JavaScript meanwhile. */
    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Starting from printed rather than zero keeps events printed by an earlier run from
        // showing again; only the last two elements of each recorded call are printed.
        for (; printed < js.calls.size(); printed++) {
            Object[] call = js.calls.get(printed);
            System.out.println("  event " + call[call.length - 2] + " " + call[call.length - 1]);
        }
    }

    @SuppressWarnings("unchecked")
    private static void command(ViewManager manager, View view, String name, Object... args) {
        // Looks up the command's id by its JavaScript name in the manager's command map and passes
        // the arguments as a JavaOnlyArray, the way the bridge delivers them.
        manager.receiveCommand(view, (Integer) manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
    }

    @Test
    public void start() throws Exception {
        // SoLoader is put in test mode before the activity is built, because building the activity
        // starts React.
        SoLoader.setInTestMode();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = RecordingCatalystInstance.contextFor(activity);
        // The recorder is taken for the same context the modules are created with, so their events
        // land in js.
        js = RecordingCatalystInstance.of(context);
        AppReactPackage appPackage = new AppReactPackage();
        // Keyed by getName; two modules with the same name would leave only the last one in the
        // map.
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : appPackage.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        Map<String, ViewManager> managers = new HashMap<>();
        for (ViewManager manager : appPackage.createViewManagers(context)) {
            managers.put(manager.getName(), manager);
        }
        ThemedReactContext themed = new ThemedReactContext(context, activity);
        System.out.println("MainActivity started; NativeModules " + modules.keySet() + ", components " + managers.keySet());

        IMModule im = (IMModule) modules.get("IMModule");
        im.initSDK();
        im.loginWithUser("alice", "alice-sig", print("IMModule.loginWithUser(alice)"));
        // Lets work posted by the login run before the room calls, so the login's output prints
        // first.
        run(0);
        im.createChatRoom("room1", print("IMModule.createChatRoom(room1)"));
        im.joinChatRoom("room1", print("IMModule.joinChatRoom(room1)"));
        im.sendMessageText("hello, room1", "room1", print("IMModule.sendMessageText(room1)"));
        // An empty text is sent on purpose, to show how the module answers it.
        im.sendMessageText("", "room1", print("IMModule.sendMessageText(empty)"));
        run(0);

        // Writes a 3000 ms, 640x360 header into a temporary file; no media data follows it.
        File clip = Mp4File.write(File.createTempFile("clip", ".mp4"), 3000, 640, 360);
        // The player module is registered as "PlayerViewManager", while its view manager is
        // "PlayerView".
        PlayerViewModule player = (PlayerViewModule) modules.get("PlayerViewManager");
        ViewManager playerManager = managers.get("PlayerView");
        View playerView = playerManager.createView(themed, null);
        // The id is the number the printed lines use for this view, #1.
        playerView.setId(1);
        System.out.println("<PlayerView/> #1 initPlayer " + clip.getName() + " (3 s, 640x360), startPlay");
        command(playerManager, playerView, "initPlayer", clip.getPath());
        // Lets preparation finish before startPlay is sent.
        run(0);
        command(playerManager, playerView, "startPlay");
        run(1500);
        // The progress timer ticks in real time, so the thread sleeps past one tick and the
        // following run(0) handles what it posted.
        Thread.sleep(1100);
        run(0);
        player.getPlayerDuration(print("PlayerViewManager.getPlayerDuration"));
        player.getCachedDuration(print("PlayerViewManager.getCachedDuration"));
        // Brings looper time since startPlay to 1500 + 1500 = 3000 ms, the clip's full length.
        run(1500);
        clip.delete();

        // As with the player, the module is "LiveViewManager" and the view manager is "LiveView".
        LiveViewModule live = (LiveViewModule) modules.get("LiveViewManager");
        ViewManager liveManager = managers.get("LiveView");
        View liveView = liveManager.createView(themed, null);
        liveView.setId(2);
        System.out.println("<LiveView/> #2 startPreview, startStream rtmp://127.0.0.1/live/room1, setFilter");
        live.startPreview();
        command(liveManager, liveView, "startStream", "rtmp://127.0.0.1/live/room1");
        // Turns on beauty with grindRatio 0.4 and the special effect of type 3.
        live.setFilter(true, JavaOnlyMap.of("grindRatio", 0.4), true, JavaOnlyMap.of("type", 3));
        run(0);

        ((WXPayModule) modules.get("WXPayModule")).isWXInstalled(print("WXPayModule.isWXInstalled"));
    }
}
