package com.renvevel.aiproforremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.util.DownloadUtil;
import com.renvevel.aiproforremote.util.LoadingDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import dvr.DvrStandIn;
import dvr.UpdateServerStandIn;

/** The firmware update: the settings page against the DVR stand-in and the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static DvrStandIn dvr;
    /**
     * Port 0 lets the server pick a free port, read back through port() for the app and the URLs.
     */
    private static UpdateServerStandIn server;
    /**
     * Root of what the server publishes; publish writes into it and its files stay for the whole
     * class.
     */
    private static File published;
    private MainAct act;

    @BeforeClass
    public static void startServers() throws Exception {
        dvr = TestSupport.dvr();
        published = Files.createTempDirectory("update").toFile();
        server = new UpdateServerStandIn(published, 0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void onDvrWifi() {
        TestSupport.setWifi(true);
        dvr.set("Camera.Menu.FWversion", "DC1_V1.2.0");
        // The app reads its update server from this property, so each test starts on the local
        // server; noUpdateSaysWhy points it elsewhere.
        System.setProperty("update.server", "127.0.0.1:" + server.port());
    }

    /** Opens the settings page, waits for it to know the DVR's firmware and taps the update row. */
    private void checkForUpdate() {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.findViewById(R.id.act_main_setting).performClick();
        TestSupport.idle();
        Fragment page = act.getSupportFragmentManager().findFragmentByTag("page2");
        // A checked G-sensor choice shows the page has read the DVR's settings; only then is the
        // update row tapped.
        TestSupport.waitFor(() -> ((RadioGroup) page.requireView().findViewById(R.id.rg_gsensor)).getCheckedRadioButtonId() != -1);
        // Clears earlier toasts so assertToast only matches one from this check.
        ShadowToast.reset();
        page.requireView().findViewById(R.id.ota_update).performClick();
    }

    private static void later() {
        // Moves the main looper's clock two seconds ahead so delayed posts and dialog steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void publish(String cus, String version, byte[] data) throws Exception {
        new File(published, cus).mkdirs();
        Files.write(new File(published, cus + "/" + version).toPath(), data);
    }

    private void assertToast(int text) {
        TestSupport.waitFor(() -> {
            // Each round of the wait advances the clock before comparing, so delayed toasts get
            // the chance to appear.
            later();
            return act.getString(text).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static String dialogText(int id) {
        TextView t = ShadowDialog.getLatestDialog().findViewById(id);
        // Empty text when the latest dialog lacks the view, so a comparison fails instead of
        // throwing.
        return t == null ? "" : t.getText().toString();
    }

    private static long uploads() {
        // Counts firmware upload requests in the shared log; callers subtract a starting count.
        return dvr.requests().stream().filter(r -> r.endsWith("/cgi-bin/FWupload.cgi")).count();
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedInPartsAndTheDvrRestarted() throws Exception {
        long before = uploads();
        byte[] firmware = new byte[250 * 1024 + 17];
        // A fixed seed makes the firmware bytes repeat across runs.
        new Random(7).nextBytes(firmware);
        publish("Ampire_DC1", "DC1_V1.10.0", firmware);
        // Against the DVR's DC1_V1.2.0, V1.10.0 must win over V1.1.9: the bytes that end on the
        // DVR are the V1.10.0 ones, so versions compare by number, not as text.
        publish("Ampire_DC1", "DC1_V1.1.9", new byte[10]);
        checkForUpdate();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertEquals(act.getString(R.string.read_server), dialogText(R.id.loading_dialog_message));

        TestSupport.waitFor(() -> {
            later();
            return act.getString(R.string.update_tips).equals(dialogText(R.id.custom_dialog_message));
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // Confirming the update tip starts the download behind a progress dialog.
        assertTrue(download instanceof ProgressDialog && download.isShowing());

        TestSupport.waitFor(() -> act.getString(R.string.upload_success_tips).equals(dialogText(R.id.custom_dialog_message)));
        File local = new File(Environment.getExternalStorageDirectory(), "Ampire/Update/SD_CarDV.lzm");
        assertArrayEquals(firmware, Files.readAllBytes(local.toPath()));
        List<Dialog> progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).collect(Collectors.toList());
        assertEquals(2, progress.size()); // download, then upload
        assertFalse(progress.get(0).isShowing() || progress.get(1).isShowing());
        // 250 KB plus 17 bytes, 256017 bytes in all, must go up in exactly three requests and
        // reassemble into the same bytes on the card.
        assertEquals(3, uploads() - before);
        assertArrayEquals(firmware, Files.readAllBytes(new File(TestSupport.dvrFolder(), "firmware/SD_CarDV.lzm").toPath()));
        // The DVR is only restarted once the success dialog is confirmed.
        assertFalse(dvr.requests().stream().anyMatch(r -> r.contains("PowerReset")));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.waitFor(() -> dvr.requests().stream().anyMatch(r -> r.contains("property=PowerReset")));

        new File(local.getParentFile(), "SD_CarDV.lzm01").mkdir(); // in the way of the second part: writing it fails
        checkForUpdate();
        TestSupport.waitFor(() -> {
            later();
            return act.getString(R.string.update_tips).equals(dialogText(R.id.custom_dialog_message));
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        // The blocked part turns the upload into a failure toast naming the firmware file.
        TestSupport.waitFor(() -> ("SD_CarDV.lzm" + act.getString(R.string.tip_file_transfer_failue)).equals(ShadowToast.getTextOfLatestToast()));
        later();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the upload's dialog is closed and no restart is offered
    }

    @Test
    public void noUpdateSaysWhy() throws Exception {
        dvr.set("Camera.Menu.FWversion", null); // the DVR does not tell its version and none is saved
        checkForUpdate();
        assertToast(R.string.tip_dvr_no_answer);

        dvr.set("Camera.Menu.FWversion", "DC1_V9.0.0");
        publish("Ampire_DC1", "DC1_V1.0.0", new byte[10]);
        checkForUpdate();
        // 9.0.0 is above the only published 1.0.0, so the DVR is reported up to date.
        assertToast(R.string.latest_version);

        dvr.set("Camera.Menu.FWversion", "DC2_V1.0.0");
        new File(published, "Ampire_DC2").mkdirs();
        checkForUpdate();
        // An empty folder for the DC2 model gives no data; asking again without a DVR version uses
        // the saved DC2 version and gives the same.
        assertToast(R.string.server_no_data);
        dvr.set("Camera.Menu.FWversion", null); // the version saved last time is asked for
        checkForUpdate();
        assertToast(R.string.server_no_data);

        System.setProperty("update.server", "127.0.0.1:1");
        checkForUpdate();
        // Nothing listens on port 1, so the server cannot be reached and the check reports no
        // internet.
        assertToast(R.string.no_internet);
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size()); // not one more for each check
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
            c.onAvailable(ShadowNetwork.newInstance(9)); // the mobile network comes back later
            // A late onAvailable must not bind the whole process to that network.
            assertNull(cm.getBoundNetworkForProcess());
        }

        TestSupport.setWifi(false);
        checkForUpdate();
        // With Wi-Fi reported off the check reports the DVR as not connected.
        assertToast(R.string.tip_dvr_not_connect);
    }

    @Test
    public void downloadReportsProgressAndFailure() throws Exception {
        publish("Test", "V2.0.0", new byte[300 * 1024]);
        File dir = Files.createTempDirectory("dl").toFile();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<Object> outcome = new CopyOnWriteArrayList<>();
        DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(File file) {
                outcome.add(file);
            }

            public void onDownloading(int p) {
                progress.add(p);
            }

            public void onDownloadFailed(Exception e) {
                outcome.add(e);
            }
        };
        // %2F is the URL-encoded slash, so the path asks for Test/V2.0.0 as published above.
        String url = "http://127.0.0.1:" + server.port() + "/getfile/?path=";
        DownloadUtil.get().download(url + "Test%2FV2.0.0", dir.getPath(), "fw.lzm", listener);
        TestSupport.waitFor(() -> !outcome.isEmpty());
        assertEquals(new File(dir, "fw.lzm"), outcome.get(0));
        assertEquals(300 * 1024, new File(dir, "fw.lzm").length());
        // Progress ends at 100 and never goes down between reports.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }

        DownloadUtil.get().download(url + "missing", dir.getPath(), "gone.lzm", listener);
        TestSupport.waitFor(() -> outcome.size() == 2);
        assertTrue(outcome.get(1) instanceof Exception);
        // A missing path fails with an exception and leaves no file named gone.lzm behind.
        assertFalse(new File(dir, "gone.lzm").exists());
    }
}
