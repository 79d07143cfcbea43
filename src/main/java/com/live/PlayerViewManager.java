/*
 * Registers PlayerView as the React Native native component "PlayerView" and routes JS commands
 * and events to it. getCommandsMap assigns ids to eight command names, receiveCommand reads each
 * command's arguments and calls the matching PlayerView method, and
 * getExportedCustomDirectEventTypeConstants exports the five event names that PlayerView's
 * listener emits. createViewInstance also hands each new view to DataInstance.instance.
 */
package com.live;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

/*  视频播放的指令 */
public class PlayerViewManager extends SimpleViewManager<PlayerView> {

    public static final String TAG = "PlayerViewManager";

    /**
     * Holds the most recently created view only; commands use the view passed to receiveCommand
     * instead.
     */
    private PlayerView view;

    // native的方法与js的异步化处理，使用command的方式通知native的内容。
    // 这组command id用来映射js层面的调用方法
    private static final int COMMAND_INITPLAYER_ID = 1000;
    private static final String COMMAND_INITPLAYER_NAME = "initPlayer";

    private static final int COMMAND_PAUSE_ID = 1001;
    private static final String COMMAND_PAUSE_NAME = "pausePlay";

    private static final int COMMAND_START_ID = 1002;
    private static final String COMMAND_START_NAME = "startPlay";
    private static final int COMMAND_STOP_ID = 1003;
    private static final String COMMAND_STOP_NAME = "stopPlay";

    private static final int COMMAND_SEEKTO_ID = 1004;
    private static final String COMMAND_SEEKTO_NAME = "seekTo";

    private static final int COMMAND_ONRESUME_ID = 1005;
    private static final String COMMAND_ONRESUME_NAME = "onResume";

    private static final int COMMAND_ONPAUSE_ID = 1006;
    private static final String COMMAND_ONPAUSE_NAME = "onPause";

    private static final int COMMAND_SHOULDMUTE_ID = 1007;
    private static final String COMMAND_SHOULDMUTE_NAME = "shouldMute";

    @Override
    public String getName() {
        // The name JS uses to find this native component.
        return "PlayerView";
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // MapBuilder.of takes at most seven key/value pairs, hence the eighth entry below.
        Map<String, Integer> commands = MapBuilder.of(
                COMMAND_INITPLAYER_NAME, COMMAND_INITPLAYER_ID,
                COMMAND_START_NAME, COMMAND_START_ID,
                COMMAND_STOP_NAME,  COMMAND_STOP_ID,
                COMMAND_SEEKTO_NAME, COMMAND_SEEKTO_ID,
                COMMAND_ONRESUME_NAME, COMMAND_ONRESUME_ID,
                COMMAND_ONPAUSE_NAME, COMMAND_ONPAUSE_ID,
                COMMAND_SHOULDMUTE_NAME, COMMAND_SHOULDMUTE_ID);
        // the eighth command, past the seven pairs that MapBuilder.of takes
        commands.put(COMMAND_PAUSE_NAME, COMMAND_PAUSE_ID);
        return commands;
    }

    @Override
    public void receiveCommand(PlayerView playerView, int commandId, @Nullable ReadableArray args) {
        String url;
        switch (commandId){
            case COMMAND_INITPLAYER_ID:
                // Expects the URL as the first argument; an empty or null string is ignored by
                // initPlayer.
                url = args.getString(0);
                playerView.initPlayer(url);
                break;
            case COMMAND_PAUSE_ID:
                playerView.pausePlay();
                break;
            case COMMAND_START_ID:
                playerView.startPlay();
                break;
            case COMMAND_STOP_ID:
                // Expects a string first argument: "1" stops playback, any other value only
                // pauses.
                String type = args.getString(0);
                Log.i("cmd", "type=="+type);
                //1表示停止，其他表示暂停
                if(type.equals("1")){
                    playerView.stopPlay();
                }else{
                    playerView.pausePlay();
                }
                break;
            case COMMAND_SEEKTO_ID:
                // The double fraction goes through its string form to a float, e.g. 0.5 becomes
                // "0.5" and then 0.5f.
                float progress = Float.parseFloat(String.valueOf(args.getDouble(0)));
                playerView.seekTo(progress);
                break;
            // Same entry points as the broadcast receivers, so JS can drive pause and resume
            // directly.
            case COMMAND_ONRESUME_ID:
                playerView.onResume();
                break;
            case COMMAND_ONPAUSE_ID:
                playerView.onPause();
                break;
            case COMMAND_SHOULDMUTE_ID:
                playerView.shouldMute();
                // Ids not listed here are ignored.
                break;
        }
    }


    @Override
    protected PlayerView createViewInstance(ThemedReactContext reactContext) {
        view = new PlayerView(reactContext);
        // Each new view is passed to DataInstance.instance, replacing whatever view it held
        // before.
        DataInstance.instance.setPlayerView(view);
        view.setActivity(reactContext.getCurrentActivity());
        return view;
    }

    @Override
    public void onDropViewInstance(PlayerView playerView) {
        super.onDropViewInstance(playerView);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each registration name matches an event name that PlayerView sends through
        // RCTEventEmitter, so JS props of these names receive the events.
        builder.put("onPreparedToPlay",  MapBuilder.of("registrationName", "onPreparedToPlay"));
        builder.put("onPlayDidFinished",   MapBuilder.of("registrationName", "onPlayDidFinished"));
        builder.put("onPlayError",        MapBuilder.of("registrationName", "onPlayError"));
        builder.put("onPlayProgressChange",        MapBuilder.of("registrationName", "onPlayProgressChange"));
        builder.put("onPlayBufferUpdate",        MapBuilder.of("registrationName", "onPlayBufferUpdate"));
        return builder.build();
    }

}
