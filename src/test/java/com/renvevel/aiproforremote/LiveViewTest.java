package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.widget.VideoViewer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import dvr.DvrStandIn;

/** The live view page as MainAct shows it, against the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Requests are matched by substring, so any logged request that contains this text counts as a
     * read of the active camera.
     */
    private static final String GET_CAMID = "action=get&property=Camera.Preview.Source.1.Camid";
    private static final String GET_MENU = "action=get&property=Camera.Menu.*";
    private static final File PHOTOS = new File(TestSupport.dvrFolder(), "Photo");
    /**
     * Started once for the class and shared by every test, so a value set in one test stays unless
     * resetDvr restores it.
     */
    private static DvrStandIn dvr;
    /**
     * Kept so tests can drive the lifecycle (pause, resume, stop, destroy) after open.
     */
    private ActivityController<MainAct> main;
    private MainAct act;
    private View page;

    @BeforeClass
    public static void startDvr() {
        dvr = TestSupport.dvr();
    }

    @After
    public void resetDvr() {
        dvr.set("Camera.Menu.FWversion", "DC1_V1.0.0");
        dvr.set("Camera.Menu.status.rearCam", "OK");
        dvr.set("Camera.Preview.Source.1.Camid", "front");
        Application.FwVer = "";
    }

    /** Opens MainAct on or off the DVR's Wi-Fi and waits until the page has asked the DVR for its menu. */
    private void open(boolean onDvrWifi) {
        TestSupport.setWifi(onDvrWifi);
        // The baseline is taken before the activity is built, so the wait below counts only menu
        // requests from this opening; a second open in the same test still waits correctly.
        long asked = count(GET_MENU);
        main = Robolectric.buildActivity(MainAct.class).setup();
        act = main.get();
        // The first fragment in the manager is taken as the live page, and its root view is what
        // text and playing read from.
        page = act.getSupportFragmentManager().getFragments().get(0).requireView();
        TestSupport.waitFor(() -> count(GET_MENU) > asked);
    }

    /** Runs the main looper's clock forward in steps until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll moves the clock 100 ms, so delayed main-thread work such as the camera
            // reads at 200 and 800 ms gets its turn before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String playing() {
        MediaPlayer player = ReflectionHelpers.getField(page.findViewById(R.id.player_surface), "mMediaPlayer");
        return player == null ? null : player.getMedia().getUri().toString();
    }

    private static long count(String request) {
        return dvr.requests().stream().filter(r -> r.contains(request)).count();
    }

    private String string(int id) {
        return act.getString(id);
    }

    @Test
    public void onDvrWifiThePagePlaysTheStreamUntilHidden() {
        open(true);
        runUntil(() -> playing() != null);
        assertEquals("", text(R.id.tv_connectTip));
        assertEquals("rtsp://127.0.0.1:" + dvr.port() + "/liveRTSP/av4", playing());
        VideoViewer viewer = page.findViewById(R.id.player_surface);
        assertTrue(viewer.isPlaying());

        // The album tab hides the live page, and playback must stop.
        act.findViewById(R.id.act_main_album).performClick();
        TestSupport.idle();
        assertFalse(viewer.isPlaying());
        // Two seconds of idle time give any delayed restart the chance to run; the player must
        // still be gone.
        main.pause().resume(); // back from a DVR file list: the hidden page stays stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(playing());

        // Baseline so the wait below proves that going back to live reads the active camera again.
        long reads = count(GET_CAMID);
        act.findViewById(R.id.act_main_live).performClick();
        runUntil(() -> viewer.isPlaying() && count(GET_CAMID) > reads);
        main.pause().stop().destroy();
        // Once the activity is destroyed, no receiver for the hotspotconnect action may be left
        // registered with the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getIntentFilter().hasAction("hotspotconnect")));
    }

    @Test
    public void offDvrWifiThePageShowsTheTipAndSendsNoSnapshot() {
        open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(string(R.string.tip_camera_connect), text(R.id.tv_connectTip));
        assertTrue(text(R.id.tv_connectTip).contains("connect the phone to the camera Wi-Fi"));
        assertNull(playing());

        // Equal counts before and after the tap show that no capture request reached the DVR, and
        // the button stays enabled.
        long captures = count("value=capture");
        page.findViewById(R.id.ib_takePhoto).performClick();
        assertEquals(string(R.string.tip_dvr_not_connect), ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.ib_takePhoto).isEnabled());
        assertEquals(captures, count("value=capture"));
    }

    @Test
    public void snapshotTakesAPhotoOnTheDvr() {
        open(true);
        // The one new name in the folder after the tap is the photo this snapshot made.
        List<String> before = Arrays.asList(PHOTOS.list());
        View button = page.findViewById(R.id.ib_takePhoto);
        button.performClick();
        // The button is disabled while the capture is in flight and comes back once the success
        // toast has shown.
        assertFalse(button.isEnabled());
        runUntil(() -> string(R.string.tip_remote_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        File[] taken = PHOTOS.listFiles(f -> !before.contains(f.getName()));
        assertEquals(1, taken.length);
        taken[0].delete();
        runUntil(button::isEnabled);
    }

    @Test
    public void cameraLabelFollowsTheDvrsCameras() {
        // The DVR reports the rear camera as active before the page opens, so the label shows the
        // rear-camera text.
        dvr.set("Camera.Preview.Source.1.Camid", "rear");
        open(true);
        runUntil(() -> text(R.id.bt_change_camera).equals(string(R.string.remote_camera_r)));

        // With no rear camera reported, reopening clears the label.
        dvr.set("Camera.Menu.status.rearCam", "NONE");
        open(true);
        runUntil(() -> text(R.id.bt_change_camera).isEmpty());
        // the DVR showed a rear camera it does not have: the page turns it back to front
        runUntil(() -> "front".equals(dvr.get("Camera.Preview.Source.1.Camid")));
    }

    @Test
    public void dcFirmwareSwitchesTheCameraOnTheDvr() {
        open(true);
        // Waiting for both reads before the tap keeps them from overlapping with the switch's own
        // requests.
        long reads = count(GET_CAMID);
        // the page reads the active camera twice after it opens (200 and 800 ms)
        runUntil(() -> count(GET_CAMID) >= reads + 2);
        Button change = page.findViewById(R.id.bt_change_camera);
        change.performClick();
        runUntil(() -> "rear".equals(dvr.get("Camera.Preview.Source.1.Camid")) && change.isEnabled());
        // The firmware string from the menu reply is stored on Application, and it chooses how the
        // switch is done.
        assertEquals("DC1_V1.0.0", Application.FwVer);
        assertEquals(string(R.string.remote_camera_r), change.getText().toString());
        // With DC1 firmware the camera is switched on the DVR, so the stream path stays av4.
        runUntil(() -> playing() != null && playing().endsWith("av4"));

        dvr.set("Camera.Menu.status.rearCam", "NOSIGNAL"); // no switch is sent, the button comes back
        change.performClick();
        assertFalse(change.isEnabled());
        runUntil(change::isEnabled);
        // No switch is sent while the rear camera has no signal, so the DVR keeps rear.
        assertEquals("rear", dvr.get("Camera.Preview.Source.1.Camid"));
    }

    @Test
    public void otherFirmwareSwitchesTheStreamPath() {
        // With this firmware the switch changes the stream path between av4 and av5 instead of
        // setting the camera, as the unchanged set count at the end shows.
        dvr.set("Camera.Menu.FWversion", "V1.0.0");
        open(true);
        runUntil(() -> playing() != null);
        long changes = count("action=set&property=Camera.Preview.Source.1.Camid");
        Button change = page.findViewById(R.id.bt_change_camera);
        change.performClick();
        runUntil(() -> playing() != null && playing().endsWith("/liveRTSP/av5"));
        change.performClick();
        main.pause(); // within the switch's 500 ms: no player starts behind the paused page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(playing());
        main.resume();
        runUntil(() -> playing() != null && playing().endsWith("/liveRTSP/av4"));
        assertEquals(changes, count("action=set&property=Camera.Preview.Source.1.Camid"));
    }

    @Test
    public void fullScreenOpensTheLivePlayer() {
        open(true);
        // Full screen starts CloudLivePayerAct for a result, passing the page's static media URL
        // and the live flag.
        page.findViewById(R.id.dfb_full_screen).performClick();
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(CloudLivePayerAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(StreamPlayerFragment.mMediaUrl, intent.getStringExtra("intent-extra_playurl"));
        assertTrue(intent.getBooleanExtra("intent-extra_islive", false));
    }

    @Test
    public void recordingLightFollowsTheDvrsRecordStatus() {
        open(true);
        View flicker = page.findViewById(R.id.flicker);
        dvr.set("Camera.Preview.RecordStatus", "Recording");
        new GetRecordStatus().execute();
        runUntil(() -> flicker.getVisibility() == View.VISIBLE);
        assertNotNull(flicker.getAnimation());

        dvr.set("Camera.Preview.RecordStatus", "Standby");
        new GetRecordStatus().execute();
        runUntil(() -> flicker.getVisibility() == View.GONE);
        dvr.set("Camera.Preview.RecordStatus", "Recording");

        new GetRecordStatus().execute();
        runUntil(() -> flicker.getVisibility() == View.VISIBLE);
        // A connectivity change while still on the DVR's Wi-Fi leaves the light on; only leaving
        // that Wi-Fi hides it.
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still on the DVR's Wi-Fi
        TestSupport.idle();
        assertEquals(View.VISIBLE, flicker.getVisibility());
        TestSupport.setWifi(false);
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle();
        assertEquals(View.GONE, flicker.getVisibility());
    }
}
