// Stand-in for libVLC's media player (a native renderer, not rebuilt here). It decodes nothing:
// a network location plays as a live stream without length; a file plays for the length written
// in its MP4 header (mvhd box) and cannot play without one. Time advances on the main looper's
// clock while playing, and events arrive on the main looper.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayer {
    private static final int TICK_MS = 250;

    public static class Event {
        public static final int Playing = 1, Vout = 2, TimeChanged = 3, EndReached = 4, EncounteredError = 5;
        public final int type;
        public final long time;

        Event(int type, long time) {
            this.type = type;
            this.time = time;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Media media;
    private EventListener listener;
    private long length = -1;
    private long time;
    private long startedAt;
    private boolean playing;
    private boolean running;
    private boolean released;

    /**
     * Ticks every 250 ms from the clock alone; EndReached comes when elapsed time passes the
     * header length, not when decoding ends.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (length > 0 && getTime() >= length) {
                pause();
                time = length;
                send(Event.EndReached);
                return;
            }
            send(Event.TimeChanged);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
        // Length comes only from the file's MP4 header rather than from decoding, so any other
        // container or a network location stays at -1 and is not seekable.
        length = media.isNetwork() ? -1 : mp4Length(media.getUri().getPath());
        time = 0;
    }

    /** The renderer would draw here; the stand-in draws nothing. */
    public void setVideoView(SurfaceView view) {
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (released || media == null || playing) {
            return;
        }
        if (!media.isNetwork() && length <= 0) {
            handler.post(() -> send(Event.EncounteredError));
            return;
        }
        if (length > 0 && time >= length) {
            time = 0;
        }
        playing = true;
        // The network-caching option becomes a plain delay before Playing and Vout; no data is
        // fetched, so a stream that cannot be reached still reports Playing.
        handler.postDelayed(() -> {
            running = true;
            startedAt = SystemClock.uptimeMillis();
            send(Event.Playing);
            send(Event.Vout);
            handler.postDelayed(tick, TICK_MS);
        }, media.isNetwork() ? media.getNetworkCaching() : 0);
    }

    public void pause() {
        time = getTime();
        playing = running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void stop() {
        pause();
        time = 0;
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return length > 0;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        return running ? time + SystemClock.uptimeMillis() - startedAt : time;
    }

    public void setTime(long ms) {
        if (isSeekable()) {
            time = Math.max(0, Math.min(ms, length));
            startedAt = SystemClock.uptimeMillis();
        }
    }

    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type, getTime()));
        }
    }

    /** Length in ms from moov/mvhd (timescale and duration), or -1 when the file has none. */
    static long mp4Length(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, "US-ASCII");
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (name.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale > 0 ? duration * 1000 / timescale : -1;
                }
                if (size < header) {
                    return -1;
                }
                // descend into moov, skip every other box
                for (long left = name.equals("moov") ? 0 : size - header; left > 0; ) {
                    long n = in.skip(left);
                    if (n <= 0) {
                        return -1;
                    }
                    left -= n;
                }
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
