/*
 * Drives the video player activity under Robolectric with small MP4 files that mp4 builds byte by
 * byte in a temporary folder. It checks playback times, pause, the end of a file, the previous and
 * next buttons, how the bars show and hide, the live view and the GPS map marker. Each test writes
 * its files, then starts CloudLivePayerAct through play or start, which keeps the activity in act
 * for the view helpers. Time moves only when advance idles the main looper, so each playback check
 * follows an advance call. Three tests call Gvp3gpParserRMGoogle.parse directly on such files.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.LocalVLCPlayer;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.aviparser.Gvp3gpParserRMGoogle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import dvr.DvrStandIn;

/** The video player on MP4 files made here: ftyp, moov/mvhd with the length, one gps0 chunk. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {
    /** NMEA ddmm.mm: 2230 is 22°30' = 22.5, each step of 6 minutes is 0.1°. */
    private static final double[][] TRACK = {{2230, 11400}, {2236, 11406}, {2242, 11412}, {2248, 11418}};

    /**
     * A fresh folder for each test, removed afterwards; mp4 writes every file into it, so file
     * names can repeat from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by start; text, visibility, bar, tap, map and marker all read it, so they work only
     * after a test has started the activity.
     */
    private CloudLivePayerAct act;

    @BeforeClass
    public static void dvr() {
        // Runs once before any test; the live test calls it again to get the DvrStandIn whose
        // recorded requests it checks.
        TestSupport.dvr();
    }

    /**
     * Shorthand for a file with no extra trak box inside moov.
     */
    private String mp4(String name, int seconds, double[][] track, boolean dated) throws IOException {
        return mp4(name, seconds, track, dated, new byte[0]);
    }

    /** trak goes into moov after mvhd. */
    private String mp4(String name, int seconds, double[][] track, boolean dated, byte[] trak) throws IOException {
        // The capacity is the sum of the boxes: ftyp 20, moov 116 plus trak, and the gps0 chunk
        // with its 8-byte header and 32 bytes per record. With TRACK and no trak that is 20 + 116
        // + 8 + 4 * 32 = 272 bytes.
        ByteBuffer b = ByteBuffer.allocate(20 + 116 + trak.length + 8 + 32 * track.length);
        // ftyp box of 20 bytes: size, type, major brand isom, minor version 0 and one compatible
        // brand.
        b.putInt(20).put("ftypisom".getBytes()).putInt(0).put("isom".getBytes());
        // mvhd is 108 bytes: an 8-byte header, version/flags, creation and modification times,
        // timescale 1000, duration seconds * 1000, then 80 zero bytes. A 3-second file therefore
        // gets duration 3000 on a millisecond scale, which the player shows as 00:03.
        b.putInt(116 + trak.length).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0)
                .putInt(0).putInt(1000).putInt(seconds * 1000).put(new byte[80]).put(trak);
        // The chunk size counts its own 8 header bytes plus all records.
        b.putInt(8 + 32 * track.length).put("gps0".getBytes());
        for (int i = 0; i < track.length; i++) {
            // Each record starts with latitude and longitude as little-endian doubles in ddmm
            // form, then an int 35 and a zero short. The order is switched back to big-endian so
            // that these ints and any later box headers stay big-endian.
            b.order(ByteOrder.LITTLE_ENDIAN).putDouble(track[i][0]).putDouble(track[i][1]).order(ByteOrder.BIG_ENDIAN)
                    .putInt(35).putShort((short) 0);
            // Seven bytes follow: either a fixed non-zero pattern whose sixth byte is the record
            // index, or all zero for an undated file. Three padding bytes then complete the 32.
            b.put(dated ? new byte[]{26, 5, 17, 10, 0, (byte) i, 0} : new byte[7]).put(new byte[3]);
        }
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // Returns the absolute path, which play passes as the intent URL and which the parser
        // tests open.
        return file.getAbsolutePath();
    }

    /**
     * setup runs create, start and resume with this intent; the activity is kept in act.
     */
    private CloudLivePayerAct start(Intent intent) {
        act = Robolectric.buildActivity(CloudLivePayerAct.class, intent).setup().get();
        return act;
    }

    /**
     * path is what plays first; all is the playlist that the previous and next buttons walk
     * through.
     */
    private CloudLivePayerAct play(String path, String... all) {
        return start(new Intent().putExtra("intent_extra_url", path)
                .putStringArrayListExtra("intent-extra_playurl_all", new ArrayList<>(Arrays.asList(all))));
    }

    /**
     * Runs every main-looper task that falls due within ms while moving the clock forward. This is
     * what lets playback progress, timers fire and bars hide in these tests.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return act.findViewById(id).getVisibility();
    }

    private View bar() {
        return act.mBaseVideoPlayerBar;
    }

    /**
     * Sends a down event and an up event 50 ms apart at the centre of the video frame, in window
     * coordinates, through the activity's own touch dispatch. The same handler as a user tap
     * therefore toggles the bars.
     */
    private void tap() {
        View frame = act.findViewById(R.id.player_surface_frame2);
        int[] xy = new int[2];
        frame.getLocationInWindow(xy);
        float x = xy[0] + frame.getWidth() / 2f;
        float y = xy[1] + frame.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        act.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * getMapAsync hands the map to a callback; the one-element array lets the lambda store it.
     * TestSupport.idle() gives the callback a chance to run, and the result stays null if it has
     * not.
     */
    private GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.mv_google))
                .getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0];
    }

    @Test
    public void playsLocalFileWithTimesPauseEndAndNeighbours() throws IOException {
        // a lasts 3 s and b lasts 2 s; the playlist a, a, b starts on a.
        String a = mp4("a.mp4", 3, TRACK, true);
        String b = mp4("b.mp4", 2, TRACK, true);
        play(a, a, b);
        assertEquals("a.mp4", text(R.id.video_bar_title));
        // Gives the file time to open before its length is read.
        advance(300);
        assertEquals("00:03", text(R.id.tv_time_total));
        SeekBar seek = act.findViewById(R.id.sb_time);
        // The seek bar's maximum is the mvhd length in milliseconds.
        assertEquals(3000, seek.getMax());
        assertEquals(View.GONE, visibility(R.id.PB_loading));

        // Playback has run 1.3 s in total, which shows as 00:01.
        advance(1000);
        assertEquals("00:01", text(R.id.tv_time_current));
        assertTrue(seek.getProgress() >= 1000);

        // Paused, the time does not move during the next 1.5 s.
        act.findViewById(R.id.iv_plaOrPause2).performClick();
        advance(1500);
        assertEquals("00:01", text(R.id.tv_time_current));
        // After resuming, one more second takes playback to about 2.3 s, which shows as 00:02.
        act.findViewById(R.id.iv_plaOrPause2).performClick();
        advance(1000);
        assertEquals("00:02", text(R.id.tv_time_current));

        // Another 1.5 s passes the 3 s end. Time and progress return to zero and the bar stays
        // disabled until play is pressed, which starts the file again from the beginning.
        advance(1500);
        assertEquals("00:00", text(R.id.tv_time_current));
        assertEquals(0, seek.getProgress());
        assertFalse(seek.isEnabled());
        act.findViewById(R.id.iv_plaOrPause2).performClick();
        advance(1500);
        assertTrue(seek.isEnabled());
        assertEquals("00:01", text(R.id.tv_time_current));

        // Previous stays on a when a is the first entry, and next stays on b when b is the last,
        // so neither button wraps around.
        act.findViewById(R.id.iv_pre).performClick();
        assertEquals("a.mp4", text(R.id.video_bar_title));
        act.findViewById(R.id.iv_next).performClick();
        assertEquals("b.mp4", text(R.id.video_bar_title));
        advance(300);
        assertEquals("00:02", text(R.id.tv_time_total));
        act.findViewById(R.id.iv_next).performClick();
        assertEquals("b.mp4", text(R.id.video_bar_title));
        act.findViewById(R.id.iv_pre).performClick();
        assertEquals("a.mp4", text(R.id.video_bar_title));
    }

    @Test
    public void drawsGpsTrackAndMovesMarkerWithPlayback() throws Exception {
        // Four records, one per point after ddmm conversion: 22.5/114.0, 22.6/114.1, 22.7/114.2
        // and 22.8/114.3.
        play(mp4("track.mp4", 4, TRACK, true));
        GoogleMap map = map();
        // Polls until the map has a camera; the camera and the marker are then expected on the
        // first point.
        TestSupport.waitFor(() -> map.getCameraPosition() != null);
        assertEquals(22.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(114.0, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(22.5, marker().latitude, 1e-9);

        // Draws the map view into a bitmap so that a corner pixel can be compared with a pixel
        // near the top right, where the track must have drawn something.
        View view = act.getSupportFragmentManager().findFragmentById(R.id.mv_google).getView();
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // the stand-in fits the track to the view: the last point is at the top right, 24 px in
        assertNotEquals(shot.getPixel(2, 2), shot.getPixel(view.getWidth() - 24, 24));

        // After about 2.3 s of playback the marker is expected on the third record, index 2.
        advance(2300);
        assertEquals(22.7, marker().latitude, 1e-9);
        assertEquals(114.2, marker().longitude, 1e-9);
    }

    /**
     * Reads the private marker field declared in LocalVLCPlayer; field.get accepts act only
     * because act is an instance of that class.
     */
    private LatLng marker() throws ReflectiveOperationException {
        Field field = LocalVLCPlayer.class.getDeclaredField("mMarket");
        field.setAccessible(true);
        return ((Marker) field.get(act)).getPosition();
    }

    @Test
    public void parserKeepsOnlyRecordsWithLatitudeInRange() throws IOException {
        // 9500 in ddmm is 95°, past the 90° limit, so that record is dropped. The second kept
        // point is 2236/11406, that is 22.6 and 114.1.
        double[][] track = {{2230, 11400}, {9500, 11400}, {2236, 11406}};
        // Undated records are accepted here because the file has no video track.
        List<LatLng> points = Gvp3gpParserRMGoogle.parse(mp4("undated.mp4", 3, track, false));
        assertEquals(2, points.size());
        assertEquals(22.6, points.get(1).latitude, 1e-9);
        assertEquals(114.1, points.get(1).longitude, 1e-9);
    }

    /**
     * Builds one box: a 4-byte big-endian size that counts its own 8-byte header, the 4-letter
     * type, then the parts in order. Boxes nest by passing one box as a part of another.
     */
    private static byte[] box(String type, byte[]... parts) {
        ByteBuffer b = ByteBuffer.allocate(8 + Arrays.stream(parts).mapToInt(p -> p.length).sum());
        b.putInt(b.capacity()).put(type.getBytes());
        Arrays.stream(parts).forEach(b::put);
        return b.array();
    }

    /** An undated file with a video track (mdhd length, avc1 size) gives null, a dated one its points; opens read-only. */
    @Test
    public void parserReturnsNullForVideoWithoutTime() throws Exception {
        // The 20-byte mdhd payload holds version/flags, creation and modification times, then
        // timescale 1000 at offset 12 and duration 3000 at offset 16, which makes a 3-second
        // track.
        byte[] mdhd = box("mdhd", ByteBuffer.allocate(20).putInt(12, 1000).putInt(16, 3000).array());
        // The avc1 payload puts width 1920 at offset 24 and height 1080 at offset 26, after the
        // sample entry's reserved and predefined fields.
        byte[] avc1 = box("avc1", ByteBuffer.allocate(28).putShort(24, (short) 1920).putShort(26, (short) 1080).array());
        // Nesting is trak, mdia, minf, stbl, stsd. stsd holds version/flags and an entry count of
        // 1 before avc1.
        byte[] video = box("trak", box("mdia", mdhd, box("minf", box("stbl",
                box("stsd", ByteBuffer.allocate(8).putInt(4, 1).array(), avc1)))));
        // zero padding where minf is looked for; a daemon thread, as a hang there would not end
        String padded = mp4("padded.mp4", 3, TRACK, true, box("trak", box("mdia", mdhd, new byte[8])));
        FutureTask<List<LatLng>> parse = new FutureTask<>(() -> Gvp3gpParserRMGoogle.parse(padded));
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();
        // get waits at most 20 s and throws TimeoutException if parse has not returned. All four
        // records are expected despite the zero-sized box.
        assertEquals(4, parse.get(20, TimeUnit.SECONDS).size());
        // With a video track, dated records give all four points and undated ones give null.
        assertEquals(4, Gvp3gpParserRMGoogle.parse(mp4("dated.mp4", 3, TRACK, true, video)).size());
        assertEquals(null, Gvp3gpParserRMGoogle.parse(mp4("undated.mp4", 3, TRACK, false, video)));

        // Parsing a path that does not exist may throw IOException, which is ignored here; the
        // check is that parse did not create the file.
        File gone = new File(tmp.getRoot(), "gone.mp4");
        try {
            Gvp3gpParserRMGoogle.parse(gone.getPath());
        } catch (IOException e) {
            // nothing to open
        }
        assertFalse(gone.exists());
    }

    @Test
    public void liveFullScreenHasLiveControlsAndTakesSnapshot() {
        DvrStandIn dvr = TestSupport.dvr();
        // The islive extra selects live mode; the URL is an RTSP path on Application.DVR_IP.
        start(new Intent().putExtra("intent-extra_playurl", "rtsp://" + Application.DVR_IP + "/liveRTSP/av4")
                .putExtra("intent-extra_playfilename", "Camera").putExtra("intent-extra_islive", true));
        assertEquals("Camera", text(R.id.video_bar_title));
        // Live mode shows the live row and hides the playback controls and the time seek bar.
        assertEquals(View.VISIBLE, visibility(R.id.rl_live));
        assertEquals(View.GONE, visibility(R.id.rl_control));
        assertEquals(View.GONE, visibility(R.id.rl_seekbar_time));
        advance(1000);
        assertEquals(View.GONE, visibility(R.id.PB_loading));

        // The bar starts visible, so the first tap hides it and the second shows it again. The
        // playback control row stays hidden in live mode.
        tap();
        assertEquals(View.GONE, bar().getVisibility());
        tap();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals(View.GONE, visibility(R.id.rl_control));

        // The snapshot button must send a capture request; waitFor polls the requests that the
        // DvrStandIn has recorded.
        act.findViewById(R.id.iv_takePhoto).performClick();
        TestSupport.waitFor(() -> dvr.requests().stream().anyMatch(r -> r.contains("property=Video&value=capture")));
    }

    @Test
    public void tapTogglesBarsVolumeRowShowsAndBarsHideThemselves() throws IOException {
        // A 30-second file, so playback does not end while the bars are being checked.
        play(mp4("bars.mp4", 30, TRACK, true));
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.rl_control));
        // Both bars are expected to hide on their own within 4.1 s of starting.
        advance(4100);
        assertEquals(View.GONE, bar().getVisibility());
        assertEquals(View.GONE, visibility(R.id.rl_control));

        tap();
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.rl_control));
        tap();
        assertEquals(View.GONE, bar().getVisibility());
        assertEquals(View.GONE, visibility(R.id.rl_control));

        // Opening the volume row also shows the bar; the next tap closes the volume row.
        act.findViewById(R.id.iv_volumn).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.rl_seekbar_volumn));
        assertEquals(View.VISIBLE, bar().getVisibility());
        tap();
        assertEquals(View.GONE, visibility(R.id.rl_seekbar_volumn));
    }
}
