/*
 * Wraps a texture-backed media player in a React Native root view and forwards its events to JS.
 * JS commands call initPlayer, which posts config to the main thread; config attaches the player
 * callbacks, sets the source and prepares asynchronously, and startPlay then starts playback, a
 * one-second progress timer and the app pause/resume broadcast receivers. Player callbacks and the
 * timer's handler report through mplayerListener, which the constructor sets to a JS event emitter
 * keyed by this view's id. releasePlayer drops the player, timer and listener, and a later
 * initPlayer rebuilds them. Detaching from the window stops, releases and unregisters everything.
 */
package com.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerView extends ReactRootView {
    public static final String TAG = "PlayerView";
    private ReactContext mContext;
    private Activity mActivity;

    /* 视频播放相关的通知 */
    public static final String NotificationPreparedToPlay   = "NotificationPreparedToPlay";
    /**
     * Notification names; the events actually sent to JS use the listener method names, not these
     * strings.
     */
    public static final String NotificationPlayDidFinished  = "NotificationPlayDidFinished";
    public static final String NotificationPlayProgressChange   = "NotificationPlayProgressChange";
    public static final String NotificationPlayError    = "NotificationPlayError";


    /* 视频播放错误类型 */
    final static public int ERROR_UNKNOWN   = 10000;    // 未知错误
    /**
     * Codes passed as the first argument of onPlayError and sent to JS as "code".
     */
    final static public int ERROR_DECODE    = 10001;    // 解码出错
    final static public int ERROR_ACCESS    = 10002;    // 访问服务被拒
    final static public int ERROR_IO        = 10003;    // 网络异常造成的问题
    final static public int ERROR_SERVER    = 10004;    // 服务器错误
    final static public int ERROR_URL       = 10005;    // 无效地址错误


    /**
     * Callbacks through which player state leaves this view; the constructor's implementation
     * turns each into a JS event of the same name.
     */
    public interface PlayerNotificationListener {

        /* 准备播放的回调 */
        void onPreparedToPlay(double duration);

        /* 结束回调 */
        void onPlayDidFinished(String msg);

        /* 播放错误回调 */
        void onPlayError(int code, String error);

        /* 播放进度的变化通知 */
        void onPlayProgressChange(float progress, long playTime);

        /* 缓冲进度的变化通知 */
        void onPlayBufferUpdate(float progress);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Run a measure and layout pass right after every layout request.
        reLayout();
    }

    /**
     * Measures this view at exactly its current width and height, then lays it out at its current
     * position shifted by padding, e.g. left 10, padding 0 and width 300 gives layout(10, ...,
     * 310, ...), so size is unchanged.
     */
    public void reLayout() {
        int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        this.measure(width, height);
        this.layout(this.getPaddingLeft() + this.getLeft(), this.getPaddingTop() + this.getTop(),
                this.getWidth() + this.getPaddingLeft() + this.getLeft(), this.getHeight() + this.getPaddingTop() + this.getTop());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only KSYTextureView children are repositioned; any other child keeps what super.onLayout
        // gave it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The texture view is laid out over the whole view, offset by padding, in this view's
            // own coordinates.
            if (child instanceof KSYTextureView) {
                // These bounds are local to this view, so with no padding the texture view spans
                // (0, 0) to (width, height).
                int left = this.getPaddingLeft();
                int top = this.getPaddingTop();
                int right = this.getWidth() + this.getPaddingLeft();
                int bottom = this.getHeight() + this.getPaddingTop();
                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = this.getChildCount();
        // Each child gets the same specs this view received, so the texture view can take the
        // whole available size.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public PlayerView(ReactContext context) {
        super(context);
        this.mContext = context;
        initUI();

        // Every callback becomes an RCTEventEmitter event addressed by getId(); the names must
        // match those exported by PlayerViewManager, or JS never receives them.
        setPlayerListener(new PlayerView.PlayerNotificationListener() {
            @Override
            public void onPreparedToPlay(double duration) {
                WritableMap event = Arguments.createMap();
                event.putDouble("duration", duration);
                context.getJSModule(RCTEventEmitter.class).receiveEvent(
                        PlayerView.this.getId(),
                        "onPreparedToPlay",
                        event);
            }

            @Override
            public void onPlayDidFinished(String msg) {
                WritableMap event = Arguments.createMap();
                event.putString("msg", msg);
                context.getJSModule(RCTEventEmitter.class).receiveEvent(
                        PlayerView.this.getId(),
                        "onPlayDidFinished",
                        event);
            }

            @Override
            public void onPlayError(int code, String error) {
                WritableMap event = Arguments.createMap();
                event.putInt("code", code);
                event.putString("msg", error);
                context.getJSModule(RCTEventEmitter.class).receiveEvent(
                        PlayerView.this.getId(),
                        "onPlayError",
                        event);
            }

            @Override
            public void onPlayProgressChange(float progress, long playTime) {
                WritableMap event = Arguments.createMap();
                // Progress and play time go to JS as strings, not numbers.
                event.putString("progress", Float.toString(progress));
                event.putString("playTime", Long.toString(playTime));
                context.getJSModule(RCTEventEmitter.class).receiveEvent(
                        PlayerView.this.getId(),
                        "onPlayProgressChange",
                        event);
            }

            @Override
            public void onPlayBufferUpdate(float progress) {
                WritableMap event = Arguments.createMap();
                event.putString("progress", Float.toString(progress));
                context.getJSModule(RCTEventEmitter.class).receiveEvent(
                        PlayerView.this.getId(),
                        "onPlayBufferUpdate",
                        event);
            }

        });
        // Kept separately because releasePlayer nulls mplayerListener; initPlayer restores this
        // one when it rebuilds the player.
        mJsListener = mplayerListener;

    }

    public void setActivity(Activity activity){
        this.mActivity = activity;
    }


    public PlayerNotificationListener mplayerListener;
    // the listener that sends JS events, given back to a player recreated after releasePlayer
    private PlayerNotificationListener mJsListener;

    public void setPlayerListener(PlayerNotificationListener listener){
        mplayerListener = listener;
    }

    /**
     * Registers receivers for the custom "APPLICATION_PAUSE" and "APPLICATION_RESUME" actions,
     * which drive onPause and onResume; startPlay calls this only while both fields are null, so
     * it registers once per start cycle.
     */
    public void registAppBroadcastRecevier(){
        IntentFilter appPause = new IntentFilter("APPLICATION_PAUSE");
        appPauseRecevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "广播收到onReceive: " + intent.getAction());
                PlayerView.this.onPause();
            }
        };
        mContext.registerReceiver(appPauseRecevier, appPause); // 注册广播

        IntentFilter appResume = new IntentFilter("APPLICATION_RESUME");
        appResumeRecevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "广播收到onReceive: " + intent.getAction());
                PlayerView.this.onResume();
            }
        };
        mContext.registerReceiver(appResumeRecevier, appResume); // 注册广播
    }

    /**
     * Each receiver is unregistered only if it was registered, so calling this before startPlay or
     * twice does nothing.
     */
    public void unregisterReceiver(){
        if (appPauseRecevier != null){
            mContext.unregisterReceiver(appPauseRecevier);
        }
        if (appResumeRecevier != null){
            mContext.unregisterReceiver(appResumeRecevier);
        }
        // cleared, so that a view attached again registers them again on its next start
        appPauseRecevier = null;
        appResumeRecevier = null;
    }


    /**
     * progressTimer doubles as the "timer is running" flag: setProgressTimer, onCompletion and
     * releasePlayer all test or clear it.
     */
    private TimerTask progressTimer = null;
    private Timer timer = null;
    private Handler mHandler = null;


    /**
     * Null only after releasePlayer; every public method checks it, and initPlayer treats null as
     * the cue to rebuild.
     */
    KSYTextureView mVideoView = null;

    //记录状态, 决定生命周期需不需要调用resume
    private boolean foregroundNeedResume = false;

    /**
     * Set by initPlayer and reused by config, isLive and the reload calls in onError.
     */
    private String playUrl;

    private BroadcastReceiver appResumeRecevier = null;
    private BroadcastReceiver appPauseRecevier = null;



    private void initUI() {
        // Creates the one player-backed child that onLayout positions.
        mVideoView = new KSYTextureView(mContext);
        mVideoView.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mVideoView);
    }

    //判断是否为直播流
    protected boolean isLive(){
        // A URL counts as live when "rtmp" appears anywhere in it or it ends in ".flv"; a URL
        // ending in ".mp4" is not live. Live streams get no progress timer.
        if( playUrl.indexOf("rtmp") != -1  || playUrl.endsWith(".flv")){
            return true;
        }
        return false;
    }

    //记录视频分辨率
    private int mVideoWidth = 0;
    /**
     * Filled in by onPrepared; zero until then, which makes onVideoSizeChanged ignore changes that
     * arrive earlier.
     */
    private int mVideoHeight = 0;

    /*-----------   播放器功能设置  ------------*/
    private void config() {
        try{
        // Listeners are attached before setDataSource and prepareAsync, so onPrepared and early
        // errors are not missed.
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompletedListener);
        mVideoView.setOnMessageListener(mOnMessageListener);

        mVideoView.setScreenOnWhilePlaying(true);

            /* ---------- 设置超时时间及缓冲参数 ------------- */
        mVideoView.setTimeout(5,30);
        mVideoView.setBufferTimeMax(2.0f);
        mVideoView.setBufferSize(15);

        // With auto play off, a prepared player waits for startPlay.
        mVideoView.shouldAutoPlay(false); //设置为不自动播放
        mVideoView.setVideoScalingMode(1); //设置缩放填充模式

            /* 设置解码模式 */
        mVideoView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);

        // 设置播放视频源
        mVideoView.setDataSource(playUrl);

        mVideoView.setKeepScreenOn(true);

            // 开始异步准备
        mVideoView.prepareAsync();

        // The no-argument Handler binds to the thread running config, which initPlayer posts to
        // the main looper, so timer ticks from the Timer thread are handled on the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:                               //定时器更新
                        // No progress is reported while paused, stopped or released.
                        if (mVideoView == null || !mVideoView.isPlaying())  break;
                        // A zero duration would make the ratio non-finite, so the tick is dropped.
                        if (mVideoView.getDuration() == 0) return;
                        long time = mVideoView.getCurrentPosition();
                        if (mplayerListener != null){
                            // E.g. position 45000 and duration 180000 give 0.25, formatted "0.25"
                            // and sent with playTime 45; Locale.US keeps the decimal point a '.'
                            // so Float.parseFloat can read it back.
                            float progress = (float)time/(float)mVideoView.getDuration();
                            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            String s = df.format(progress);

                            mplayerListener.onPlayProgressChange(Float.parseFloat(s), time/1000);
                        }



                        break;
                }
                super.handleMessage(msg);
            }
        };
        }catch (Exception e){
            e.printStackTrace();
            // 设置播放源或准备失败时通知JS
            if (mplayerListener != null){
                mplayerListener.onPlayError(ERROR_URL, "无效地址错误");
            }
        }


    }

    /**
     * Does nothing if a timer exists; otherwise the first tick comes after 1 s and then every 1 s,
     * each posting message 1 to mHandler.
     */
    private void setProgressTimer() {
        if (progressTimer ==null){
            progressTimer = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            };
            timer = new Timer();
            timer.schedule(progressTimer, 1000, 1000);
        }
    }


    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mVideoView == null) return;
            // E.g. percent 37 becomes 0.37 and is sent as "0.37"; rounding to two places keeps the
            // value short.
            float p = (float)percent/100;
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String s = df.format(p);
            if (mplayerListener != null){
                mplayerListener.onPlayBufferUpdate(Float.parseFloat(s));
            }
        }
    };

    /**
     * Reports completion, then cancels the progress timer and clears progressTimer so a later
     * startPlay can create a new one.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mplayerListener != null){
                    mplayerListener.onPlayDidFinished("finished");
                }
                if (progressTimer!=null){
                    progressTimer.cancel();
                    progressTimer = null;
                    timer.cancel();
                }
            }
    };

    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Records the first known video size, which onVideoSizeChanged compares against.
            mVideoWidth = mVideoView.getVideoWidth();
            mVideoHeight = mVideoView.getVideoHeight();
            mVideoView.setVideoScalingMode(1);

            if (mplayerListener != null){
                /* 视频加载成功后，需要知道视频的长度 */
                mplayerListener.onPreparedToPlay(mp.getDuration()/1000);
            }
        }
    };

    public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Most cases only log; every path returns false.
            switch (what) {
                case 701:
                    Log.d(TAG, "Buffering Start.");
                    break;
                case 702:
                    Log.d(TAG, "Buffering End.");
                    break;
                case 50001:
                    // The code logs this case as a successful reload and restarts playback, which
                    // follows the reloads issued by onError.
                    mVideoView.start();
                    Log.d(TAG, "Succeed to reload video.");
                    return false;
                case 3:
                    Log.d(TAG, "Video Rendering Start");
                    break;
                case 10002:
                    Log.d(TAG, "Audio Rendering Start");
                    break;
            }
            return false;
        }
    };


    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Acts only once onPrepared has stored a nonzero size and the new size differs; the
            // stored size is then read from the player, not from the arguments.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (width != mVideoWidth || height != mVideoHeight) {
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();
                    if (null != mVideoView){
                        mVideoView.setVideoScalingMode(1);
                    }
                }
            }
        }
    };



    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "MediaPlayer-OnErrorListener, Error:" + what + ",extra:" + extra);
            // Known player codes are mapped to this view's error codes and messages for JS; only
            // the network cases and 40020 also reload the same URL.
            switch (what) {
                case -10016://视频解码失败
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_DECODE, "视频解码错误");
                    }
                    break;
                case -10012://视频编码不支持
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_DECODE, "视频编码不支持");
                    }
                    break;
                case -10017://音频解码失败
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_DECODE, "音频解码错误");
                    }
                    break;
                case -10013://音频编码不支持
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_DECODE, "音频编码不支持");
                    }
                    break;
                case -10019://无效地址错误
                case -10011:
                case -10008:
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_URL, "无效地址错误");
                    }
                    break;
                case -10004://网络异常造成的问题
                case -10002:
                case -1004:
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_IO, "与服务器连接失败正在刷新");
                    }
                    // Retries the same URL without releasing the player; the 50001 info case then
                    // restarts playback.
                    mVideoView.reload(playUrl, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                    break;
                case -10010://服务器错误
                case -10005:
                case 100:
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_SERVER, "请求服务错误");
                    }
                    break;
                case -10007://访问被拒
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_ACCESS, "访问被拒");
                    }
                    break;

                case 40020:
                    // Reloads without reporting anything to JS.
                    mVideoView.reload(playUrl, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                    break;

                // Any unmapped code is reported with its raw value and then releases the player.
                // That clears the listener, so no further events reach JS and the API calls become
                // no-ops until a new initPlayer makes a new player.
                default:
                    if (mplayerListener != null){
                        mplayerListener.onPlayError(ERROR_UNKNOWN, "未知错误:错误码"+what);
                    }
                    releasePlayer();
            }
            // Returns false for every code.
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener =new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            Log.e(TAG, "onSeekComplete...............");
        }
    };
    private IMediaPlayer.OnMessageListener mOnMessageListener = new IMediaPlayer.OnMessageListener() {
        @Override
        public void onMessage(IMediaPlayer iMediaPlayer, Bundle bundle) {
            Log.e(TAG, "name:"+bundle.toString());
        }
    };



    /**
     * Restarts playback only if handleOnPause paused it, and clears the flag so a second resume
     * does not restart it again.
     */
    public void handleOnResume() {
        if (mVideoView != null) {
            if (foregroundNeedResume) {
                foregroundNeedResume = false;
                mVideoView.start();
            }
            mVideoView.runInForeground(); //切换播放器到前台
        }
    }

    /**
     * The flag is set only when playback was running, so content paused by the user stays paused
     * after the app returns.
     */
    public void handleOnPause() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                foregroundNeedResume = true;
                mVideoView.pause(); //进入后台时暂停播放
            }
            mVideoView.runInBackground(false); //切到播放器后台,参数为是否继续播放声音
        }
    }

    //App切换到前台/后台时调用
    public void onResume(){
        // Reached from the APPLICATION_RESUME broadcast and from the JS "onResume" command.
        if (mVideoView != null) {
            handleOnResume();
        }
    }

    public void onPause(){
        if (mVideoView != null) {
            handleOnPause();
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVideoView != null) {
            if (mVideoView.isPlaying()){
                mVideoView.stop();
            }
            releasePlayer();
        }
        unregisterReceiver();//解绑广播
    }



    /**
     * After this, mVideoView is null, so public methods become no-ops and initPlayer takes its
     * rebuild path; the timer is cancelled and progressTimer cleared so startPlay can start a
     * fresh one.
     */
    private void releasePlayer() {
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }

        if (progressTimer != null){
            progressTimer.cancel();
            progressTimer = null;
            timer.cancel();
        }

        // Clearing the listener stops every later callback from emitting a JS event, until a new
        // initPlayer gives it back.
        mplayerListener = null;
        // Dropped with the player; config creates a new handler on its next run.
        mHandler = null;
    }

    // ---------------- API -----------------

    /**
     * 播放前的准备动作、初始化播放器
     * @param urlStr 视频的URL
     */
    public void initPlayer(final String urlStr) {

        // Null or empty URLs are ignored and change no state.
        if (urlStr == null || urlStr.length() == 0){
            return;
        }

        // Resets a player that already had a source before the new URL is applied.
        if (playUrl != null && mVideoView != null){
            // 先停止当前的播放，再重新加载
            mVideoView.reset();
        }
        // Stored before either branch, so the delayed retry and config both use this URL.
        playUrl = urlStr;
        // mVideoView is null only after releasePlayer: a new player is made, with the JS events
        // back, and the retry 500 ms later configures it.
        if (mVideoView == null){
            // 播放器已释放时重建，500ms后重试
                // the released player's video view goes, so that only the new one is laid out
                removeAllViews();
                // Rebuilds the texture view and restores the JS listener saved by the constructor.
                initUI();
                setPlayerListener(mJsListener);
                // The retry runs initPlayer again; the view is non-null by then, so it goes to the
                // config branch.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initPlayer(playUrl);
                    }
                }, 500);
        } else {
            // 在主线程中配置播放器
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // config is posted to the main looper, so its Handler binds there even if
                    // initPlayer was called on another thread.
                    PlayerView.this.config();
                }
            };
            mainHandler.post(myRunnable);
        }
        Log.d(TAG, "initPlayer: method success");
    }

    /**
     * 开始播放
     */
    public void startPlay(){

        // Does nothing until initPlayer has set a URL and a player exists; starting an already
        // playing player is skipped too.
        if (mVideoView != null && playUrl != null){
            if (!mVideoView.isPlaying()){
                // Both receiver fields null means none are registered, e.g. on first start or
                // after unregisterReceiver.
                if (appResumeRecevier == null && appPauseRecevier == null){
                    registAppBroadcastRecevier();
                }
                mVideoView.start();
                // Live streams get no progress timer, and an existing timer is not doubled.
                if (progressTimer == null && !isLive()){
                    setProgressTimer();
                }
            }
        }

        Log.d(TAG, "startPlay: method success");

    }

    /**
     * 停止播放
     */
    public void stopPlay(){
        // Only a playing player is stopped; a paused one is left as is.
        if (mVideoView != null && mVideoView.isPlaying()){
            mVideoView.stop();
        }

        Log.d(TAG, "stopPlay: method success");
    }

    /**
     * 暂停播放
     */
    public void pausePlay(){
        if (mVideoView != null){
            mVideoView.pause();
        }
    }

    /**
     * 禁音
     */
    public void shouldMute(){
        if (null != mVideoView){
            // Sets both channels to zero; nothing in this view raises the volume again.
            mVideoView.setVolume(0,0);
        }
    }

    /**
     * 根据api提供的缓存进度进行更新，
     * @return 缓存时间 以s为单位
     */
    public long getCachedDuration(){
        if (mVideoView != null){
            // The player's cached duration divided by 1000; 0 when no player exists.
            long cachedDuration = mVideoView.getVideoCachedDuration()/1000;
            return cachedDuration;
        }else{
            return 0;
        }
    }

    /**
     *  获取播放器的播放长度, 以s为单位
     * @return all time
     */
    public long getPlayerDuration(){
        if (null != mVideoView){
            // Divided by 1000, so the value is in whole seconds per the doc comment; 0 when no
            // player exists.
            long duration = mVideoView.getDuration() / 1000;
            return duration;
        }else {
            return 0;
        }
    }

    // 拖动播放
    public void seekTo(float seekP){
        // seekP is a fraction of the duration, e.g. 0.5 of 200000 gives 100000.0, formatted
        // "100000" and parsed to the seek position; the "0" pattern drops the fraction by
        // rounding.
        if (mVideoView != null) {
            DecimalFormat df = new DecimalFormat("0");
            String s = df.format(mVideoView.getDuration() * seekP);
            long pos = Long.parseLong(s);
            mVideoView.seekTo(pos);
        }
    }


}
