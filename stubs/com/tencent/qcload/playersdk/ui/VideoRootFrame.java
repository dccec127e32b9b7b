/*
 * Stand-in for the Tencent cloud player SDK's player view (com.tencent.qcload.playersdk), which
 * no registry serves. It decodes nothing: it holds the "video_frame" container of the real
 * view, opens the video's address to see that it can be read, and reports the player's states
 * (STATE_PREPARING, STATE_PAUSED, STATE_PLAYING) and the play position as a player would.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcload.playersdk.util.BuildUtil;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class VideoRootFrame extends FrameLayout {

    public static final int STATE_PREPARING = 2;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYING = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private int state;
    private int generation;
    private long positionMs;
    private long playingSince;

    public VideoRootFrame(Context context) {
        this(context, null);
    }

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        BuildUtil.init(context);
        FrameLayout videoFrame = new FrameLayout(context);
        videoFrame.setId(BuildUtil.getResourceIdByName("id", "video_frame"));
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Starts the first video of the list from the start, once its address can be read. */
    public void play(List<VideoInfo> videos) {
        final int gen = ++generation;
        positionMs = 0;
        setState(STATE_PREPARING);
        final String url = videos == null || videos.isEmpty() ? null : videos.get(0).url;
        new Thread(() -> {
            Exception error = null;
            try (InputStream in = new URL(url).openStream()) {
                in.read();
            } catch (Exception e) {
                error = e;
            }
            final Exception failure = error;
            main.post(() -> {
                if (gen != generation) {
                    return;
                }
                if (failure != null) {
                    state = 0;
                    if (listener != null) {
                        listener.onError(failure);
                    }
                } else {
                    playingSince = SystemClock.elapsedRealtime();
                    setState(STATE_PLAYING);
                }
            });
        }).start();
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            positionMs = currentMs();
            setState(STATE_PAUSED);
        }
    }

    /** Moves to the given second. */
    public void seekTo(int seconds) {
        positionMs = seconds * 1000L;
        playingSince = SystemClock.elapsedRealtime();
    }

    /** The play position in seconds. */
    public int getCurrentTime() {
        return (int) (currentMs() / 1000);
    }

    public void release() {
        generation++;
        state = 0;
        listener = null;
    }

    private long currentMs() {
        return state == STATE_PLAYING ? positionMs + SystemClock.elapsedRealtime() - playingSince : positionMs;
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }
}
