/*
 * Exposes LiveView to React Native JavaScript as the "LiveView" component. JavaScript sends
 * commands by name, and receiveCommand runs them on the target view after unpacking their argument
 * arrays. Each new view is registered with DataInstance, so LiveViewModule can reach it without a
 * view reference. Each view also gets a listener that sends its stream state changes back to
 * JavaScript as onStreamStateChange events.
 */
package com.live;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class LiveViewManager extends ViewGroupManager<LiveView> {
    public static final String TAG="LiveViewManager";
    private static final int COMMAND_STARTPREVIEW_ID = 1000;
    private static final String COMMAND_STARTPREVIEW_NAME = "startPreview";
    private static final int COMMAND_STOPPREVIEW_ID = 1001;
    private static final String COMMAND_STOPPREVIEW_NAME = "stopPreview";
    private static final int COMMAND_STARTPSTREAM_ID = 1002;
    private static final String COMMAND_STARTSTREAM_NAME = "startStream";
    private static final int COMMAND_STOPSTREAM_ID = 1003;
    private static final String COMMAND_STOPSTREAM_NAME = "stopStream";
    private static final int COMMAND_SETFILTER_ID = 1004;
    private static final String COMMAND_SETFILTER_NAME = "setFilter";

    /**
     * Holds only the most recently created view, because each createViewInstance call overwrites
     * it.
     */
    private LiveView view;
    @Override
    public String getName() {
        return "LiveView";
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript names a command, and the bridge passes the paired id to receiveCommand, so
        // each name here and its case there must share the same constant.
        return MapBuilder.of(
                COMMAND_STARTPREVIEW_NAME, COMMAND_STARTPREVIEW_ID,
                COMMAND_STOPPREVIEW_NAME, COMMAND_STOPPREVIEW_ID,
                COMMAND_STARTSTREAM_NAME, COMMAND_STARTPSTREAM_ID,
                COMMAND_STOPSTREAM_NAME, COMMAND_STOPSTREAM_ID,
                COMMAND_SETFILTER_NAME, COMMAND_SETFILTER_ID);
    }

    @Override
    public void receiveCommand(LiveView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_STARTPREVIEW_ID:
                root.startPreview();
                break;
            case COMMAND_STOPPREVIEW_ID:
                root.stopPreview();
                break;
            // Expects the stream URL as element 0, so args must be non-null and hold a string
            // there.
            case COMMAND_STARTPSTREAM_ID:
                String url = args.getString(0);
                root.startStream(url);
                break;
            case COMMAND_STOPSTREAM_ID:
                root.stopStream();
                break;
            // Arguments come in a fixed order (beautify flag, beautify config map, special effect
            // flag, special effect config map), so args must hold all four.
            case COMMAND_SETFILTER_ID:
                boolean isBeautify = args.getBoolean(0);
                ReadableMap beautifyConfig = args.getMap(1);
                boolean isSpecialEffect = args.getBoolean(2);
                ReadableMap specialConfig = args.getMap(3);
                root.setFilter(isBeautify, beautifyConfig, isSpecialEffect, specialConfig);
                break;
            // Command ids not listed above are ignored.
            default:
        }
    }



    @Override
    protected LiveView createViewInstance(final ThemedReactContext reactContext) {
        view = new LiveView(reactContext);
        // Registers the view where LiveViewModule looks it up, so module calls act on whichever
        // view was created last.
        DataInstance.instance.setLiveView(view);
        view.setActivity(reactContext.getCurrentActivity());
        // events are reported against the view this listener belongs to
        final LiveView liveView = view;
        view.setStreamStateListener(new LiveView.StreamStateListener() {

            @Override
            public void onStreamStateChange(int state, String msg) {
                WritableMap event = Arguments.createMap();
                event.putInt("state", state);
                event.putString("msg", msg);

                // JavaScript receives this as nativeEvent {state, msg} through the
                // onStreamStateChange prop of the view with this id, by the mapping in
                // getExportedCustomDirectEventTypeConstants.
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(liveView.getId(),
                                "onStreamStateChange",
                                event);
            }
        });

        return view;
    }

    @Override
    public void onDropViewInstance(LiveView view) {
        // Only the base cleanup runs, and the view field and the DataInstance registration keep
        // this view until another is created.
        super.onDropViewInstance(view);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the native event name to the JavaScript prop that receives it, so any other event
        // sent through receiveEvent needs its own entry here.
        return MapBuilder.of("onStreamStateChange", MapBuilder.of("registrationName", "onStreamStateChange"));
    }
}
