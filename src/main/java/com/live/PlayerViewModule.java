/*
 * Exposes playback controls to React Native JavaScript by forwarding each call to the one
 * PlayerView held in DataInstance.instance. Initialization polls that shared slot until a view has
 * been stored there, so JavaScript may call initPlayer before the native view exists. The other
 * methods read the same slot each time they run. The two duration getters return their results
 * through a JavaScript callback rather than a return value.
 */
package com.live;

import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PlayerViewModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PlayerViewModule";

    public PlayerViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this string, not by the class name.
        return "PlayerViewManager";
    }

    @ReactMethod
    public void initPlayer(String url) {
        this.delayInitPlayer(url);
        Log.d(TAG, "initPlayer: PlayerViewModule");
    }

    /**
     * Each attempt reads the shared slot again and reschedules itself every 1000 ms, with no retry
     * limit, until a view is present; the URL is captured and passed unchanged to each retry.
     */
    public void delayInitPlayer(final String url) {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        if(playerView == null) {
            // The native view may not exist yet; retry after a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerViewModule.this.delayInitPlayer(url);
                }
            }, 1000);
        } else {
            playerView.initPlayer(url);
        }
    }

    @ReactMethod
    public void startPlay() {
        // Precondition: the view must already be stored in the slot, since it is used without a
        // check.
        PlayerView playerView = DataInstance.instance.getPlayerView();
        playerView.startPlay();
        Log.d(TAG, "startPlay: PlayerViewModule");
    }

    @ReactMethod
    public void onPause() {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        playerView.onPause();
        Log.d(TAG, "onPause: PlayerViewModule");
    }

    @ReactMethod
    public void shouldMute() {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        playerView.shouldMute();
        Log.d(TAG, "shouldMute: PlayerViewModule");
    }

    @ReactMethod
    public void onResume() {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        playerView.onResume();
        Log.d(TAG, "onResume: PlayerViewModule");
    }

    @ReactMethod
    public void stopPlay() {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        playerView.stopPlay();
        Log.d(TAG, "stopPlay: PlayerViewModule");
    }

    @ReactMethod
    public void pausePlay() {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        playerView.pausePlay();
        Log.d(TAG, "stopPlay: PlayerViewModule");
    }

    @ReactMethod
    public void getCachedDuration(Callback callback) {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        long cachedDuration = playerView.getCachedDuration();
        // The long becomes a float by way of its decimal text, for example 1500 becomes "1500" and
        // then 1500.0, before it is passed to the callback.
        callback.invoke(Float.parseFloat(String.valueOf(cachedDuration)));
        Log.d(TAG, "getCachedDuraion: PlayerViewModule");
    }

    @ReactMethod
    public void getPlayerDuration(Callback callback) {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        long playerDuration = playerView.getPlayerDuration();
        callback.invoke(Float.parseFloat(String.valueOf(playerDuration)));
        Log.d(TAG, "getPlayerDuration: PlayerViewModule");
    }

    @ReactMethod
    public void seekTo(float progress) {
        PlayerView playerView = DataInstance.instance.getPlayerView();
        // The float is passed through unchanged; its unit is whatever PlayerView.seekTo expects.
        playerView.seekTo(progress);
    }
}
