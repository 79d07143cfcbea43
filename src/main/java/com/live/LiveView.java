/*
 * Hosts a camera preview and a live stream pushed by a KSYStreamer, with beauty and effect
 * filters, orientation tracking and automatic recovery. The constructor builds the GL preview
 * surface and the streamer in initUI, then config sets encoding, frame rates and bitrates, hooks
 * the streamer callbacks and starts the preview. The host drives it through startStream,
 * stopStream, startPreview, stopPreview and setFilter. The first startStream registers receivers
 * for the "APPLICATION_PAUSE" and "APPLICATION_RESUME" broadcasts, which call onPause and
 * onResume. Streamer callbacks reach onStreamerInfo and onStreamerError, which report state
 * through StreamStateListener and post delayed preview or stream restarts on mMainHandler.
 * onDetachedFromWindow tears down the handler, sensor listener, receivers and streamer, after
 * which the null-checked entry points do nothing.
 */
package com.live;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.mivanix.MainActivity;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyProFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.util.device.DeviceInfo;
import com.ksyun.media.streamer.util.device.DeviceInfoTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Child views added after the preview surface are kept drawn on top of it by onLayout.
 */
public class LiveView extends RelativeLayout {
    public static final String TAG = "LiveView";
    /**
     * These codes are passed as stateCode to StreamStateListener.onStreamStateChange.
     */
    protected static final int STREAM_CONNECTED = 1;
    protected static final int STREAM_CONNECTING = 2;
    protected static final int STREAM_CONNECT_FAILED = 3;
    /**
     * May stay null; every call site checks it before use.
     */
    public StreamStateListener streamStateListener;
    /**
     * Used only for runtime permission requests, and only if it is a ReactActivity; otherwise the
     * request and the preview start are skipped.
     */
    private Activity mActivity;

    /**
     * Created in initUI, so delayed restarts run on the looper of the thread that built the view;
     * set to null at detach after its pending posts are removed.
     */
    protected Handler mMainHandler;
    protected KSYStreamer mStreamer;
    protected OrientationEventListener mOrientationEventListener;
    private GLSurfaceView mGLSurfaceView;
    /**
     * True when the display rotation is 90 or 270, since rotation % 180 is non-zero only for
     * those; 180 gives false.
     */
    protected boolean mIsLandscape;
    /**
     * Once set, these two flags are never reset in this class; mSWEncoderUnsupported decides
     * whether a failure on method 2 falls back to method 3 or to method 1.
     */
    protected boolean mHWEncoderUnsupported;
    protected boolean mSWEncoderUnsupported;

    /**
     * Holds 0, 90, 180 or 270 from getDisplayRotation; the sensor listener and onSizeChanged call
     * setRotateDegrees only when the new rotation differs from it. Its default 0 matches
     * setRotateDegrees(0) in config.
     */
    protected int mLastRotation; // last Rotation
    /**
     * Request code matched by the permission listener's switch.
     */
    protected static final int PERMISSION_REQUEST_CAMERA_AUDIOREC = 0x01;

    /**
     * A null field means that receiver is not registered; startStream registers only when both are
     * null.
     */
    private BroadcastReceiver appResumeRecevier = null;
    private BroadcastReceiver appPauseRecevier = null;
    private Context mContext;


    // 初始化
    public LiveView(Context context) {
        // initUI must run before config, because config uses mStreamer and mGLSurfaceView, which
        // initUI creates.
        super(context);
        mContext = context;
        initUI();
        config();
    }

