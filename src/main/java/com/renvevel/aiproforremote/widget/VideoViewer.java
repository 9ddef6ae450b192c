/*
 * Wraps a LibVLC player that draws into this SurfaceView and turns its events into Handler
 * messages. createPlayer tears down any previous player, builds a new LibVLC instance, media and
 * player, then starts playback. releasePlayer frees them again. onEvent forwards player events
 * through report. The duration is stored in a static field when video output appears, so every
 * instance shares it and callers read it through getTotalTime. The transport methods do nothing
 * while no player exists. Measuring shrinks one side of the view to keep the ratio set by setAr.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;

/**
 * Plays one URL or file through LibVLC and reports to the handler in msg.arg1: 1001 playing,
 * 1002 video laid out (getTotalTime() known), 1003 cannot open, 1004 playback error,
 * 1005 end reached, 1006 position (msg.obj, Integer ms).
 */
public class VideoViewer extends SurfaceView implements MediaPlayer.EventListener {
    private static final int MSG_PLAYING = 1001, MSG_NEW_LAYOUT = 1002, MSG_OPEN_ERROR = 1003,
            MSG_PLAY_ERROR = 1004, MSG_END_REACHED = 1005, MSG_TIME = 1006;

    /**
     * Because this is static, it holds the length from the last player in any instance that
     * reached video output. Each createPlayer resets it to 0.
     */
    private static long sTotalTime;
    private Handler mHandler;
    /**
     * A value of 0 or less means no ratio, so the size from super.onMeasure stands.
     */
    private double mAr;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;

    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static long getTotalTime() {
        return sTotalTime;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** Width / height ratio the view keeps inside the space it is given. */
    public void setAr(double ar) {
        mAr = ar;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (mAr > 0 && w > 0 && h > 0) {
            // Keeps the largest box with the ratio that fits inside the measured size. Example
            // with ratio 16/9 ≈ 1.78: for 1000x400, 400 × 1.78 = 711 < 1000, so the width becomes
            // 711. For 400x1000, 400 < 1000 × 1.78, so the height becomes 400 / 1.78 = 225.
            if (w > h * mAr) {
                w = (int) (h * mAr);
            } else {
                h = (int) (w / mAr);
            }
            setMeasuredDimension(w, h);
        }
    }

    public void createPlayer(String url, boolean isNetworkStream, int cachingMs) {
        // Freeing the old player first means the view holds only one LibVLC instance at a time.
        releasePlayer();
        sTotalTime = 0;
        try {
            mLibVLC = new LibVLC(getContext());
            // Network streams and "file:" URLs are parsed as given. Anything else is treated as a
            // local path and turned into a file URI.
            Uri uri = isNetworkStream || url.startsWith("file:") ? Uri.parse(url) : Uri.fromFile(new File(url));
            Media media = new Media(mLibVLC, uri);
            // The caching time is passed to the media in milliseconds through this option.
            media.addOption(":network-caching=" + cachingMs);
            mMediaPlayer = new MediaPlayer(mLibVLC);
            mMediaPlayer.setMedia(media);
            mMediaPlayer.setVideoView(this);
            mMediaPlayer.setEventListener(this);
            mMediaPlayer.play();
        } catch (RuntimeException e) {
            // A runtime failure while building the player undoes whatever was built and reports
            // 1003 instead of throwing.
            releasePlayer();
            report(MSG_OPEN_ERROR, null);
        }
    }

    public void releasePlayer() {
        if (mMediaPlayer != null) {
            // Detaching the listener first stops events from reaching this view during release.
            mMediaPlayer.setEventListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    public boolean isSeekable() {
        return mMediaPlayer != null && mMediaPlayer.isSeekable();
    }

    public void seekTo(long ms) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setTime(ms);
        }
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                report(MSG_PLAYING, null);
                break;
            case MediaPlayer.Event.Vout:
                // The length is clamped so a negative value never reaches getTotalTime.
                sTotalTime = Math.max(0, mMediaPlayer.getLength());
                // Asks for a new layout so onMeasure applies the current ratio now that video
                // output exists.
                requestLayout();
                report(MSG_NEW_LAYOUT, null);
                break;
            case MediaPlayer.Event.TimeChanged:
                // The long millisecond time is cast to int and sent boxed as an Integer in
                // msg.obj.
                report(MSG_TIME, (int) event.time);
                break;
            case MediaPlayer.Event.EndReached:
                report(MSG_END_REACHED, null);
                break;
            case MediaPlayer.Event.EncounteredError:
                report(MSG_PLAY_ERROR, null);
                break;
        }
    }

    private void report(int code, Object obj) {
        // With no handler set, events are dropped.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = code;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }
}
