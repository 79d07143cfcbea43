// Stand-in for the KSYun player SDK's KSYTextureView, a view that is also the player. It decodes
// and draws nothing: it reads the duration (mvhd) and the video track's size (tkhd) from a local
// MP4 file's header, plays by the main thread's clock, and reports to the listeners on the main
// thread. A source that it cannot read as MP4 (a missing file, a network URL) is an invalid
// address.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class KSYTextureView extends View implements IMediaPlayer {
    static final int ERROR_INVALID_ADDRESS = -10019;
    static final int INFO_RELOADED = 50001;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnMessageListener onMessageListener;

    /**
     * These settings are only stored and change nothing, where the SDK applies them to playback.
     */
    private boolean screenOnWhilePlaying;
    private int prepareTimeout;
    private int readTimeout;
    private float bufferTimeMax;
    private int bufferSize;
    private boolean autoPlay = true;
    private int videoScalingMode;
    private KSYMediaPlayer.KSYDecodeMode decodeMode;
    private boolean inBackground;
    private float leftVolume = 1;
    private float rightVolume = 1;

    private String path;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private int width;
    private int height;
    /** The position when playback last started or stopped, in ms. */
    private long position;
    private long startedAt;
    private final Runnable completion = () -> {
        position = duration;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    };

    public KSYTextureView(Context context) {
        super(context);
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnMessageListener(OnMessageListener l) {
        onMessageListener = l;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    public void setBufferTimeMax(float seconds) {
        bufferTimeMax = seconds;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void shouldAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVideoScalingMode(int mode) {
        videoScalingMode = mode;
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
        decodeMode = mode;
    }

    /**
     * keepAudio is ignored.
     */
    public void runInBackground(boolean keepAudio) {
        inBackground = true;
    }

    public void runInForeground() {
        inBackground = false;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }

    /** A local path or file:// URL. */
    public void setDataSource(String url) {
        path = url.startsWith("file://") ? url.substring("file://".length()) : url;
    }

    public void prepareAsync() {
        prepare(false);
    }

    public void reload(String url, boolean flushBuffer, KSYMediaPlayer.KSYReloadMode mode) {
        setDataSource(url);
        prepare(true);
    }

    private void prepare(final boolean reload) {
        String source = path;
        reset();
        path = source;
        // Reads the header synchronously on the calling thread, unlike the SDK's prepareAsync,
        // which prepares in the background; only the reports are posted.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            readBoxes(file, 0, file.length());
            // A readable file with no mvhd, or with a zero timescale, also fails as an invalid
            // address.
            prepared = duration > 0;
        } catch (IOException e) {
            prepared = false;
        }
        handler.post(() -> {
            if (!prepared) {
                if (onErrorListener != null) {
                    onErrorListener.onError(this, ERROR_INVALID_ADDRESS, 0);
                }
            } else if (reload) {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, INFO_RELOADED, 0);
                }
            } else {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
                // a local file is all there at once
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(this, 100);
                }
                if (autoPlay) {
                    start();
                }
            }
        });
    }

    /**
     * Walks the MP4 boxes in [start, end), into moov and trak, keeping mvhd's duration and the
     * size of the first track that has one (the video track; audio tracks have none).
     */
    private void readBoxes(RandomAccessFile f, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            f.readFully(type);
            String box = new String(type, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = f.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                throw new IOException("bad box size");
            }
            if (box.equals("moov") || box.equals("trak")) {
                readBoxes(f, pos + header, pos + size);
            } else if (box.equals("mvhd")) {
                boolean v1 = f.readInt() >>> 24 == 1;
                f.skipBytes(v1 ? 16 : 8);
                long timescale = f.readInt() & 0xffffffffL;
                long units = v1 ? f.readLong() : f.readInt() & 0xffffffffL;
                duration = timescale == 0 ? 0 : units * 1000 / timescale;
            } else if (box.equals("tkhd") && width == 0) {
                boolean v1 = f.readInt() >>> 24 == 1;
                f.skipBytes((v1 ? 32 : 20) + 52);
                width = f.readInt() >>> 16;
                height = f.readInt() >>> 16;
            }
            pos += size;
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        // Completion is one delayed post of the time left; for example, after a pause at 2000 of a
        // 5000 ms file, it fires 3000 ms after start.
        handler.postDelayed(completion, duration - position);
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    /** Stops playback; the source has to be prepared again before it plays. */
    public void stop() {
        pause();
        // start() then does nothing until prepareAsync or reload runs again.
        prepared = false;
        position = 0;
    }

    public void seekTo(long ms) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(ms, duration));
        if (wasPlaying) {
            start();
        }
        handler.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        // For example, position 1000 started 1500 ms ago gives 2500, capped at the duration.
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    /** What is buffered ahead of the position: the rest of a local file. */
    public long getVideoCachedDuration() {
        return prepared ? duration - getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    /** Drops the source. */
    public void reset() {
        // This also drops pending prepared, error and seek reports.
        handler.removeCallbacksAndMessages(null);
        path = null;
        prepared = false;
        playing = false;
        position = 0;
        duration = 0;
        width = 0;
        height = 0;
    }

    public void release() {
        reset();
    }
}
