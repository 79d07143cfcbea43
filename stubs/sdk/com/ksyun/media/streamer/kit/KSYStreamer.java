// Stand-in for the KSYun streamer SDK's KSYStreamer, which captures the camera, filters, encodes
// and pushes a live stream. Here there is no camera, encoder or server: it keeps every setting it
// is given, switches the preview and the stream, and reports to the listeners on the main thread.
// It sends nothing over the network: an rtmp:// URL counts as opened, any other as a failed
// connection.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;

public class KSYStreamer {
    static final int INFO_OPEN_STREAM_SUCCESS = 0;
    static final int INFO_CAMERA_INIT_DONE = 1000;
    static final int ERROR_CONNECT_FAILED = -1006;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final GLRender glRender = new GLRender();
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    private int previewResolution;
    private int targetResolution;
    private int encodeMethod;
    private int videoEncodeProfile;
    private float previewFps;
    private float targetFps;
    private int[] videoKBitrate;
    private int audioKBitrate;
    private int rotateDegrees;
    private int cameraFacing;
    private GLSurfaceView displayPreview;
    private boolean repeatLastFrame;
    private boolean dummyAudioCapture;
    private String url;
    private boolean previewing;
    private boolean streaming;
    private boolean paused;
    private boolean released;

    /**
     * The context is ignored in this stub, whereas the SDK needs it to open the camera and audio
     * capture.
     */
    public KSYStreamer(Context context) {
    }

    public void setPreviewResolution(int resolution) {
        previewResolution = resolution;
    }

    public void setTargetResolution(int resolution) {
        targetResolution = resolution;
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public int getVideoEncodeMethod() {
        return encodeMethod;
    }

    public void setVideoEncodeProfile(int profile) {
        videoEncodeProfile = profile;
    }

    public void setPreviewFps(float fps) {
        previewFps = fps;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public float getTargetFps() {
        return targetFps;
    }

    public void setVideoKBitrate(int initial, int max, int min) {
        videoKBitrate = new int[] {initial, max, min};
    }

    public int[] getVideoKBitrate() {
        return videoKBitrate;
    }

    public void setAudioKBitrate(int kbps) {
        audioKBitrate = kbps;
    }

    public void setRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    public int getRotateDegrees() {
        return rotateDegrees;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    /**
     * The view is only kept in this stub and nothing is ever drawn into it, whereas the SDK
     * renders the camera preview into this view.
     */
    public void setDisplayPreview(GLSurfaceView view) {
        displayPreview = view;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        repeatLastFrame = enable;
    }

    public void setUseDummyAudioCapture(boolean dummy) {
        dummyAudioCapture = dummy;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void startCameraPreview() {
        previewing = true;
        handler.post(() -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(INFO_CAMERA_INIT_DONE, 0, 0);
            }
        });
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void startStream() {
        final boolean opened = url != null && url.startsWith("rtmp://");
        streaming = opened;
        handler.post(() -> {
            if (opened && onInfoListener != null) {
                onInfoListener.onInfo(INFO_OPEN_STREAM_SUCCESS, 0, 0);
            } else if (!opened && onErrorListener != null) {
                onErrorListener.onError(ERROR_CONNECT_FAILED, 0, 0);
            }
        });
    }

    public void stopStream() {
        streaming = false;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        released = true;
        previewing = false;
        streaming = false;
    }
}
