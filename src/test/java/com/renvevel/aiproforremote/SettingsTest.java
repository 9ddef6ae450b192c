/*
 * Opens MainAct under Robolectric and clicks through to the settings page and the screens it
 * starts. It checks what they show from the DVR's menu values and which requests and values reach
 * the DVR when controls change. A typical test sets DVR values with dvr.set, calls openSettings,
 * acts on page, then uses TestSupport.waitFor until the expected DVR value, request, toast or text
 * appears, because the page talks to the DVR asynchronously. open, clickDialog and later handle
 * starting screens, answering dialogs and moving the looper clock. The final test measures
 * FlowRadioGroup layout on its own.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dashCam.Ampire.R;
import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.AdjustTime;
import com.renvevel.aiproforremote.activity.DeviceSettingAct;
import com.renvevel.aiproforremote.activity.GPSInfoAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.activity.SDStatus;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.ait.BuildConfig;
import com.renvevel.aiproforremote.fragment.SettingFragment;
import com.renvevel.aiproforremote.util.LoadingDialog;
import com.renvevel.aiproforremote.widget.FlowRadioGroup;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import dvr.DvrStandIn;

/** The settings page and the screens it opens, through MainAct against the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shared by all tests; a value one test sets stays for later tests unless onDvrWifi or that
     * test puts it back.
     */
    private static DvrStandIn dvr;
    /**
     * Kept as a controller so a test can pause, stop and destroy MainAct.
     */
    private ActivityController<MainAct> main;
    /**
     * Root view of the SettingFragment, found by openSettings; it is null until that runs.
     */
    private View page;

    @BeforeClass
    public static void startDvr() {
        dvr = TestSupport.dvr();
    }

    @Before
    public void onDvrWifi() {
        // Runs before each test, so every test starts with Wi-Fi on, a known firmware version and
        // a card present.
        TestSupport.setWifi(true);
        dvr.set("Camera.Menu.FWversion", "DC1_V1.0.0");
        dvr.set("Camera.Menu.SDIsExist", "true");
    }

    /** Opens the settings page as a user does and waits until it shows the DVR's G-sensor level. */
    private void openSettings() {
        // setup runs create, start and resume; the click on the settings button brings in the
        // SettingFragment.
        main = Robolectric.buildActivity(MainAct.class).setup();
        main.get().findViewById(R.id.act_main_setting).performClick();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                page = f.requireView();
            }
        }
        // -1 means no button is checked yet; the group is filled only after the DVR's menu answer
        // arrives.
        TestSupport.waitFor(() -> ((RadioGroup) page.findViewById(R.id.rg_gsensor)).getCheckedRadioButtonId() != -1);
    }

    private static void later() {
        // Moves the main looper clock 2 s forward and runs the delayed tasks that fall due, such
        // as closing a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private boolean checked(int group, int button) {
        return ((RadioGroup) page.findViewById(group)).getCheckedRadioButtonId() == button;
    }

    private boolean sent(String request) {
        return dvr.requests().stream().anyMatch(r -> r.contains(request));
    }

    private void assertToast(int text) {
        // Polls until the latest toast has this text, because toasts follow asynchronous DVR
        // answers.
        TestSupport.waitFor(() -> main.get().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a row of the page and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each call sees only the activities
        // started since the previous call.
        page.findViewById(row).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int button) {
        // Clicks a button of the most recent dialog, then idles so that the work the click posts
        // gets run.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestSupport.idle();
    }

    @Test
    public void controlsShowTheDvrMenuAndChangesReachIt() {
        // Each pair is a Camera.Menu key and the value the DVR reports; the checks below name the
        // control that each value is expected to select.
        String[][] menu = {{"GSensor", "LEVEL4"}, {"ParkGSensor", "ON"}, {"RecordVolume", "LOW"}, {"LoopingVideo", "5MIN"},
                {"Language", "de_DE"}, {"LCDPower", "30SEC"}, {"DateStamp", "DATE"}, {"DateFormat", "DMY"}, {"EV", "EVP100"},
                {"SoundRecord", "OFF"}, {"Edog", "ON"}, {"PowerOnGsensorSensitivity", "ON"}, {"Timelapse", "ON"}, {"MTD", "MID"},
                {"RearMirror", "ON"}, {"Videores", "3840*2160@25fps"}, {"FWversion", "DC2_202101820_V1.0"}};
        for (String[] p : menu) {
            dvr.set("Camera.Menu." + p[0], p[1]);
        }
        openSettings();
        // These controls are waited for separately, because they may fill in after the G-sensor
        // group that openSettings waits on.
        TestSupport.waitFor(() -> checked(R.id.rg_record_setting, R.id.resolution_2)
                && ((CheckBox) page.findViewById(R.id.cb_rear_mirror)).isChecked() && ((CheckBox) page.findViewById(R.id.cb_edog)).isChecked()
                && checked(R.id.cb_motion_detection, R.id.rb_motion_mid));
        assertTrue(checked(R.id.rg_gsensor, R.id.rb_gsensor3) && checked(R.id.pk_gsensor, R.id.pk_gsensor2)
                && checked(R.id.rg_recordVolume, R.id.rb_volume_low) && checked(R.id.rg_recordTime, R.id.rb3)
                && checked(R.id.rg_languageSetting, R.id.lg2) && checked(R.id.rg_lcdPowerSave, R.id.rg_lcdPowerSave_30)
                && checked(R.id.rg_dateStamp, R.id.rg_dateStamp_D) && checked(R.id.rg_dateFormat, R.id.rg_dateFormat_DMY));
        // EVP100 is expected at progress 9 of the exposure bar.
        assertEquals(9, ((SeekBar) page.findViewById(R.id.ExposureseekBar1)).getProgress());
        assertFalse(((CheckBox) page.findViewById(R.id.cb_sound)).isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_park_mode)).isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_time_lapse)).isChecked());
        // With these values these rows are expected to be visible.
        for (int row : new int[]{R.id.rl_resolution, R.id.rl_rear_mirror, R.id.rl_motion_detection, R.id.rl_time_lapse, R.id.rl_parking}) {
            assertEquals(View.VISIBLE, page.findViewById(row).getVisibility());
        }

        // Picking the first G-sensor button shows a LoadingDialog at once and sends LEVEL0 to the
        // DVR.
        page.findViewById(R.id.rb_gsensor1).performClick();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor(() -> "LEVEL0".equals(dvr.get("Camera.Menu.GSensor")));
        // Each poll moves the clock 2 s forward until the dialog has closed.
        TestSupport.waitFor(() -> {
            later();
            return !ShadowDialog.getLatestDialog().isShowing();
        });
        assertToast(R.string.message_setting_succeed);
        // The first rear mirror click turns it OFF on the DVR.
        page.findViewById(R.id.cb_rear_mirror).performClick();
        TestSupport.waitFor(() -> "OFF".equals(dvr.get("Camera.Menu.RearMirror")));
        Application.DVR_IP = "127.0.0.1:1"; // the DVR drops off: the next change does not reach it
        page.findViewById(R.id.cb_rear_mirror).performClick();
        // The failed change shows the failure toast and leaves no loading dialog open; the address
        // is then restored for the edog change.
        assertToast(R.string.message_setting_failed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Application.DVR_IP = "127.0.0.1:" + dvr.port();
        page.findViewById(R.id.cb_edog).performClick();
        TestSupport.waitFor(() -> "OFF".equals(dvr.get("Camera.Menu.Edog")));

        // With Wi-Fi off the page stops before sending: it shows the not-connected toast and
        // RecordVolume stays LOW.
        TestSupport.setWifi(false);
        page.findViewById(R.id.rb_volume_high).performClick();
        assertToast(R.string.tip_dvr_not_connect);
        assertEquals("LOW", dvr.get("Camera.Menu.RecordVolume"));
    }

    @Test
    public void resetAndFormatAskFirst() throws Exception {
        openSettings();
        // A file on the DVR card that only a confirmed format may remove.
        File photo = new File(TestSupport.dvrFolder(), "Photo/KEEP.JPG");
        photo.createNewFile();
        page.findViewById(R.id.rl_reset).performClick();
        clickDialog(R.id.custom_dialog_negative);
        page.findViewById(R.id.bt_format).performClick();
        clickDialog(R.id.custom_dialog_negative);
        // Gives a request 300 ms to arrive, had either cancelled dialog sent one.
        Thread.sleep(300);
        assertFalse(sent("FactoryReset") || sent("SD0"));
        assertTrue(photo.exists());

        // GSensor is moved away from LEVEL2, so the confirmed reset shows by bringing it back to
        // LEVEL2.
        dvr.set("Camera.Menu.GSensor", "OFF");
        page.findViewById(R.id.rl_reset).performClick();
        clickDialog(R.id.custom_dialog_positive);
        TestSupport.waitFor(() -> "LEVEL2".equals(dvr.get("Camera.Menu.GSensor")));
        page.findViewById(R.id.bt_format).performClick();
        clickDialog(R.id.custom_dialog_positive);
        // The format shows by the photo disappearing from the card folder.
        TestSupport.waitFor(() -> !photo.exists());
        assertToast(R.string.message_setting_succeed);
    }

    @Test
    public void sdStatusOpensOnlyWithACard() {
        openSettings();
        page.findViewById(R.id.bt_SDManager).performClick();
        // The SD screen starts only after a check with the DVR, so the test waits for the intent
        // before building SDStatus from it.
        TestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        SDStatus sd = Robolectric.buildActivity(SDStatus.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(sd, R.id.tv_sd_state).contains("SDCapacity: 32GB"));

        // Without a card the same click gives the failure toast and starts nothing. The earlier
        // intent was already consumed, so null means no new screen.
        dvr.set("Camera.Menu.SDIsExist", "false");
        page.findViewById(R.id.bt_SDManager).performClick();
        assertToast(R.string.tip_check_sd_failure);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void adjustTimeSetsTheDvrClockToThePhones() {
        openSettings();
        AdjustTime time = open(R.id.bt_adjustTime, AdjustTime.class);
        Date now = new Date();
        // The phone time text begins with today's date in yyyy-MM-dd.
        assertTrue(text(time, R.id.tv_phone_time).startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)));
        time.findViewById(R.id.bt_sync_time).performClick();
        // TimeSettings must hold today's date and a time, with a $ after each field. The
        // backslashes pass through the date format unchanged, so each \$ in the formatted date is
        // a regex match for a literal dollar sign.
        TestSupport.waitFor(() -> String.valueOf(dvr.get("TimeSettings")).matches(
                new SimpleDateFormat("yyyy\\$MM\\$dd\\$", Locale.US).format(now) + "\\d\\d\\$\\d\\d\\$\\d\\d\\$"));
        assertToast(R.string.message_setting_succeed);
    }

    @Test
    public void aboutShowsBothVersionsAndHelpItsText() {
        openSettings();
        AboutAct about = open(R.id.rl_about, AboutAct.class);
        // The app version comes from BuildConfig; the firmware version is the one onDvrWifi set,
        // shown once the DVR answers.
        assertEquals(BuildConfig.VERSION_NAME, text(about, R.id.tv_app_version));
        TestSupport.waitFor(() -> "DC1_V1.0.0".equals(text(about, R.id.tv_fw_version)));
        HelpAct help = open(R.id.rl_help, HelpAct.class);
        assertEquals(help.getString(R.string.settings_help_text), text(help, R.id.tv_help));
    }

    @Test
    public void deviceWifiShowsTheLinkAndRenamesIt() {
        // The SSID is set before opening, so the Wi-Fi screen can show it as the link name.
        dvr.set("Net.WIFI_AP.SSID", "DashCam_0001");
        openSettings();
        DeviceSettingAct wifi = open(R.id.rl_wifi, DeviceSettingAct.class);
        TestSupport.waitFor(() -> "DashCam_0001".equals(text(wifi, R.id.tv_link_name)));
        assertEquals(wifi.getString(R.string.state_linked), text(wifi, R.id.tv_link_state));
        // The shown address is Application.DVR_IP, which points at the local DVR server's port.
        assertEquals("127.0.0.1:" + dvr.port(), text(wifi, R.id.tv_link_ip));

        EditText name = wifi.findViewById(R.id.et_wifi_name), password = wifi.findViewById(R.id.et_wifi_password);
        // An empty name and a password of one space are each refused with their own toast, and no
        // Wi-Fi set request is sent.
        name.setText("");
        password.setText("secret99");
        wifi.findViewById(R.id.bt_wifi_save).performClick();
        assertToast(R.string.tip_wifi_name_empty);
        name.setText("Car A");
        password.setText(" ");
        wifi.findViewById(R.id.bt_wifi_save).performClick();
        assertToast(R.string.tip_wifi_password_empty);
        assertFalse(sent("action=set&property=Net.WIFI_AP"));

        // A name and password containing &, #, + and % must reach the DVR unchanged, so the
        // request has to encode them; the screen then shows the new name.
        name.setText("Cam&Co #2+%");
        password.setText("s3cret pass#9&x+%");
        wifi.findViewById(R.id.bt_wifi_save).performClick();
        TestSupport.waitFor(() -> "s3cret pass#9&x+%".equals(dvr.get("Net.WIFI_AP.CryptoKey")));
        assertEquals("Cam&Co #2+%", dvr.get("Net.WIFI_AP.SSID"));
        assertToast(R.string.message_setting_succeed);
        assertEquals("Cam&Co #2+%", text(wifi, R.id.tv_link_name));
    }

    @Test
    public void gpsInfoShowsTheDvrLines() {
        // Only the latitude is set here; GPSStatus Fixed comes from the values the DVR already
        // holds.
        dvr.set("Camera.Menu.GPSLatitude", "48.137154");
        openSettings();
        GPSInfoAct gps = open(R.id.rl_gps_db_test, GPSInfoAct.class);
        TestSupport.waitFor(() -> text(gps, R.id.tv_gps_info).contains("GPSLatitude: 48.137154"));
        assertTrue(text(gps, R.id.tv_gps_info).contains("GPSStatus: Fixed"));

        // The four GPS values are saved and cleared so the DVR has none to give, then put back for
        // the tests that share the DVR.
        String[] lines = {"GPSStatus", "GPSLatitude", "GPSLongitude", "GPSSpeed"}, values = new String[4];
        for (int i = 0; i < 4; i++) {
            values[i] = dvr.get("Camera.Menu." + lines[i]);
            dvr.set("Camera.Menu." + lines[i], null);
        }
        GPSInfoAct none = open(R.id.rl_gps_db_test, GPSInfoAct.class); // the DVR refuses: 709 ERROR
        TestSupport.waitFor(() -> none.getString(R.string.tip_dvr_no_answer).equals(text(none, R.id.tv_gps_info)));
        for (int i = 0; i < 4; i++) {
            dvr.set("Camera.Menu." + lines[i], values[i]);
        }
    }

    @Test
    public void dateStampStopsRecordingAndLeavingStartsIt() {
        dvr.set("Camera.Preview.RecordStatus", "Recording");
        openSettings();
        // Waits until the page shows a stamp setting, then picks a different one: F if D is
        // selected, otherwise D.
        TestSupport.waitFor(() -> checked(R.id.rg_dateStamp, R.id.rg_dateStamp_DandV) || checked(R.id.rg_dateStamp, R.id.rg_dateStamp_D));
        int stamp = checked(R.id.rg_dateStamp, R.id.rg_dateStamp_D) ? R.id.rg_dateStamp_F : R.id.rg_dateStamp_D;
        page.findViewById(stamp).performClick();
        TestSupport.waitFor(() -> "Standby".equals(dvr.get("Camera.Preview.RecordStatus")));
        TestSupport.waitFor(() -> sent("property=DateStamp"));
        String requests = String.join(" ", dvr.requests());
        // The last record request must come before the last DateStamp request, meaning recording
        // was stopped before the stamp changed.
        assertTrue(requests.lastIndexOf("value=record") < requests.lastIndexOf("property=DateStamp"));
        later();
        // Tearing MainAct down must start recording again.
        main.pause().stop().destroy();
        TestSupport.waitFor(() -> "Recording".equals(dvr.get("Camera.Preview.RecordStatus")));
    }

    @Test
    public void flowRadioGroupWrapsButtonsIntoRows() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FlowRadioGroup group = new FlowRadioGroup(act, null);
        for (int i = 0; i < 5; i++) {
            RadioButton b = new RadioButton(act);
            b.setId(View.generateViewId());
            group.addView(b, new RadioGroup.LayoutParams(100, 40));
        }
        // At 250 px wide, 100 px buttons fit two per row, because a third would need 300 px.
        group.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, 250, group.getMeasuredHeight());
        assertEquals(120, group.getMeasuredHeight()); // rows of 2, 2 and 1
        assertEquals(100, group.getChildAt(1).getLeft());
        assertEquals(0, group.getChildAt(2).getLeft());
        assertEquals(40, group.getChildAt(2).getTop());
        // Checking button 0 after button 4 must uncheck button 4, so the wrapped rows still act as
        // one radio group.
        group.check(group.getChildAt(4).getId());
        group.check(group.getChildAt(0).getId());
        assertFalse(((RadioButton) group.getChildAt(4)).isChecked());
    }
}