    public void setStreamStateListener(StreamStateListener streamStateListener) {
        this.streamStateListener = streamStateListener;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void registAppBroadcastRecevier() {
        //注册app前后台广播
        IntentFilter appPause = new IntentFilter("APPLICATION_PAUSE");
        appPauseRecevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "广播收到onReceive: " + intent.getAction());
                // Broadcasts are delivered on the main thread, so the pause and resume handling
                // runs there.
                onPause();
            }
        };
        // Registered on mContext, so unregistering must use the same context, which
        // unregisterReceiver does.
        mContext.registerReceiver(appPauseRecevier, appPause);
        IntentFilter appResume = new IntentFilter("APPLICATION_RESUME");
        appResumeRecevier = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "广播收到onReceive: " + intent.getAction());
                onResume();
            }
        };
        mContext.registerReceiver(appResumeRecevier, appResume);
    }

    public void unregisterReceiver() {
        // Each receiver is unregistered only if it was registered, so a view that never started a
        // stream detaches without error.
        if (appPauseRecevier != null) mContext.unregisterReceiver(appPauseRecevier);
        if (appResumeRecevier != null) mContext.unregisterReceiver(appResumeRecevier);
        // a second detach must not unregister them again
        appPauseRecevier = null;
        appResumeRecevier = null;
    }

    public void initUI() {
        mGLSurfaceView = new GLSurfaceView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        mGLSurfaceView.setLayoutParams(layoutParams);
        // Index 0 puts the surface beneath every other child, so controls added later draw over
        // the preview.
        addView(mGLSurfaceView, 0);
        mStreamer = new KSYStreamer(mContext);
        // Handler() binds to the current thread's looper, normally the main thread when the view
        // is built.
        mMainHandler = new Handler();
        // Needs mStreamer to exist, because it installs an error listener on the streamer's filter
        // manager.
        initBeautyUI();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //获取预览view在所有子view中的顺序，把排在它前面的子view移到最前
        int indexOfChild = indexOfChild(mGLSurfaceView);
        for (int i = 0; i < indexOfChild; i++) {
            bringChildToFront(getChildAt(0));
        }
    }

    protected void config() {
        // 设置预览分辨率
        mStreamer.setPreviewResolution(0);
        // 设置推流分辨率，不一定跟预览分辨率一样
        mStreamer.setTargetResolution(0);

        // 部分手机硬编支持的profile较少，如果需要，可以通过接口检测硬编性能，然后选软编或者硬编
        if (isHw264EncoderSupported()) {
            // 硬编
            mStreamer.setEncodeMethod(2);
            // The encode profile is set only on the branch taken when isHw264EncoderSupported
            // returns true.
            mStreamer.setVideoEncodeProfile(1);
        } else {
            // 软编
            mStreamer.setEncodeMethod(3);
        }

        mStreamer.setPreviewFps(15);    // 设置预览帧率
        mStreamer.setTargetFps(15);      // 设置推流帧率

        mStreamer.setVideoKBitrate(600, 800, 200);


        mStreamer.setAudioKBitrate(48); // 设置音频码率
        // Starts at 0 to match mLastRotation's default; handleOnResume replaces it with the real
        // display rotation.
        mStreamer.setRotateDegrees(0);  // 设置编码画面旋转角度
        // 创建重力感应的角度变换器,根据手机旋转的角度来调整编码的角度
        mOrientationEventListener = new StdOrientationEventListener(mContext,
                SensorManager.SENSOR_DELAY_NORMAL);
        mStreamer.setCameraFacing(1);
        mStreamer.setDisplayPreview(mGLSurfaceView);
        // These listener fields are initialized at their declarations, which run before the
        // constructor body, so they are already non-null when config runs.
        mStreamer.setOnInfoListener(mOnInfoListener);
        mStreamer.setOnErrorListener(mOnErrorListener);
        // 设置后台推流时图片推流模式,如果不需要后台推流，不必设置
        mStreamer.setEnableRepeatLastFrame(true);
        // 启动预览
        mStreamer.startCameraPreview();
    }

    protected void handleOnResume() {
        if (mOrientationEventListener != null) {
            //界面方向跟随传感器
            MainActivity.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            //如果设备可以检查到方向，就启动检查
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
            // rotation可以取值0， 90， 180， 270四个值
            int rotation = getDisplayRotation();
            //如果是90或270，则说明以水平放置
            mIsLandscape = (rotation % 180 != 0);
            //把旋转度给streamer对象
            mStreamer.setRotateDegrees(rotation);
            mLastRotation = rotation;
        }
        // Resume steps run in the reverse order of handleOnPause: streamer resume, preview restart
        // with permission check, then real audio capture instead of dummy audio.
        mStreamer.onResume();
        startCameraPreviewWithPermCheck();
        mStreamer.setUseDummyAudioCapture(false);
    }

    protected void handleOnPause() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        mStreamer.onPause();
        mStreamer.stopCameraPreview();
        // Dummy audio capture stands in for the microphone while paused, alongside the
        // repeat-last-frame mode set in config.
        mStreamer.setUseDummyAudioCapture(true);
    }

    public void onResume() {
        // The null check makes a broadcast or a host call after detach, when mStreamer is null, do
        // nothing.
        if (mStreamer != null) {
            handleOnResume();
            // The screen is kept awake only while the view is resumed or streaming.
            mGLSurfaceView.setKeepScreenOn(true);
        }

    }


    public void onPause() {
        if (mStreamer != null) {
            handleOnPause();
            mGLSurfaceView.setKeepScreenOn(false);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mMainHandler != null) {
            // Dropping queued posts cancels pending 1 s preview restarts and 3 s stream restarts,
            // which would otherwise run against the released streamer.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        // A view detached while resumed stops following the sensor, whose next change would
        // otherwise reach the released streamer.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        //在view调用onDetachedFromWindow的时候销毁广播
        unregisterReceiver();
        // a view attached again and detached again has released its streamer already
        if (mStreamer != null) {
            mStreamer.release();
        }
        // From here on, the null-checked public methods and onResume/onPause do nothing.
        mStreamer = null;
    }


    /**
     * Forwards to an overridable method so a subclass can change info handling without replacing
     * the listener.
     */
    private KSYStreamer.OnInfoListener mOnInfoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            onStreamerInfo(what, msg1, msg2);
        }
    };

    private KSYStreamer.OnErrorListener mOnErrorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            onStreamerError(what, msg1, msg2);
        }
    };

    //判断是否支持264编码
    protected boolean isHw264EncoderSupported() {
        boolean support = false;
        DeviceInfo deviceInfo = DeviceInfoTools.getInstance().getDeviceInfo();
        if (deviceInfo!=null){
            Log.i(TAG, "deviceInfo:" + deviceInfo.printDeviceInfo());
            support = deviceInfo.encode_h264 == 1;
        }
        return support;
    }

    /**
     * setFilter sets this to 1 for beauty only, 2 for effect only and -1 for none; the combined
     * branch leaves it unchanged.
     */
    private int lastFilterType = -1;
    /**
     * Slot 0 holds the beauty filter and slot 1 the effect filter currently in the streamer's
     * filter chain; setFilter reads both slots to decide whether to reuse, replace or add filters,
     * and rewrites them.
     */
    protected ImgFilterBase[] mFilterArray = new ImgFilterBase[2];

    private class StdOrientationEventListener extends OrientationEventListener {
        StdOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int rotateDegrees) {
            // The sensor angle rotateDegrees is ignored; only a change in the display rotation
            // updates the encoder, so tilting the phone while the screen stays put changes
            // nothing.
            int rotation = getDisplayRotation();
            if (rotation != mLastRotation) {
                Log.d(TAG, "Rotation changed " + mLastRotation + "->" + rotation);
                mIsLandscape = (rotation % 180 != 0);
                // mStreamer is used without a null check, so this must not run after detach;
                // onDetachedFromWindow disables the listener first.
                mStreamer.setRotateDegrees(rotation);
                mLastRotation = rotation;
            }
        }
    }

    protected void onStreamerInfo(int what, int msg1, int msg2) {
        Log.d(TAG, "onStreamerInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
        // Only code 0 reaches streamStateListener; every other code is only logged.
        switch (what) {
            case 1000:
                Log.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
                break;
            case 0:
                Log.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                if (streamStateListener != null) {
                    streamStateListener.onStreamStateChange(STREAM_CONNECTED, "connected");
                }
                break;
            case 1002:
                Log.d(TAG, "KSY_STREAMER_CAMERA_FACING_CHANGED");
                break;
            case 3001:
                Log.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                break;
            case 3002:
                // Integer division turns msg1 into kbps, for example 850000 gives 850.
                Log.d(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                break;
            default:
                break;
        }
    }

    /*
     * 对一些严重的error，重启预览或者重连
     */
    protected void onStreamerError(int what, int msg1, int msg2) {
        Log.e(TAG, "streaming error: what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
        // Errors fall into three groups: a set of codes that restart the preview, two codes that
        // are ignored, and everything else, which restarts the stream.
        switch (what) {
            case -2007:
            case -2006:
            case -2002:
            case -2001:
                // 摄像头相关错误，1秒后重新开启预览
                mStreamer.stopCameraPreview();
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCameraPreviewWithPermCheck();
                    }
                }, 1000);
                break;
            // These two codes are deliberately ignored, leaving preview and stream as they are.
            case -2005:
            case -2003:
                break;
            // 编码相关错误均统一处理，视为编码失败，采用软硬编转换的方式进行规避
            case -1004:
            case -1003:
                // There is no break here, so after switching the encode method control falls into
                // default and the stream is restarted; for example -1003 while on method 2
                // switches to method 3 and then calls reStreaming.
                handleEncodeError();
            default:
                reStreaming(what);
                break;
        }
    }


    protected void startCameraPreviewWithPermCheck() {
        // The preview starts at once only when both CAMERA and RECORD_AUDIO are granted; a missing
        // one triggers a request on API 23 and above.
        int cameraPerm = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int audioPerm = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        if (cameraPerm != PackageManager.PERMISSION_GRANTED ||
                audioPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request also asks for two permissions that the grant check above does not
                // require.
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE

                };
                // instanceof is false for null too, so with no activity set, or a non-React one,
                // the method returns with no request and no preview.
                if (!(mActivity instanceof ReactActivity)) return;
                ReactActivity reactActivity = (ReactActivity) mActivity;
                // The outcome arrives in listener, which starts the preview if the result allows
                // it.
                reactActivity.requestPermissions(permissions, PERMISSION_REQUEST_CAMERA_AUDIOREC, listener);
            } else {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check");
            }
        } else {
            mStreamer.startCameraPreview();
        }
    }

    /**
     * Only requests made with PERMISSION_REQUEST_CAMERA_AUDIOREC are handled, and it returns false
     * in all cases.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case PERMISSION_REQUEST_CAMERA_AUDIOREC: {
                    // Only the first result, which belongs to CAMERA as the first entry of the
                    // request array, decides whether the preview starts.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mStreamer.startCameraPreview();
                    } else {
                        Log.e(TAG, "No CAMERA or AudioRecord permission");
                    }
                    return false;
                }
            }
            return false;
        }
    };


    /**
     * handleEncodeError: 按照软硬编切换的方式处理
     */
    protected void handleEncodeError() {
        int videoEncodeMethod = mStreamer.getVideoEncodeMethod();
        if (videoEncodeMethod == 2) {
            mHWEncoderUnsupported = true;
            if (mSWEncoderUnsupported) {
                mStreamer.setEncodeMethod(1);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                mStreamer.setEncodeMethod(3);
                Log.e(TAG, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (videoEncodeMethod == 3) {
            mSWEncoderUnsupported = true;
            mStreamer.setEncodeMethod(1);
            Log.e(TAG, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
        }
    }

    /**
     * err is not used to pick the action; every call reports STREAM_CONNECTING, stops the stream
     * and posts its own startStream 3000 ms later, so two quick errors queue two restarts.
     */
    protected void reStreaming(int err) {
        if (streamStateListener != null) {
            streamStateListener.onStreamStateChange(STREAM_CONNECTING, "connecting");
        }
        mStreamer.stopStream();
        mMainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs on mMainHandler's looper and keeps the URL set earlier by startStream.
                mStreamer.startStream();
            }
        }, 3000);
    }


    // 计算横竖屏
    protected int getDisplayRotation() {
        // Rotation is read from the MainActivity singleton's display, not from this view's
        // context.
        int rotation = MainActivity.getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // Any value outside the four Surface constants is treated as 0 degrees.
            default:
                return 0;
        }
    }

    // 移动窗口等操作对旋转角度产生影响时，也要重新计算横竖屏
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs the same rotation update as the sensor listener, for size changes that come with a
        // display rotation but no sensor event.
        super.onSizeChanged(w, h, oldw, oldh);
        int rotation = getDisplayRotation();
        if (rotation != mLastRotation) {
            Log.d(TAG, "Rotation changed " + mLastRotation + "->" + rotation);
            mIsLandscape = (rotation % 180 != 0);
            mStreamer.setRotateDegrees(rotation);
            mLastRotation = rotation;
            Log.d(TAG, "onSizeChanged:" + "childviews: " + getChildCount());

            // bringChildToFront also requests a layout, and onLayout then moves the children ahead
            // of the surface back in front of it, so the surface ends up at index 0 again.
            bringChildToFront(getChildAt(0));

        }
    }

    protected void initBeautyUI() {
        //滤镜出错回调接口
        mStreamer.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
            @Override
            public void onError(ImgTexFilterBase filter, int what) {
                Log.d(TAG, "当前机型不支持该滤镜");
                mStreamer.getImgTexFilterMgt().replaceFilter(filter, null);

            }
        });
    }

    /**
     * Types 1 to 15 build an effect filter of that type; any other value returns null, which
     * callers then pass on as the new filter.
     */
    protected ImgFilterBase chooseEffectFilter(int type) {
        ImgFilterBase filterNew = null;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                filterNew = new ImgBeautySpecialEffectsFilter(mStreamer.getGLRender(), mContext, type);
                break;
            default:
                break;
        }
        return filterNew;
    }

    /*****************************************************接口方法***************************************************************/
    public void startPreview() {
        Log.d(TAG, "startPreview: method success");
        if (mStreamer != null) {
            // Starts the preview with no permission check.
            mStreamer.startCameraPreview();
        }
    }

    public void stopPreview() {
        if (mStreamer != null) {
            mStreamer.stopCameraPreview();
        }
        Log.d(TAG, "stopPreview: method success");
    }

    public void startStream(String url) {
        Log.d(TAG, "startStream: method success");
        if (mStreamer != null) {
            // Both fields stay set until unregisterReceiver clears them at detach, so the
            // receivers are registered once, on the first startStream.
            if (appResumeRecevier == null && appPauseRecevier == null) {
                registAppBroadcastRecevier();
            }
            mStreamer.setUrl(url);
            mStreamer.startStream();
        }
        mGLSurfaceView.setKeepScreenOn(true);
    }


    public void stopStream() {
        Log.d(TAG, "stopStream: method success");
        if (mStreamer != null) {
            mStreamer.stopStream();
        }
        mGLSurfaceView.setKeepScreenOn(false);
    }

    /**
     * Picks one of four branches from the two flags. specialConfig is read without a null check
     * whenever isSpecialEffect is true, so it must be non-null then.
     */
    public void setFilter(boolean isBeautify, ReadableMap beautifyConfig, boolean isSpecialEffect, ReadableMap specialConfig) {
        Log.d(TAG, "setFilter: method success");
        if (isBeautify && !isSpecialEffect) {
            // 仅仅设置美颜滤镜
            ImgFilterBase bfilter = null;
            // 1，设置新的美颜滤镜，如果没有，则添加一个新的
            if (mFilterArray[0] != null) {
                bfilter = mFilterArray[0];
            }
            if (bfilter == null) {
                // A newly created beauty filter starts at 0.5 for all three ratios before
                // beautifyConfig overrides any of them, and setFilter makes it the whole chain.
                bfilter = new ImgBeautyProFilter(mStreamer.getGLRender(), mContext);
                bfilter.setGrindRatio(0.5f);
                bfilter.setWhitenRatio(0.5f);
                bfilter.setRuddyRatio(0.5f);
                // add1，第一次使用美颜参数，增加一个ImgBeautyProFilter滤镜,滤镜链中只有美颜，没有特效
                mStreamer.getImgTexFilterMgt().setFilter(bfilter);
            }
            if (beautifyConfig != null) {
                if (beautifyConfig.hasKey("grindRatio")) {
                    double d = beautifyConfig.getDouble("grindRatio");
                    // Going through String.valueOf turns the double into the float its decimal
                    // text parses to, for example 0.3 becomes 0.3f.
                    float value = Float.parseFloat(String.valueOf(d));
                    bfilter.setGrindRatio(value);
                }
                if (beautifyConfig.hasKey("whitenRatio")) {
                    double d = beautifyConfig.getDouble("whitenRatio");
                    float value = Float.parseFloat(String.valueOf(d));
                    bfilter.setWhitenRatio(value);
                }
                if (beautifyConfig.hasKey("ruddyRatio")) {
                    double d = beautifyConfig.getDouble("ruddyRatio");
                    float value = Float.parseFloat(String.valueOf(d));
                    bfilter.setRuddyRatio(value);
                }
            }
            // 2，去除旧的特效滤镜
            if (mFilterArray[1] != null) {
                // Removes the effect so the chain is left with only the beauty filter.
                mStreamer.getImgTexFilterMgt().replaceFilter(mFilterArray[1], null);
            }
            // 3，保存状态，更新类型，仅仅是美颜
            mFilterArray[0] = bfilter;
            mFilterArray[1] = null;
            lastFilterType = 1;
        } else if (!isBeautify && isSpecialEffect) {
            // 仅仅设置特效滤镜
            ImgFilterBase effectFilter = null;
            // 1，去除美颜滤镜
            if (mFilterArray[0] != null) {
                // Removes the beauty filter before the effect filter is swapped in or set.
                mStreamer.getImgTexFilterMgt().replaceFilter(mFilterArray[0], null);
            }
            // 2，取最新的特效滤镜，有则替换，没有则添加，保存特效滤镜
            if (mFilterArray[1] != null) {
                effectFilter = mFilterArray[1];
            }
            // The effect type defaults to 1 when specialConfig has no "type" key.
            int type = 1;
            if (specialConfig.hasKey("type")) {
                type = specialConfig.getInt("type");
            }
            if (effectFilter != null) {
                ImgFilterBase filterNew = chooseEffectFilter(type);
                // 非第一次使用，更换新的滤镜
                mStreamer.getImgTexFilterMgt().replaceFilter(effectFilter, filterNew);
                effectFilter = filterNew;
            } else {
                effectFilter = chooseEffectFilter(type);
                // 第一次添加特效
                mStreamer.getImgTexFilterMgt().setFilter(effectFilter);
            }
            // add4，保存类型，滤镜，更新类型，仅仅的特效
            lastFilterType = 2;
            mFilterArray[0] = null;
            mFilterArray[1] = effectFilter;
        } else if (isBeautify && isSpecialEffect) {
            // 美颜滤镜和特效滤镜组合使用
            // 获取之前保存的美颜和特效滤镜
            ImgFilterBase bfilter = null;
            ImgFilterBase efilter = null;
            if (mFilterArray[0] != null) {
                bfilter = mFilterArray[0];
            }
            if (mFilterArray[1] != null) {
                efilter = mFilterArray[1];
            }
            // 美颜和特效滤镜都存在，更新美颜参数并替换特效滤镜
            if (bfilter != null && efilter != null) {
                // 设置美颜参数
                setBeautifyConfig(beautifyConfig, bfilter);
                // An existing effect is replaced only when "type" is given; otherwise the current
                // effect stays.
                if (specialConfig.hasKey("type")) {
                    int type = specialConfig.getInt("type");
                    ImgFilterBase filterNew = chooseEffectFilter(type);
                    mStreamer.getImgTexFilterMgt().replaceFilter(efilter, filterNew);
                    efilter = filterNew;
                }
            }
            // 之前只有特效滤镜，新建美颜滤镜并替换特效滤镜
            else if (bfilter == null && efilter != null) {
                // 新建美颜滤镜
                bfilter = new ImgBeautyProFilter(mStreamer.getGLRender(), mContext);
                // 添加美颜参数
                setBeautifyConfig(beautifyConfig, bfilter);
                int type = 1;
                if (specialConfig.hasKey("type")) {
                    type = specialConfig.getInt("type");
                }
                ImgFilterBase filterNew = chooseEffectFilter(type);
                // The beauty filter is added next to the old effect before that effect is
                // replaced, so the new effect keeps the old one's place.
                mStreamer.getImgTexFilterMgt().addFilterBefore(efilter, bfilter);
                mStreamer.getImgTexFilterMgt().replaceFilter(efilter, filterNew);
                efilter = filterNew;
            }
            // 如果仅仅是美颜滤镜存在，特效为空，则添加特效滤镜
            else if (bfilter != null && efilter == null) {
                int type = 1;
                if (specialConfig.hasKey("type")) {
                    type = specialConfig.getInt("type");
                }
                // 更新最新的美颜参数
                setBeautifyConfig(beautifyConfig, bfilter);
                efilter = chooseEffectFilter(type);
                // The new effect is placed relative to the existing beauty filter, which stays in
                // the chain.
                mStreamer.getImgTexFilterMgt().addFilterBefore(bfilter, efilter);

            }
            // 两者之前都没有，那就新建滤镜---使用新的滤镜组
            else {

                // 滤镜的顺序是: 美颜->特效
                bfilter = new ImgBeautyProFilter(mStreamer.getGLRender(), mContext);
                // 设置美颜参数
                setBeautifyConfig(beautifyConfig, bfilter);
                int type = 1;
                if (specialConfig.hasKey("type")) {
                    type = specialConfig.getInt("type");
                }
                // 设置美颜参数
                setBeautifyConfig(beautifyConfig, bfilter);

                efilter = chooseEffectFilter(type);
                // 使用滤镜组的形式，统一添加滤镜，第一个是美颜滤镜，第二个是特效滤镜
                List<ImgFilterBase> filters = new ArrayList<>();
                filters.add(bfilter);
                filters.add(efilter);
                // Passing a list replaces the whole chain in one call.
                mStreamer.getImgTexFilterMgt().setFilter(filters);
            }
            // 保存滤镜
            mFilterArray[0] = bfilter;
            mFilterArray[1] = efilter;
        } else {
            // 既没有设置美颜，也没有设置特效，所有滤镜去除
            ImgFilterBase filterNew = null;
            // The typed variable selects the single-filter overload of setFilter, not the List one
            // used above, and passing null clears the chain.
            mStreamer.getImgTexFilterMgt().setFilter(filterNew);
            // 重置滤镜数组
            mFilterArray[0] = null;
            mFilterArray[1] = null;
            lastFilterType = -1;
        }
    }

    /**
     * A null config leaves the filter unchanged; a missing key leaves that ratio at its current
     * value.
     */
    private void setBeautifyConfig(ReadableMap beautifyConfig, ImgFilterBase bfilter) {
        if (beautifyConfig != null) {
            if (beautifyConfig.hasKey("grindRatio")) {
                double d = beautifyConfig.getDouble("grindRatio");
                float value = Float.parseFloat(String.valueOf(d));
                bfilter.setGrindRatio(value);
            }
            if (beautifyConfig.hasKey("whitenRatio")) {
                double d = beautifyConfig.getDouble("whitenRatio");
                float value = Float.parseFloat(String.valueOf(d));
                bfilter.setWhitenRatio(value);
            }
            if (beautifyConfig.hasKey("ruddyRatio")) {
                double d = beautifyConfig.getDouble("ruddyRatio");
                float value = Float.parseFloat(String.valueOf(d));
                bfilter.setRuddyRatio(value);
            }
        }
    }

    public interface StreamStateListener {
        /**
         * Called with STREAM_CONNECTED from onStreamerInfo and with STREAM_CONNECTING from
         * reStreaming.
         */
        void onStreamStateChange(int stateCode, String msg);
    }
}
