/*
 * Drives MainAct under Robolectric against one shared DvrStandIn and checks the shell's behaviour:
 * which page shows after each bar or in-page button, that HeartbeatService follows the activity
 * and sends heartbeats with Wi-Fi but none without a network, that the album tile shows a tip
 * instead of opening DvrPictureAct when there is no network, that the recording mark answers
 * broadcasts, and that a toast asked for on another thread appears. TestSupport supplies the
 * server, the Wi-Fi state and the main-looper helpers. The server and its request log outlive each
 * test, so heartbeat checks compare counts taken before and after an action.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.DvrPictureAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.fragment.DVRFileFragment;
import com.renvevel.aiproforremote.fragment.FileResFragment;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.fragment.StreamPlayerFragment;
import com.renvevel.aiproforremote.service.HeartbeatService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dvr.DvrStandIn;
import okhttp3.OkHttpClient;

/** The app's shell: MainAct and its pages, the heartbeat, the not-connected tip. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Set once per class. TestSupport.dvr() returns the same server for the whole run within a
     * sandbox and points the app at it through the dvr.address property, so it must run before any
     * activity is built.
     */
    private static DvrStandIn dvr;

    @BeforeClass
    public static void startDvr() {
        dvr = TestSupport.dvr();
    }

    /** The one page not hidden; fails if two are shown. */
    private static Fragment shownPage(MainAct act) {
        Fragment shown = null;
        // Walks every fragment the activity's manager holds. A second unhidden fragment fails the
        // assertion. If every fragment is hidden the result is null, and callers such as
        // clickInPage then throw.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one page at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void clickInPage(MainAct act, int id) {
        // requireView throws if the shown page has no view yet. idle() then runs the work the
        // click posted to the main looper, such as a page switch, before the caller checks.
        shownPage(act).requireView().findViewById(id).performClick();
        TestSupport.idle();
    }

    private static long heartbeats() {
        // requests() returns a copy of every request logged since the server started, across all
        // tests, so callers compare against an earlier count. A request counts when its path and
        // query contain the heartbeat property.
        return dvr.requests().stream().filter(r -> r.contains("ApkAppConnheartbeat")).count();
    }

    @Test
    public void startShowsLiveViewAndBarsSwitchPages() {
        // setup() takes the activity through create, start, resume and visible, so the first page
        // is already added when shownPage looks.
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        Fragment live = shownPage(act);
        assertTrue(live instanceof StreamPlayerFragment);
        assertEquals("rtsp://127.0.0.1:" + dvr.port() + "/liveRTSP/av4", StreamPlayerFragment.mMediaUrl);

        act.findViewById(R.id.act_main_album).performClick();
        assertTrue(shownPage(act) instanceof DVRFileFragment);
        // bt_local and bt_dvr sit inside the album page, not the activity layout, which is why
        // they are reached through clickInPage.
        clickInPage(act, R.id.bt_local);
        assertTrue(shownPage(act) instanceof FileResFragment);
        clickInPage(act, R.id.bt_dvr);
        assertTrue(shownPage(act) instanceof DVRFileFragment);
        act.findViewById(R.id.act_main_setting).performClick();
        assertTrue(shownPage(act) instanceof SettingFragment);
        act.findViewById(R.id.act_main_live).performClick();
        // assertSame shows the live page comes back as the same instance rather than a rebuilt
        // one.
        assertSame(live, shownPage(act));

        // no page takes the back key, so it leaves the app
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void heartbeatRunsWithMainActAndOnlyOnDvrWifi() throws Exception {
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService returns and removes the oldest recorded start, so this checks that
        // setup() started HeartbeatService. getNextStoppedService does the same for the stop
        // caused by destroy().
        assertEquals(HeartbeatService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        main.destroy();
        assertEquals(HeartbeatService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        TestSupport.setWifi(false);
        long before = heartbeats();
        // Built directly rather than through MainAct. startCommand(0, 1) passes flags 0 and start
        // id 1; the second run below uses id 2.
        ServiceController<HeartbeatService> off = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        // A fixed one-second window: the equality below proves only that no heartbeat arrived
        // during it.
        Thread.sleep(1000);
        off.destroy();
        assertEquals(before, heartbeats());

        TestSupport.setWifi(true);
        ServiceController<HeartbeatService> on = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 2);
        // waitFor keeps idling the main looper and polling for up to 10 s, because the server
        // records the request on its own threads.
        TestSupport.waitFor(() -> heartbeats() > before);
        // Reads the service's private mClient field by name, so renaming that field breaks this
        // test at run time, not at compile time.
        OkHttpClient client = ReflectionHelpers.getField(on.get(), "mClient");
        TestSupport.waitFor(() -> client.connectionPool().connectionCount() == 0); // its reply was closed
        on.destroy();
    }

    @Test
    public void dvrAlbumTileNeedsDvrWifi() {
        TestSupport.setWifi(false);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.findViewById(R.id.act_main_album).performClick();
        clickInPage(act, R.id.lv_item_Picture);
        assertEquals(act.getString(R.string.tip_dvr_not_connect), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes what it returns. Null here therefore means nothing was
        // started, and the later check sees only the start caused by the second click.
        assertNull(shadowOf(act).getNextStartedActivity());

        TestSupport.setWifi(true);
        clickInPage(act, R.id.lv_item_Picture);
        assertEquals(DvrPictureAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiCloseStateStopsTheRecordingMark() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Looked up once in the live page, so the same view object is checked after each
        // broadcast.
        View flicker = shownPage(act).requireView().findViewById(R.id.flicker);
        act.sendBroadcast(new Intent("recording"));
        // Broadcast delivery is queued on the main looper, so idle() must run before the
        // visibility is read.
        TestSupport.idle();
        assertEquals(View.VISIBLE, flicker.getVisibility());
        act.sendBroadcast(new Intent("wifi_close_state"));
        TestSupport.idle();
        assertEquals(View.GONE, flicker.getVisibility());
    }

    @Test
    public void toastFromWorkerThreadReachesMainThread() throws Exception {
        Thread worker = new Thread(() -> Application.showToast(R.string.tip_try_again_later));
        worker.start();
        // join() only guarantees the worker has returned from showToast. The toast may still be
        // waiting on the main looper, which is why waitFor is used instead of a single check.
        worker.join();
        String text = RuntimeEnvironment.getApplication().getString(R.string.tip_try_again_later);
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
