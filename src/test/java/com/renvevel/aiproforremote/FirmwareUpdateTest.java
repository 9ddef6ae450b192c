package com.renvevel.aiproforremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.util.LoadingDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import dvr.DvrStandIn;
import dvr.UpdateServerStandIn;

/** The firmware update (issue 10): the settings page against the DVR stand-in and the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static DvrStandIn dvr;
    private static UpdateServerStandIn server;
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
        System.setProperty("update.server", "127.0.0.1:" + server.port());
    }

    /** Opens the settings page, waits for it to know the DVR's firmware and taps the update row. */
    private void checkForUpdate() {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.findViewById(R.id.act_main_setting).performClick();
        TestSupport.idle();
        Fragment page = act.getSupportFragmentManager().findFragmentByTag("page2");
        TestSupport.waitFor(() -> ((RadioGroup) page.requireView().findViewById(R.id.rg_gsensor)).getCheckedRadioButtonId() != -1);
        ShadowToast.reset();
        page.requireView().findViewById(R.id.ota_update).performClick();
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void publish(String cus, String version, byte[] data) throws Exception {
        new File(published, cus).mkdirs();
        Files.write(new File(published, cus + "/" + version).toPath(), data);
    }

    private void assertToast(int text) {
        TestSupport.waitFor(() -> {
            later();
            return act.getString(text).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static String dialogText(int id) {
        TextView t = ShadowDialog.getLatestDialog().findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static long uploads() {
        return dvr.requests().stream().filter(r -> r.endsWith("/cgi-bin/FWupload.cgi")).count();
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedInPartsAndTheDvrRestarted() throws Exception {
        long before = uploads();
        byte[] firmware = new byte[250 * 1024 + 17];
        new Random(7).nextBytes(firmware);
        publish("Ampire_DC1", "DC1_V1.10.0", firmware);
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
        assertTrue(download instanceof ProgressDialog && download.isShowing());

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != download);
        System.out.println("DBG " + ShadowDialog.getLatestDialog() + " " + dialogText(R.id.custom_dialog_message) + dialogText(R.id.loading_dialog_message));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        File local = new File(Environment.getExternalStorageDirectory(), "Ampire/Update/SD_CarDV.lzm");
        assertArrayEquals(firmware, Files.readAllBytes(local.toPath()));
        assertFalse(download.isShowing());

        TestSupport.waitFor(() -> act.getString(R.string.upload_success_tips).equals(dialogText(R.id.custom_dialog_message)));
        assertEquals(3, uploads() - before);
        assertArrayEquals(firmware, Files.readAllBytes(new File(TestSupport.dvrFolder(), "firmware/SD_CarDV.lzm").toPath()));
        assertFalse(dvr.requests().stream().anyMatch(r -> r.contains("PowerReset")));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        TestSupport.waitFor(() -> dvr.requests().stream().anyMatch(r -> r.contains("property=PowerReset")));
    }

    @Test
    public void noUpdateSaysWhy() throws Exception {
        dvr.set("Camera.Menu.FWversion", "DC1_V9.0.0");
        publish("Ampire_DC1", "DC1_V9.0.0", new byte[10]);
        checkForUpdate();
        assertToast(R.string.latest_version);

        dvr.set("Camera.Menu.FWversion", "DC2_V1.0.0");
        new File(published, "Ampire_DC2").mkdirs();
        checkForUpdate();
        assertToast(R.string.server_no_data);

        System.setProperty("update.server", "127.0.0.1:1");
        checkForUpdate();
        assertToast(R.string.no_internet);

        TestSupport.setWifi(false);
        checkForUpdate();
        assertToast(R.string.tip_dvr_not_connect);
    }
}
