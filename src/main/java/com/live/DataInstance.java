/*
 * Keeps one shared holder, instance, whose setters replace the stored view. The getters return
 * null until a view has been stored, or after null has been set.
 */
package com.live;

/**
 * Holds the most recently created PlayerView and LiveView, on which PlayerViewModule and
 * LiveViewModule act.
 */
public class DataInstance {
    public static final DataInstance instance = new DataInstance();

    private PlayerView playerView;
    private LiveView liveView;

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

    public LiveView getLiveView() {
        return liveView;
    }

    public void setLiveView(LiveView liveView) {
        this.liveView = liveView;
    }
}
