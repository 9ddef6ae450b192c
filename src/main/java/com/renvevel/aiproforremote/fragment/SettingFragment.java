/*
 * Shows and changes a DVR's settings over HTTP requests to Application.DVR_IP. Each setting is
 * first read with a Config.cgi get request and the matching widget is checked from the reply; only
 * then is a listener attached that sends the set request, so showing the device state never writes
 * it back. Set requests raise a loading dialog through mHandler message codes and end with a
 * success or failure toast. The ota_update button binds the process to cellular, asks an update
 * server for a firmware path, downloads the file, clears the binding, posts the file to the DVR in
 * 100 KB parts and then offers a reboot. branchId, learned from the menu dump, switches URLs and
 * language values.
 */
package com.renvevel.aiproforremote.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.aiproforremote.activity.AboutAct;
import com.renvevel.aiproforremote.activity.AdjustTime;
import com.renvevel.aiproforremote.activity.DeviceSettingAct;
import com.renvevel.aiproforremote.activity.GPSInfoAct;
import com.renvevel.aiproforremote.activity.HelpAct;
import com.renvevel.aiproforremote.activity.SDStatus;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.util.DownloadUtil;
import com.renvevel.aiproforremote.util.LoadingDialog;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FlowRadioGroup;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.dashCam.Ampire.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

/**
 * Serves as View.OnClickListener for the fixed rows and buttons wired at the top of findWidget,
 * and as the TopFunctionBar's callback receiver. OkHttp callbacks arrive on worker threads, so
 * code inside them reaches views through mHandler.post, runOnUiThread or one of the message codes
 * below; the loopj TextHttpResponseHandler callbacks are used to touch views directly.
 */
public class SettingFragment extends MainFragment implements TopFunctionBarInterface, View.OnClickListener {
    /**
     * Message codes handled in mHandler.handleMessage. SHOW_PROGRESS and DIMISS_PROGRESS bracket
     * each set request, the CB_SOUND codes apply the sound state that getMuteStatus reads on a
     * worker thread, NO_ACC and NO_ACC1 undo a refused time-lapse change, and the rest drive the
     * firmware-update dialogs. They are only switch labels, so each code just has to differ from
     * the others.
     */
    public static final int SHOW_PROGRESS = 272;
    public static final int DIMISS_PROGRESS = 288;
    public static final int CB_SOUND_SET_CHECK_TRUE = 304;
    public static final int CB_SOUND_SET_CHECK_FALSE = 320;
    public static final int UPLOAD_FILE = 352;
    public static final int DVR_RESET = 384;
    public static final int SET_CB_SOUND_LISTENER = 336;
    public static final int NO_ACC = 368;
    public static final int NO_ACC1 = 369;
    public static final int NO_DATA = 400;
    public static final int LATEST_VERSION = 401;
    public static final int DOWNLOAD_FILE = 402;
    public static final int NO_INTERNET = 404;
    public static final int TIME_OUT = 403;
    public static final int SHOW_READ = 273;

    /**
     * Exposure index from 0 to 12, the SeekBar's range. getEV writes it from the DVR's reply and
     * onStopTrackingTouch writes it before sending, so a drag that ends on the index already
     * stored sends nothing.
     */
    private int mEVRet = 0;
    private String mFWVersionRet = "";
    TopFunctionBar topFunctionBar;
    RadioGroup rg_recordResolution;
    RadioGroup rg_recordTime;
    RadioGroup rg_gsensor;
    RadioGroup pk_gsensor;
    RadioGroup rg_volume;
    RadioGroup rg_language_settings;
    RadioGroup rg_lcdPowerSave;
    CheckBox cb_time_lapse;
    RadioGroup rg_dateStamp;
    FlowRadioGroup rg_dateFormat;
    CheckBox cb_upload;
    private SeekBar exposure;
    private Spinner imageResolution;
    private Spinner videoResolution;
    private Spinner flickerfrequency;
    private Spinner motiondetection;
    private Spinner AWB;
    private ArrayAdapter<String> imageResolutionAdapter;
    private ArrayAdapter<String> videoResolutionAdapter;
    private ArrayAdapter<String> flickerfrequencyAdapter;
    private ArrayAdapter<String> motiondetectionAdapter;
    private ArrayAdapter<String> AWBAdapter;
    CheckBox cb_sound;
    CheckBox cb_edog;
    CheckBox cb_park_mode;
    CheckBox cb_rear_mirror;
    RadioGroup rg_motionDetection;
    TextView tv_FwVer;
    TextView tv_Sn;
    CheckBox cb_download;
    RelativeLayout rl_download;
    RelativeLayout rl_upload;
    RelativeLayout rl_forbid;
    RelativeLayout rl_wifi;
    RelativeLayout rl_edog;
    RelativeLayout rl_reset;

    /**
     * Last state the DVR confirmed for each toggle. For edog, park mode and time lapse the set
     * methods choose the value to send from these fields, not from the checkbox, and flip the
     * field only after a successful reply. For example, mEdogStatus false sends ON and becomes
     * true on success, while a failed request leaves it false.
     */
    private boolean mSoundStatus;
    private boolean mEdogStatus = false;
    private boolean mParkStatus = false;
    private boolean mTimeLapseStatus = false;
    private boolean mMotionDetectionStatus = false;

    /**
     * dialog is the loading dialog created by SHOW_PROGRESS for each setting request, replaced on
     * every new request; dialog2 is the server-reading dialog from SHOW_READ, shown while the
     * firmware check runs and closed before the update prompt or when the check ends without a
     * path.
     */
    private LoadingDialog dialog;
    private LoadingDialog dialog2;
    private boolean MenuRefresh = false;

    boolean firstGetSetting = false;
    int requestNumTotal = 7;
    int requestNumSend = 0;
    /**
     * fileName prefixes the transfer-failure toasts and stays empty until a firmware check returns
     * a path. downLoad_Url is built by that check on a worker thread and read later by the
     * DOWNLOAD_FILE prompt, so both live in fields rather than travelling with the message.
     */
    private String fileName = "";
    private String downLoad_Url = "";
    private ProgressDialog download_progressDialog;
    private ProgressDialog upload_progressDialog;
    /**
     * postThread runs upLoadFile; postRun is the flag upLoadFile checks after each part, and the
     * upload dialog's cancel button clears it.
     */
    private Thread postThread;
    private Boolean postRun = false;
    /**
     * Firmware version text taken from initWidget's reply, or the copy saved in the dvr_Fwversion
     * preferences. It stays null until that reply is handled, and the ota_update branch refuses to
     * start while it is null or empty.
     */
    private String DVR_FW;
    /**
     * One OkHttp client shared by the menu, rear-mirror and video-resolution requests. initMember
     * creates it, and it has to exist before initOther and getVideoRecordLength enqueue calls on
     * it.
     */
    private OkHttpClient client;
    ConnectivityManager connectivityManager;
    private static ConnectivityManager.NetworkCallback networkCallback; // the one open cellular request, req's or inreq's

    @Override
    public void initMember() {
        client = new OkHttpClient();
    }

    /**
     * Product code sent as cus to the update server; Get_Information sets it from DVR_FW before
     * building the query URL.
     */
    private String Cus;
    /**
     * host:port of the update server, read from the update.server system property when set and
     * otherwise from a fixed default; both the version query and the getfile download URL are
     * built on it.
     */
    private final String updateServer = System.getProperty("update.server", "203.0.113.10:8000");
    /**
     * Blocking query to the update server. Android throws NetworkOnMainThreadException for network
     * I/O on the main thread, which is why the ota_update branch runs it through runOnWorkThread.
     * It returns the whole reply body with its lines joined, or an empty string when the URL is
     * malformed or the connection or read fails; the caller treats a few exact replies as status
     * messages and anything else as a firmware path on the server.
     */
    private String Get_Information(){
        String FW_URL = null;
        String visitor_Identity=Application.getVisitor_Identity();
        Log.i("MYZ_visitor","visitor Get_Information = "+visitor_Identity);
        Log.i("MYZ_DVR_FW","DVR_FW = "+DVR_FW);

        try {
            // The version is URL-encoded first and then its last three encoded characters are
            // dropped. The cut counts encoded characters, so a single encoded byte goes as a
            // whole: A1 followed by a newline encodes to A1%0A and is sent as A1.
            FW_URL = URLEncoder.encode(DVR_FW,"utf-8");
            FW_URL = FW_URL.substring(0,FW_URL.length()-3);
            Log.i("MYZ_DVR_FW","FW_URL = "+FW_URL);
            // Cus gets the second product code when DVR_FW contains the same marker initOther
            // tests on Application.FwVer, and the first product code for every other version.
            if (DVR_FW.contains("DC2")) {
                Cus = "Ampire_DC2";
            } else {
                Cus = "Ampire_DC1";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base query URL with the pr, cus, version and visitor parameters. The branch tests below
        // replace the whole URL, pr and cus included, once initOther has found one of the two
        // branch IDs in the menu dump; a check started before that reply arrives finds branchId
        // empty and keeps this URL.
        String urlStr = "http://" + updateServer + "/download/?pr=18820&cus="+Cus+"&version="+FW_URL+"&visitor="+visitor_Identity;
        if(branchId.contains("202101820")){
            urlStr = "http://" + updateServer + "/download/?pr=1820&cus=Ampire_DC2_PRO&version="+FW_URL+"&visitor="+visitor_Identity;
        } else if (branchId.contains("20211501")){
            urlStr = "http://" + updateServer + "/download/?pr=2505&cus=Ampire_DC2_PRO&version="+FW_URL+"&visitor="+visitor_Identity;
        }
        Log.i("MYZ_urlStr","urlStr  = "+urlStr);
        HttpURLConnection http = null;
        String downPath = "";
        try {
            http = (HttpURLConnection) new URL(urlStr).openConnection();
            // Connect and read each wait at most 60 seconds; a timeout surfaces as an IOException,
            // is caught below, and the method then returns the empty string that the caller
            // reports as no internet.
            http.setConnectTimeout(60 * 1000);
            http.setReadTimeout(60 * 1000);
            InputStream is = http.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sf = new StringBuilder();
            String reads;
            // readLine strips the line breaks, so a reply spread over several lines comes back as
            // one string; the caller compares that joined text exactly, so extra lines would turn
            // a status reply into something treated as a path.
            while ((reads = br.readLine()) != null) {
                sf.append(reads);
            }
            Log.i("getPath","path = "+sf.toString());
            downPath = sf.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        Log.i("MYZ_getInformatica","downPath = "+downPath);
        return downPath;
    }
    /**
     * Downloads the firmware into the Update folder under FileUtils' SD path as SD_CarDV.lzm,
     * which must match filePath because upLoadFile reads from there. DownloadUtil reports progress
     * through onDownloading into a 0 to 100 horizontal dialog. Success hands over to the upload
     * through the UPLOAD_FILE message; cancel or failure ends the update attempt and calls inreq
     * so the process stops being bound to cellular.
     */
    public void DownLoadFile(String FW_URL) {
        download_progressDialog = new ProgressDialog(getActivity());
        download_progressDialog.setTitle("Downloading...");
        download_progressDialog.setMessage(getString(R.string.tip_wait));
        // Back and outside touches cannot close the dialog, so the negative button is the only way
        // out, and that button also stops DownloadUtil and calls inreq.
        download_progressDialog.setCancelable(false);
        download_progressDialog.setMax(100);
        download_progressDialog.setProgress(0);
        download_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        download_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getText(R.string.cancel2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadUtil.get().cancel();
                        inreq(getContext());
                        Log.i("MYZ-","取消下载");
                    }
                });
        download_progressDialog.show();
        DownloadUtil.get().download(FW_URL, FileUtils.getInstance().getSDPATH() + "/Ampire/Update/", "SD_CarDV.lzm", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                if (download_progressDialog != null && download_progressDialog.isShowing()) {
                    download_progressDialog.dismiss();
                }
                Log.i("OTA", "DownLoad success!");
                // Sent as a message instead of calling upload_judge here, so the upload dialog and
                // thread are created on mHandler's thread whichever thread DownloadUtil calls back
                // on.
                mHandler.sendEmptyMessage(UPLOAD_FILE);
            }

            @Override
            public void onDownloading(int progress) {
                download_progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.i("MYZ_download_","下载异常请重试");
                if (download_progressDialog != null && download_progressDialog.isShowing()) { // not after Cancel, which did this
                    download_progressDialog.dismiss();
                    inreq(getContext());
                    Application.showToast(fileName + Application.getAppString(R.string.tip_file_transfer_failue));
                }
            }
        });
    }


    @Override
    public void findWidget() {
        // Rows that open other screens or run one-off commands all go to onClick at the end of the
        // class; each setting widget below gets its own listener instead.
        mView.findViewById(R.id.rl_about).setOnClickListener(this);
        mView.findViewById(R.id.rl_gps_db_test).setOnClickListener(this);
        mView.findViewById(R.id.rl_help).setOnClickListener(this);
        mView.findViewById(R.id.rl_wifi).setOnClickListener(this);
        mView.findViewById(R.id.bt_SDManager).setOnClickListener(this);
        mView.findViewById(R.id.bt_adjustTime).setOnClickListener(this);
        mView.findViewById(R.id.bt_format).setOnClickListener(this);
        mView.findViewById(R.id.ota_update).setOnClickListener(this);
        // The top bar serves only as a title here: back and every other button are hidden, and the
        // TopFunctionBarInterface callbacks further down are left empty.
        topFunctionBar = mView.findViewById(R.id.act_main_topfunctionbar);
        topFunctionBar.setResponse(this);
        topFunctionBar.hideBackBtn();
        topFunctionBar.hideAllBtn();


        rg_recordResolution = mView.findViewById(R.id.rg_record_setting);
        // Warning-only listener: it just toasts when the phone is not on the DVR's Wi-Fi.
        // getVideoRecordLength later replaces it with the sending listener after the current
        // resolution has been checked, so check() calls made in between send nothing. The other
        // groups and checkboxes given such a listener here follow the same scheme; when their read
        // request fails, the warning-only listener stays and the widget never sends.
        rg_recordResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });

        rg_recordTime = mView.findViewById(R.id.rg_recordTime);
        rg_recordTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });
        rg_gsensor = mView.findViewById(R.id.rg_gsensor);
        rg_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });
        pk_gsensor = mView.findViewById(R.id.pk_gsensor);
        pk_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });


        rg_volume = mView.findViewById(R.id.rg_recordVolume);
        rg_volume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });
        rg_language_settings = mView.findViewById(R.id.rg_languageSetting);
        rg_language_settings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });
        // These groups get no listener here: until their get method attaches one, changing them
        // does nothing at all, not even the connection warning.
        rg_lcdPowerSave = mView.findViewById(R.id.rg_lcdPowerSave);

        rg_dateStamp = mView.findViewById(R.id.rg_dateStamp);
        rg_dateFormat = mView.findViewById(R.id.rg_dateFormat);

        exposure = mView.findViewById(R.id.ExposureseekBar1);

        // Thirteen positions, 0 to 12, one for each exposure word getEV can map; position 6
        // corresponds to the EV0 reply.
        exposure.setMax(12);
        exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Only the end of a drag sends anything: onProgressChanged is empty, and setProgress
            // from getEV does not call onStopTrackingTouch. For example, moving from 6 to 8 stores
            // 8 in mEVRet and sends the URL built by commandSetEVUrl(8); releasing again on 8
            // returns early.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int tempEV = 0;
                tempEV = exposure.getProgress();
                if (mEVRet == tempEV) {
                    return;
                }
                mEVRet = tempEV;
                URL url = CameraCommand.commandSetEVUrl(mEVRet);
                if (url != null) {
                    // CameraSettingsSendRequest only calls super in its overrides, so this is an
                    // asynchronous CameraCommand.SendRequest for the built URL; nothing here reads
                    // its result.
                    new CameraSettingsSendRequest().execute(url);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        cb_sound = mView.findViewById(R.id.cb_sound);
        cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
            }
        });

        cb_edog = mView.findViewById(R.id.cb_edog);
        cb_edog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
            }
        });

        cb_park_mode = mView.findViewById(R.id.cb_park_mode);
        cb_park_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
            }
        });

        cb_time_lapse = mView.findViewById(R.id.cb_time_lapse);
        cb_time_lapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
            }
        });
        cb_rear_mirror = mView.findViewById(R.id.cb_rear_mirror);
        cb_rear_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
            }
        });
        rg_motionDetection = mView.findViewById(R.id.cb_motion_detection);

        tv_FwVer = mView.findViewById(R.id.tv_FwVer);

        tv_Sn = mView.findViewById(R.id.tv_Sn);

        rl_download = mView.findViewById(R.id.rl_download);
        rl_upload = mView.findViewById(R.id.rl_upload);
        rl_forbid = mView.findViewById(R.id.rl_forbid);
        // These three rows start hidden, and no code in this class shows them again.
        rl_forbid.setVisibility(View.GONE);
        rl_upload.setVisibility(View.GONE);
        rl_download.setVisibility(View.GONE);
        cb_download = mView.findViewById(R.id.cb_download);
        cb_upload = mView.findViewById(R.id.cb_upload);
        rl_wifi = mView.findViewById(R.id.rl_wifi);
        rl_edog = mView.findViewById(R.id.rl_edog);


        // The two auto-transfer options are phone-side preferences kept in
        // SharedPreferencesDealRemote, not DVR settings. They are restored before cb_download's
        // listener is attached, so restoring a saved true does not write it again or call
        // pathTransform.
        if (SharedPreferencesDealRemote.getInstance().getKeyValue("download_by_takePhoto", false)) {
            cb_download.setChecked(true);
        }
        if (SharedPreferencesDealRemote.getInstance().getKeyValue("upload_auto", false)) {
            cb_upload.setChecked(true);
        }
        cb_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the option on also calls DeviceAllInfo.pathTransform with photo.txt
                // before saving the flag; turning it off only clears the flag.
                if (isChecked) {
                    DeviceAllInfo.getInstance().pathTransform("photo.txt");
                    SharedPreferencesDealRemote.getInstance().setKeyValue("download_by_takePhoto", true);
                } else {
                    SharedPreferencesDealRemote.getInstance().setKeyValue("download_by_takePhoto", false);
                }
            }
        });

        rl_reset = mView.findViewById(R.id.rl_reset);
        // Factory reset: it needs the DVR connection, asks for confirmation, stops recording
        // through setStandby and then sends FactoryReset with value Camera. The outcome is shown
        // only as a toast; the settings on this screen are not read again afterwards.
        rl_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setTitle(Application.getAppString(R.string.reset)).setMessage(Application.getAppString(R.string.tip_sure))
                        .setIcon(R.drawable.ic_launcher).setPositiveButton(Application.getAppString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // setStandby runs before the reset request is queued, so a
                                // recording DVR has already been sent the record command; its
                                // one-second wait takes place here, before the confirmation dialog
                                // is dismissed.
                                setStandby();

                                AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=FactoryReset&value=Camera", new TextHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        Logd("--------onSuccess:" + responseString);

                                        Application.showToast(R.string.message_setting_succeed);

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        Application.showToast(R.string.message_setting_failed);
                                        Log.e("MYZ_F", "-->onFailed16-->");
                                    }

                                });
                                dialog.dismiss();
                            }
                        }).setNegativeButton(Application.getAppString(R.string.cancel2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }


    @Override
    public void initWidget() {
        // Reads the firmware version into DVR_FW, which Get_Information needs for the update
        // query. The reply is split on the property name and ret[1] is the text that follows it,
        // trailing characters included. A reply without the property falls back to the version
        // saved in dvr_Fwversion, or an empty string when none was saved, which the ota_update
        // branch then refuses; a reply with it overwrites the saved copy. A failed request leaves
        // DVR_FW null.
        String url = "http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi";
        url += "?action=get&property=Camera.Menu.FWversion";
        AiproInternet.AsyncHttpGet(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    String[] ret = {};
                    if (s == null || s.isEmpty()) {
                        return;
                    }

                    ret = s.split("Camera.Menu.FWversion=");

                    Log.i("MYZ_Fwver", "Fwver= " + ret[ret.length - 1]);
                    DVR_FW = ret.length > 1 ? ret[1] : null;
                    if(DVR_FW == null){
                        // getContext is null once the fragment is detached; requireNonNull then
                        // throws and the catch below discards the reply, leaving DVR_FW as it was.
                        SharedPreferences dvr_fwversion = Objects.requireNonNull(getContext()).getSharedPreferences("dvr_Fwversion", Context.MODE_PRIVATE);
                        DVR_FW = dvr_fwversion.getString("version","");
                        Log.i("MYZ_DVR_FW","dvr_Fwversion= "+DVR_FW);
                    }else {
                        SharedPreferences dvr_fwversion = Objects.requireNonNull(getContext()).getSharedPreferences("dvr_Fwversion", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = dvr_fwversion.edit();
                        editor.putString("version",DVR_FW);
                        editor.apply();
                        Log.i("MYZ_DVR_FW","保存DVR版本");
                    }
                } catch (Throwable t) {
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // When Application.mRecordStatus does not say Recording, leaving the screen sends the
        // record command, the same command setStandby sends when it does, so the two switch the
        // recording state in opposite directions. Only the stored status is consulted; the DVR is
        // not asked first.
        if (!Application.mRecordStatus.equals("Recording")) {
            URL url = CameraCommand.commandCameraRecordUrl();
            if (url != null) {
                new CameraCommand.SendRequest(false).execute(url);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClickChooseBtn() {

    }

    @Override
    public void onClickFunctionBtn() {

    }

    @Override
    public void onClickMore(boolean isSelectAll) {

    }

    @Override
    public void onClickBack() {
    }

    /**
     * Subclass of CameraCommand.SendRequest whose two overrides only call super; the exposure
     * SeekBar uses it to send the EV change.
     */
    private class CameraSettingsSendRequest extends CameraCommand.SendRequest {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Empty until the Camera.Menu.* reply in initOther contains one of the two branch IDs.
     * Get_Information, the language listener, setLanguage and upload_judge read it at call time,
     * so anything they do before that reply arrives takes the base-model path.
     */
    private String branchId = "";
    @Override
    public void initOther() {
        // Rows that only some models have are looked up here and shown from the menu dump; when
        // neither branch ID appears, they keep the visibility the layout gives them.
        RelativeLayout rl_time_lapse = mView.findViewById(R.id.rl_time_lapse);
        RelativeLayout rl_parking = mView.findViewById(R.id.rl_parking);
        RelativeLayout rl_resolution = mView.findViewById(R.id.rl_resolution);
        RelativeLayout rl_motion_detection = mView.findViewById(R.id.rl_motion_detection);
        RelativeLayout rl_rear_mirror = mView.findViewById(R.id.rl_rear_mirror);
        RelativeLayout rl_language = mView.findViewById(R.id.rl_language);

        // Application.FwVer is tested at once, so the parking row can appear before the menu reply
        // arrives; both branch cases below show it as well.
        if (Application.FwVer.contains("DC2")) {
            rl_parking.setVisibility(View.VISIBLE);
        }
        Request request = null;
        String url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.*";
        request = new Request.Builder().url(url).build();
        // OkHttp calls back on a worker thread, so the view changes and the branchId write go
        // through runOnUiThread. getActivity is null after detach; requireNonNull then throws and
        // the catch discards the reply. A failed request only logs, leaving branchId empty.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "onFailure: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                        // The first branch ID is tested first, so a dump that contained both would
                        // take that branch. It hides the language row; the second branch instead
                        // shows the resolution, motion-detection and rear-mirror rows as well.
                        if (res.contains("20211501")) {
                            branchId = "20211501";
                            rl_language.setVisibility (View.GONE);
                            rl_time_lapse.setVisibility(View.VISIBLE);
                            rl_parking.setVisibility(View.VISIBLE);
                        } else if (res.contains("202101820")) {
                            branchId = "202101820";
                            rl_time_lapse.setVisibility(View.VISIBLE);
                            rl_parking.setVisibility(View.VISIBLE);
                            rl_resolution.setVisibility(View.VISIBLE);
                            rl_motion_detection.setVisibility(View.VISIBLE);
                            rl_rear_mirror.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        });
        Request request2 = null;
        String url2 = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.RearMirror";
        request2 = new Request.Builder().url(url2).build();
        // Same read-then-listen order as the other settings: the box is set from the reply before
        // its sending listener is attached, so that setChecked reaches only the warning-only
        // listener from findWidget. OFF is tested before ON; a reply with neither leaves the box
        // as it was, and the sending listener is attached in every case where a response arrives.
        client.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                mHandler.post(() -> { // views are changed on the main thread only
                if (res.contains("OFF")) {
                    cb_rear_mirror.setChecked(false);
                } else if (res.contains("ON")) {
                    cb_rear_mirror.setChecked(true);
                }
                // Sends the box's new state as ON or OFF through OkHttp. The failure path has to
                // post to the UI thread to dismiss the dialog and toast, while the success path
                // only queues DIMISS_PROGRESS, which mHandler already handles on its own thread.
                cb_rear_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String str;
                        if (isChecked) {
                            str = "ON";
                        } else {
                            str = "OFF";
                        }
                        Request request = null;
                        String url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=set&property=RearMirror&value=" + str;
                        request = new Request.Builder().url(url).build();
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mHandler.post(() -> {
                                    dialog.dismiss();
                                    Application.showToast(R.string.message_setting_failed);
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // OkHttp calls onResponse for any HTTP answer, error statuses
                                // included; only a transport failure reaches onFailure, so any
                                // answer here is reported as success after 500 ms.
                                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                            }
                        });
                    }
                });
                });
            }
        });

        GetRecordStatus getRecordStatus = new GetRecordStatus();
        URL[] urls = {};
        getRecordStatus.execute(urls);
        // Each get method fires its request at once and attaches its widget's sending listener
        // from its own reply handling, so replies may arrive in any order and each widget becomes
        // active independently of the others.
        getMuteStatus();
        getEdogStatus();
        getParkModeStatus();
        getTimeLapseStatus();
        getVideoRecordLength();
        getLanguageSettings();
        getGSenser();
        getPSenser();
        getRecordVolume();
        getMotionDetection();
        getLCDPowe();
        getDateStamp();
        getDateFormat();
        getEV();
    }

    /**
     * Parses the G-sensor reply into one of four buttons. The text after the first = is uppercased
     * and stripped of whitespace; for a LEVEL value the single character at index 5 is read as the
     * level. LEVEL3 gives 3, below 4, so rb_gsensor2; LEVEL1 gives rb_gsensor1, LEVEL5 rb_gsensor3
     * and OFF rb_gsensor0. Any other text keeps l_ret at 0 and also lands on rb_gsensor1.
     */
    public void getGSenser() {
        URL url = CameraCommand.commandGetGSensor();
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getGSenser---onSuccess:" + responseString);

                try {
                    // indexOf runs on the original text and substring on the uppercased copy; the
                    // positions agree because uppercasing plain ASCII does not change its length.
                    // A reply without = gives idx -1, so the whole reply is used. The other get
                    // methods parse the same way.
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    ret = replaceBlank(ret);
                    Logd("-----getGSenser---onSuccess2:" + ret);
                    int l_ret = 0;

                    if (ret.contains("LEVEL")) {
                        // A LEVEL with no character at index 5, or a non-digit there, throws; the
                        // catch then leaves the group unchanged, and the sending listener is still
                        // attached below.
                        l_ret = Integer.valueOf(ret.substring(5, 6));
                    }

                    if (ret.equals("OFF")) {
                        rg_gsensor.check(R.id.rb_gsensor0);
                    } else {
                        if (l_ret < 2) {
                            rg_gsensor.check(R.id.rb_gsensor1);
                        } else if (l_ret < 4) {
                            rg_gsensor.check(R.id.rb_gsensor2);
                        } else {
                            rg_gsensor.check(R.id.rb_gsensor3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The sending listener writes back only OFF, LEVEL0, LEVEL2 and LEVEL4, the lowest
                // level of each band the read side maps onto the buttons: levels 0 and 1 show as
                // rb_gsensor1, 2 and 3 as rb_gsensor2, 4 and up as rb_gsensor3.
                rg_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        switch (rg_gsensor.getCheckedRadioButtonId()) {
                            case R.id.rb_gsensor0:
                                setGSenser("OFF");
                                break;

                            case R.id.rb_gsensor1:
                                setGSenser("LEVEL0");
                                break;

                            case R.id.rb_gsensor2:
                                setGSenser("LEVEL2");
                                break;

                            case R.id.rb_gsensor3:
                                setGSenser("LEVEL4");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Same parsing as getGSenser, with two states: OFF checks pk_gsensor1 and ON pk_gsensor2, any
     * other text leaves the group as it was, and the sending listener sends the same two words
     * back.
     */
    public void getPSenser() {
        URL url = CameraCommand.commandGetPSensor();
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getPSenser---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    ret = replaceBlank(ret);
                    Logd("-----getPSenser---onSuccess2:" + ret);

                    if (ret.equals("OFF")) {
                        pk_gsensor.check(R.id.pk_gsensor1);
                    }
                    if (ret.equals("ON")) {
                        pk_gsensor.check(R.id.pk_gsensor2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                pk_gsensor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        switch (pk_gsensor.getCheckedRadioButtonId()) {
                            case R.id.pk_gsensor1:
                                setPSenser("OFF");
                                break;
                            case R.id.pk_gsensor2:
                                setPSenser("ON");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * The volume words are matched exactly after uppercasing and whitespace removal; the high
     * setting is spelled HIGHT in both the read switch and the set switch, and the two spellings
     * have to stay identical. Any other word leaves the group unchanged.
     */
    public void getRecordVolume() {
        URL url = CameraCommand.commandGetRecordVolume();
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getRecordVolume---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    ret = replaceBlank(ret);
                    Logd("-----GetRecordVolume---onSuccess2___:" + ret);

                    switch (ret) {
                        case "HIGHT":
                            rg_volume.check(R.id.rb_volume_high);
                            break;
                        case "MID":
                            rg_volume.check(R.id.rb_volume_mid);
                            break;
                        case "LOW":
                            rg_volume.check(R.id.rb_volume_low);
                            break;
                        case "OFF":
                            rg_volume.check(R.id.rb_volume_off);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rg_volume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        switch (rg_volume.getCheckedRadioButtonId()) {
                            case R.id.rb_volume_high:
                                setVolume("HIGHT");
                                break;
                            case R.id.rb_volume_mid:
                                setVolume("MID");
                                break;
                            case R.id.rb_volume_low:
                                setVolume("LOW");
                                break;
                            case R.id.rb_volume_off:
                                setVolume("OFF");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Maps the thirteen exposure words to SeekBar positions: EVN200 is 0, EV0 is 6 and EVP200 is
     * 12, with the others in between in the listed order. An unmatched word keeps the previous
     * mEVRet, which is applied to the bar again. setProgress does not call onStopTrackingTouch, so
     * nothing is sent back.
     */
    public void getEV() {
        URL url = CameraCommand.commandGetEV();
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----commandGetEV---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    ret = replaceBlank(ret);

                    switch (ret) {
                        case "EVP200":
                            mEVRet = 12;
                            break;
                        case "EVP167":
                            mEVRet = 11;
                            break;
                        case "EVP133":
                            mEVRet = 10;
                            break;
                        case "EVP100":
                            mEVRet = 9;
                            break;
                        case "EVP067":
                            mEVRet = 8;
                            break;
                        case "EVP033":
                            mEVRet = 7;
                            break;
                        case "EV0":
                            mEVRet = 6;
                            break;
                        case "EVN033":
                            mEVRet = 5;
                            break;
                        case "EVN067":
                            mEVRet = 4;
                            break;
                        case "EVN100":
                            mEVRet = 3;
                            break;
                        case "EVN133":
                            mEVRet = 2;
                            break;
                        case "EVN167":
                            mEVRet = 1;
                            break;
                        case "EVN200":
                            mEVRet = 0;
                            break;
                    }
                    exposure.setProgress(mEVRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Flow shared by most set methods below: SHOW_PROGRESS queues the loading dialog, the request
     * goes out, success queues DIMISS_PROGRESS 500 ms later, which closes the dialog and toasts
     * success, and failure closes the current dialog and toasts failure. The mode string is passed
     * to the CameraCommand URL builder unchanged.
     */
    public void setGSenser(String mode) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        URL url = CameraCommand.commandSetGSensor(mode);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);

                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    public void setPSenser(String mode) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        URL url = CameraCommand.commandSetPSensor(mode);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                Logd("----setPSenser----onSuccess----:" + responseString);
                Application.showToast(R.string.message_setting_succeed);
                Log.e("MYZ_F", "-->onFailed4-->");
            }

            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
                Log.e("MYZ_F", "-->onFailed5-->");
            }
        });
    }

    public void setVolume(String mode) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        URL url = CameraCommand.commandSetRecordVolume(mode);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Unlike the other setters it raises no loading dialog; success and failure are reported only
     * by toast.
     */
    public void setSpeedLimit(String option) {
        URL url = CameraCommand.commandSetSpeedLimit(option);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                Application.showToast(R.string.message_setting_succeed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Application.showToast(R.string.message_setting_failed);
                Log.e("MYZ_F", "-->onFailed7-->");
            }
        });
    }

    public void setLCDPower(String option) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        URL url = CameraCommand.commandSetLCDPower(option);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                Application.showToast(R.string.message_setting_succeed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Calls setStandby before building the URL, so a DVR recording according to
     * Application.mRecordStatus is sent the record command and the calling thread waits one second
     * first; setDateStamp does the same.
     */
    public void setDateFormat(String option) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        setStandby();
        URL url = CameraCommand.commandSetDateFormat(option);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                Application.showToast(R.string.message_setting_succeed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Reads loop length and video resolution with two independent requests. For the loop length,
     * the text between the first = and MIN is taken: a reply ending in =3MIN gives 3 and checks
     * rb2, while 1 and 5 check rb1 and rb3. A reply without MIN makes substring throw; the catch
     * leaves the group unchanged and the sending listener is attached either way.
     */
    public void getVideoRecordLength() {
        URL url = CameraCommand.commandGetLoopingVideo();
        if (url == null) {
            return;
        }
        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getVideoRecordLength---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    int idx2 = responseString.indexOf("MIN");
                    String str = responseString.toUpperCase();
                    // No replaceBlank here, so the digit has to sit directly between = and MIN for
                    // a case to match; any space in between leaves the group unchanged. MIN is
                    // searched case-sensitively in the original reply.
                    String ret = str.substring(idx + 1, idx2);
                    Logd("-----getVideoRecordLength---onSuccess2:" + ret);

                    switch (ret) {
                        case "1":
                            rg_recordTime.check(R.id.rb1);
                            break;
                        case "3":
                            rg_recordTime.check(R.id.rb2);
                            break;
                        case "5":
                            rg_recordTime.check(R.id.rb3);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rg_recordTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int checkId) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        switch (rg_recordTime.getCheckedRadioButtonId()) {
                            case R.id.rb1:
                                setVideoRecordLength("1MIN");
                                break;
                            case R.id.rb2:
                                setVideoRecordLength("3MIN");
                                break;
                            case R.id.rb3:
                                setVideoRecordLength("5MIN");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
        // The resolution read uses OkHttp, so the check and the listener run through
        // mHandler.post. 2560*1440@30fps checks resolution_1 and 3840*2160@25fps checks
        // resolution_2; other text leaves the group unchanged, and the sending listener replaces
        // the warning-only one regardless. A failed request keeps the warning-only listener.
        Request request3 = null;
        String url3 = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.Videores";
        request3 = new Request.Builder().url(url3).build();
        client.newCall(request3).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                mHandler.post(() -> { // views are changed on the main thread only
                if (res.contains("2560*1440@30fps")) {
                    rg_recordResolution.check(R.id.resolution_1);
                } else if (res.contains("3840*2160@25fps")) {
                    rg_recordResolution.check(R.id.resolution_2);
                }
                rg_recordResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String str = "";
                        switch (rg_recordResolution.getCheckedRadioButtonId()) {
                            case R.id.resolution_1:
                                str = "2560*1440@30fps";
                                break;
                            case R.id.resolution_2:
                                str = "3840*2160@25fps";
                                break;
                        }
                        mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        Request request = null;
                        String url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=set&property=Videores&value=" + str;
                        request = new Request.Builder().url(url).build();
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mHandler.post(() -> {
                                    dialog.dismiss();
                                    Application.showToast(R.string.message_setting_failed);
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                            }
                        });
                    }
                });
                });

            }
        });
    }

    /**
     * Takes the text between the first = and the reply's final character, so a reply ending in
     * =English plus one trailing character yields English. Matching is case-sensitive and accepts
     * both word forms and locale codes for the same buttons. The listener sends locale codes only
     * once branchId is set, and Spanish always as a word.
     */
    public void getLanguageSettings() {
        URL url = CameraCommand.commandGetLanguageSettings();

        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MYZ_Language", "-----getLanguageSettings---onSuccess:" + responseString);
                try {
                    int length = responseString.length();

                    int idx = responseString.indexOf("=");
                    String ret = responseString.substring(idx + 1, length - 1);
                    Log.d("MYZ_Language", "-----getLanguageSettings---onSuccess2:" + ret);

                    switch (ret) {
                        case "English":
                            rg_language_settings.check(R.id.lg1);
                            break;
                        case "Spanish":
                            rg_language_settings.check(R.id.lg3);
                            break;
                        case "German":
                            Log.d("MYZ_Language", "-----设置了德语----！");
                            rg_language_settings.check(R.id.lg2);
                            break;

                        case "en_US":
                            rg_language_settings.check(R.id.lg1);
                            break;
                        case "de_DE":
                            Log.d("MYZ_Language", "-----设置了德语----！");
                            rg_language_settings.check(R.id.lg2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rg_language_settings.setOnCheckedChangeListener((radioGroup, checkId) -> {
                    if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                        Application.showToast(R.string.tip_dvr_not_connect);
                        return;
                    }
                    switch (rg_language_settings.getCheckedRadioButtonId()) {
                        case R.id.lg1:
                            // branchId is read at click time, so a branch learned after this
                            // listener was attached still decides between the word and the locale
                            // code.
                            if (branchId.isEmpty()) {
                                setLanguage("English");
                            } else setLanguage("en_US");
                            break;
                        case R.id.lg2:
                            if (branchId.isEmpty()) {
                                setLanguage("German");
                            } else setLanguage("de_DE");
                            break;
                        case R.id.lg3:
                            setLanguage("Spanish");
                            break;
                        default:
                            break;
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Whitespace is stripped after the log line, and equals() compares whole words, so DATE+TIME
     * and DATE stay distinct; OFF, DATE and DATE+TIME check the three buttons and the listener
     * sends the same words.
     */
    public void getDateStamp() {
        URL url = CameraCommand.commandGetDateStamp();
        if (url == null) {
            return;
        }
        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getDateStamp---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    Logd("-----getDateStamp---onSuccess2:" + ret);
                    ret = replaceBlank(ret);

                    if (ret.equals("DATE+TIME")) {
                        rg_dateStamp.check(R.id.rg_dateStamp_DandV);
                    } else if (ret.equals("DATE")) {
                        rg_dateStamp.check(R.id.rg_dateStamp_D);
                    } else if (ret.equals("OFF")) {
                        rg_dateStamp.check(R.id.rg_dateStamp_F);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rg_dateStamp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        switch (rg_dateStamp.getCheckedRadioButtonId()) {
                            case R.id.rg_dateStamp_D:
                                setDateStamp("DATE");
                                break;
                            case R.id.rg_dateStamp_F:
                                setDateStamp("OFF");
                                break;
                            case R.id.rg_dateStamp_DandV:
                                setDateStamp("DATE+TIME");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Matches by substring on the lowercased reply in the order off, low, mid, high, so the first
     * of those words found anywhere in the reply decides the button. No connection check guards
     * this group's listener.
     */
    public void getMotionDetection() {
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.MTD", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------getMotionDetection onSuccess:" + responseString);
                if (responseString.toLowerCase().contains("off")) {
                    mMotionDetectionStatus = false;
                    rg_motionDetection.check(R.id.rb_motion_off);
                } else if (responseString.toLowerCase().contains("low")) {
                    mMotionDetectionStatus = true;
                    rg_motionDetection.check(R.id.rb_motion_low);
                } else if (responseString.toLowerCase().contains("mid")) {
                    rg_motionDetection.check(R.id.rb_motion_mid);
                } else if (responseString.toLowerCase().contains("high")) {
                    rg_motionDetection.check(R.id.rb_motion_high);
                }

                rg_motionDetection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String motionLevel = "";
                        // Uses the checkedId parameter directly; the four button IDs map to OFF,
                        // LOW, MID and HIGH, which setMotionDetection sends unchanged.
                        if (checkedId == R.id.rb_motion_off) {
                            motionLevel = "OFF";
                        } else if (checkedId == R.id.rb_motion_low) {
                            motionLevel = "LOW";
                        } else if (checkedId == R.id.rb_motion_mid) {
                            motionLevel = "MID";
                        } else if (checkedId == R.id.rb_motion_high) {
                            motionLevel = "HIGH";
                        }
                        setMotionDetection(motionLevel);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Four states by exact match after uppercasing and whitespace removal: OFF, 30SEC, 1MIN and
     * 5MIN; the listener sends the same words through setLCDPower.
     */
    public void getLCDPowe() {
        URL url = CameraCommand.commandGetLCDPower();
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getLCDPowe---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    ret = replaceBlank(ret);
                    Logd("-----getLCDPower---onSuccess2:" + ret);
                    if (ret.equals("OFF")) {
                        rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_off);
                    } else if (ret.equals("30SEC")) {
                        rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_30);
                    } else if (ret.equals("1MIN")) {
                        rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_1);
                    } else if (ret.equals("5MIN")) {
                        rg_lcdPowerSave.check(R.id.rg_lcdPowerSave_5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rg_lcdPowerSave.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (rg_lcdPowerSave.getCheckedRadioButtonId()) {
                            case R.id.rg_lcdPowerSave_off:
                                setLCDPower("OFF");
                                break;
                            case R.id.rg_lcdPowerSave_30:
                                setLCDPower("30SEC");
                                break;
                            case R.id.rg_lcdPowerSave_1:
                                setLCDPower("1MIN");
                                break;
                            case R.id.rg_lcdPowerSave_5:
                                setLCDPower("5MIN");
                                break;

                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Same parsing as getLCDPowe with OFF, YMD, MDY and DMY; the listener sends those words
     * through setDateFormat, which calls setStandby first.
     */
    public void getDateFormat() {
        URL url = CameraCommand.commandGetDateFormat();
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("-----getDateFormat---onSuccess:" + responseString);
                try {
                    int idx = responseString.indexOf("=");
                    String str = responseString.toUpperCase();
                    String ret = str.substring(idx + 1);
                    ret = replaceBlank(ret);

                    Logd("-----getLCDPower---onSuccess2:" + ret);

                    if (ret.equals("OFF")) {
                        rg_dateFormat.check(R.id.rg_dateFormat_F);
                    } else if (ret.equals("YMD")) {
                        rg_dateFormat.check(R.id.rg_dateFormat_YMD);
                    } else if (ret.equals("MDY")) {
                        rg_dateFormat.check(R.id.rg_dateFormat_MDY);
                    } else if (ret.equals("DMY")) {
                        rg_dateFormat.check(R.id.rg_dateFormat_DMY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rg_dateFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (rg_dateFormat.getCheckedRadioButtonId()) {
                            case R.id.rg_dateFormat_F:
                                setDateFormat("OFF");
                                break;
                            case R.id.rg_dateFormat_YMD:
                                setDateFormat("YMD");
                                break;
                            case R.id.rg_dateFormat_MDY:
                                setDateFormat("MDY");
                                break;
                            case R.id.rg_dateFormat_DMY:
                                setDateFormat("DMY");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * time carries its unit, for example 3MIN, the same form getVideoRecordLength parses back from
     * the reply.
     */
    public void setVideoRecordLength(String time) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        URL url = CameraCommand.commandSetLoopingVideo(time);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Chooses the URL builder by branchId: commandSetLanguage for the base model and
     * commandSetLanguage1820 once a branch has been found, matching the word form or locale code
     * the listener picked under the same test.
     */
    public void setLanguage(String mode) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        URL url;
        if (branchId.isEmpty()) {
            url = CameraCommand.commandSetLanguage(mode);
        } else {
            url = CameraCommand.commandSetLanguage1820(mode);
        }
        Log.d("MYZ_setLanguage","url = "+url);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MYZ_setLanguage", "--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    public void setDateStamp(String option) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        setStandby();
        URL url = CameraCommand.commandSetDateStamp(option);
        if (url == null) {
            return;
        }

        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                Application.showToast(R.string.message_setting_succeed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Uses OkHttp, whose callback runs on a worker thread, so the checkbox is set through
     * CB_SOUND_SET_CHECK_TRUE or _FALSE and the listener attached through SET_CB_SOUND_LISTENER.
     * mHandler handles them in the order sent, so the box is already set when the listener is
     * attached, and a further 500 ms delay separates them. Any reply without =on counts as muted;
     * a failed request leaves the warning-only listener.
     */
    public void getMuteStatus() {
        AiproInternet.OkhttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.SoundRecord", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("MYZZZZ", "录音设置状态获取onFailure");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("MYZZZZ", "录音设置状态获取onResponse");
                String res = response.body().string();
                Logd("--------getMuteStatus onSuccess:" + res);
                if (res.toLowerCase().contains("=on")) {
                    mSoundStatus = true;
                    mHandler.sendEmptyMessage(CB_SOUND_SET_CHECK_TRUE);
                } else {
                    mSoundStatus = false;
                    mHandler.sendEmptyMessage(CB_SOUND_SET_CHECK_FALSE);
                }
                mHandler.sendEmptyMessage(SET_CB_SOUND_LISTENER);
            }
        });
    }

    /**
     * =on anywhere in the lowercased reply means on; anything else, an error reply included, means
     * off. The listener ignores the new checked value and calls setEdogSound, which sends the
     * opposite of mEdogStatus.
     */
    public void getEdogStatus() {
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.Edog", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------getEdogStatus onSuccess:" + responseString);
                if (responseString.toLowerCase().contains("=on")) {
                    mEdogStatus = true;
                    cb_edog.setChecked(true);
                } else {
                    mEdogStatus = false;
                    cb_edog.setChecked(false);
                }
                cb_edog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        setEdogSound();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Park mode is read from the PowerOnGsensorSensitivity property as on or off, and its listener
     * toggles it through setParkMode in the same way as edog.
     */
    public void getParkModeStatus() {
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.PowerOnGsensorSensitivity", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Logd("--------getParkStatus onSuccess:" + responseString);
                if (responseString.toLowerCase().contains("=on")) {
                    mParkStatus = true;
                    cb_park_mode.setChecked(true);
                } else {
                    mParkStatus = false;
                    cb_park_mode.setChecked(false);
                }
                cb_park_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        setParkMode();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Same on/off reading as edog; the listener calls setTimeLapse, which also handles the DVR
     * refusing the change.
     */
    public void getTimeLapseStatus() {
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=get&property=Camera.Menu.Timelapse", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MYZ_TimeLapse","--------getTimeLapseStatus onSuccess:" + responseString);
                if (responseString.toLowerCase().contains("=on")) {
                    mTimeLapseStatus = true;
                    cb_time_lapse.setChecked(true);
                } else {
                    mTimeLapseStatus = false;
                    cb_time_lapse.setChecked(false);
                }
                cb_time_lapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                            Application.showToast(R.string.tip_dvr_not_connect);
                            return;
                        }
                        setTimeLapse();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    public void setVideoSound() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        String option = "";
        if (mSoundStatus) {
            option = "unmute";
        } else {
            option = "mute";
        }
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=Video&value=" + option, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessage(DIMISS_PROGRESS);
                mSoundStatus = !mSoundStatus;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Sends the opposite of mEdogStatus: false sends ON and, after a successful reply, becomes
     * true; setParkMode works the same way on mParkStatus.
     */
    public void setEdogSound() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        String option = "";
        if (mEdogStatus) {
            option = "OFF";
        } else {
            option = "ON";
        }
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=Camera.Menu.Edog&value=" + option, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                mEdogStatus = !mEdogStatus;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    public void setParkMode() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        String option = "";
        if (mParkStatus) {
            option = "OFF";
        } else {
            option = "ON";
        }
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=Camera.Menu.PowerOnGsensorSensitivity&value=" + option, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                mParkStatus = !mParkStatus;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * true before the first refusal of a time-lapse change, false between that refusal and the
     * reply to the repeated request it causes.
     */
    private boolean isTipForAcc = true;

    /**
     * A reply starting with 701 is treated as a refusal. Trace from time lapse off: ticking the
     * box queues SHOW_PROGRESS and sends ON; 701 with isTipForAcc true queues NO_ACC after 500 ms
     * and clears the flag. NO_ACC unticks the box, which fires the listener and re-enters here
     * without a new dialog, sending ON again; the second 701 queues NO_ACC1, which closes the
     * first dialog, and the flag is set back to true. Any other reply flips mTimeLapseStatus.
     */
    public void setTimeLapse() {
        if (isTipForAcc) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        String option = "";
        if (mTimeLapseStatus) {
            option = "OFF";
        } else {
            option = "ON";
        }
        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=Camera.Menu.Timelapse&value=" + option, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("MYZ_TimeLapse","--------返回值-----:" + responseString);

                if (responseString.substring(0, 3).equals("701") && isTipForAcc) {
                    Log.i("MYZ_TimeLapse","111111111");
                    mHandler.sendEmptyMessageDelayed(NO_ACC, 500);
                    isTipForAcc = false;
                } else if (responseString.substring(0, 3).equals("701") && !isTipForAcc) {
                    mHandler.sendEmptyMessage(NO_ACC1);
                    isTipForAcc = true;
                } else {
                    Log.i("MYZ_TimeLapse","222222222");
                    mHandler.sendEmptyMessageDelayed(DIMISS_PROGRESS, 500);
                    mTimeLapseStatus = !mTimeLapseStatus;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
            }
        });
    }

    /**
     * Sends the level word the listener chose; on success DIMISS_PROGRESS is sent at once rather
     * than after the 500 ms the other setters wait.
     */
    public void setMotionDetection(String option) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=MTD&value=" + option, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logd("--------onSuccess:" + responseString);
                mHandler.sendEmptyMessage(DIMISS_PROGRESS);
                mMotionDetectionStatus = !mMotionDetectionStatus;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Application.showToast(R.string.message_setting_failed);
                Log.e("MYZ_F", "-->onFailed15-->");
            }
        });
    }


    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment; view changes requested from OkHttp callbacks, DownloadUtil and the
     * firmware worker thread are funnelled through it as message codes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // Each SHOW_PROGRESS builds a new dialog and overwrites the field, so
                    // DIMISS_PROGRESS and the failure paths close only the most recent one. It
                    // cannot be cancelled by the user, so it stays up until one of those runs.
                    LoadingDialog.Builder builder = new LoadingDialog.Builder(getContext()).setMessage(getString(R.string.setting_up)).setCancelable(false);
                    dialog = builder.create();
                    dialog.show();
                    break;
                case DIMISS_PROGRESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // DIMISS_PROGRESS carries the success toast itself, so a setter reports
                    // success just by sending this message.
                    Application.showToast(R.string.message_setting_succeed);
                    break;
                case CB_SOUND_SET_CHECK_TRUE:
                    cb_sound.setChecked(true);
                    break;
                case CB_SOUND_SET_CHECK_FALSE:
                    cb_sound.setChecked(false);
                    break;
                case SET_CB_SOUND_LISTENER:
                    // The new Handler created here runs on mHandler's looper, and the 500 ms delay
                    // means the box already holds the state read from the DVR when this listener
                    // replaces the warning-only one.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // CompoundButton does not notify again when setChecked is
                                    // given the value the box already has, so the setChecked calls
                                    // inside this listener do not loop. Each change sends unmute
                                    // or mute directly, always closes the dialog, and toasts
                                    // success or failure.
                                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                                    if (isChecked) {
                                        cb_sound.setChecked(true);
                                        Log.e("MYZ_S", "true");
                                        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=Video&value=unmute", new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                Logd("--------onSuccess:" + responseString);

                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                Application.showToast(R.string.message_setting_succeed);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                Application.showToast(R.string.message_setting_failed);
                                            }
                                        });
                                    } else {
                                        Log.e("MYZ_S", "false");
                                        cb_sound.setChecked(false);
                                        AiproInternet.AsyncHttpGet("http://" + Application.DVR_IP + CameraCommand.CGI_PATH + "?action=set&property=Video&value=mute", new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                Logd("--------onSuccess:" + responseString);
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                Application.showToast(R.string.message_setting_succeed);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                Application.showToast(R.string.message_setting_failed);
                                            }
                                        });
                                    }
                                }
                            });

                        }

                    }, 500);
                    break;
                case NO_ACC:
                    // Puts the box back to the confirmed state; that change fires the listener,
                    // which re-enters setTimeLapse with isTipForAcc false, so the dialog from the
                    // first attempt is still open at this point.
                    cb_time_lapse.setChecked(mTimeLapseStatus);
                    Application.showToast(R.string.no_acc);
                    break;
                case NO_ACC1:
                    // Closes the dialog from the first attempt; the box already matches
                    // mTimeLapseStatus here, so the setChecked below does not fire the listener
                    // again.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    cb_time_lapse.setChecked(mTimeLapseStatus);
                    break;
                case UPLOAD_FILE:
                    // Reached after a successful download; upload_judge builds the upload dialog
                    // and starts the upload thread.
                    upload_judge();
                    break;
                case DVR_RESET:
                    // Shown once every part has been posted. Confirming sends PowerReset with
                    // value Camera, whose result is only logged; the second button just closes the
                    // prompt.
                    CustomDialog.Builder resetbuilder = new CustomDialog.Builder(getActivity());
                    resetbuilder.setTitle(R.string.firmware_update)
                            .setMessage(R.string.upload_success_tips)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            String reboot_Url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=set&property=PowerReset&value=Camera";
                                            AiproInternet.AsyncHttpGet(reboot_Url, new TextHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int i, Header[] headers, String s) {
                                                    Log.d("MYZ_", "---重启成功---:" + s);
                                                }

                                                @Override
                                                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                                    Log.e("MYZ_", "-->重启失败-->");
                                                }
                                            });
                                        }
                                    }).setNegativeButton(R.string.known,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    break;
                case NO_DATA:
                    Toast.makeText(getContext(), R.string.server_no_data, Toast.LENGTH_SHORT).show();
                    break;
                case LATEST_VERSION:
                    Toast.makeText(getContext(), R.string.latest_version, Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_FILE:
                    // Waits 1.2 seconds before replacing the server-reading dialog with the update
                    // prompt. Confirm starts DownLoadFile with downLoad_Url, which the check set
                    // before sending this message; cancel calls inreq so the process stops being
                    // bound to cellular.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog2.dismiss();
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setIcon(R.drawable.ic_launcher).setTitle(R.string.firmware_update).setMessage(R.string.update_tips).setPositiveButton(Application.getAppString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            DownLoadFile(downLoad_Url);
                                        }
                                    }).setNegativeButton(Application.getAppString(R.string.cancel2),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            inreq(getContext());
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }, 1200);

                    break;
                case NO_INTERNET:
                    Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    break;
                case TIME_OUT:
                    Toast.makeText(getContext(), R.string.latest_version, Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_READ:
                    // Stored in dialog2, not dialog, so SHOW_PROGRESS and DIMISS_PROGRESS from
                    // setting requests never replace or close it; only the firmware-check code
                    // dismisses it.
                    LoadingDialog.Builder builder2 = new LoadingDialog.Builder(getContext()).setMessage(getString(R.string.read_server)).setCancelable(false);
                    dialog2 = builder2.create();
                    dialog2.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes every whitespace character, not just the ends: the \s* alternative matches each run
     * of whitespace, and its empty matches remove nothing. For example, " LEVEL 2" with a trailing
     * CR LF becomes LEVEL2. A null input gives an empty string, which matches none of the callers'
     * cases.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * True only when the active network reports NET_CAPABILITY_VALIDATED; below API 23 it always
     * returns false, and null capabilities also give false.
     */
    public static boolean isNetSystemUsable(Context context) {
        boolean isNetUsable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (networkCapabilities != null) {
                isNetUsable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return isNetUsable;
    }

    /**
     * Starts a plain new thread on each call; Get_Information runs on it because its blocking HTTP
     * request may not run on the main thread.
     */
    private void runOnWorkThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Has to be the same path DownLoadFile writes to. These three fields are built when the
     * fragment is constructed, so they keep the SD path and DVR_IP as they were at that moment.
     */
    private String filePath = FileUtils.getInstance().getSDPATH() + "/Ampire/Update/SD_CarDV.lzm";

    private String targetUrl = "http://" + Application.DVR_IP + "/cgi-bin/FWupload.cgi";
    /**
     * Without the cgi-bin segment; upload_judge uses it whenever branchId is set and targetUrl
     * otherwise.
     */
    private String targetUrl1820 = "http://" + Application.DVR_IP + "/FWupload.cgi";

    /**
     * isAdded guards getContext and getString, which need an attached fragment; when detached
     * nothing happens and the downloaded file stays on disk. inreq runs before the upload so the
     * binding req set up for the update server is cleared and the posts to the DVR address are not
     * forced onto cellular.
     */
    private void upload_judge() {
        if (isAdded()) {
            upload_progressDialog = new ProgressDialog(getContext());
            upload_progressDialog.setTitle("Uploading...");
            upload_progressDialog.setMessage(getString(R.string.tip_wait));
            upload_progressDialog.setCancelable(false);
            upload_progressDialog.setMax(100);
            upload_progressDialog.setProgress(0);
            upload_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancel clears postRun and interrupts the thread; upLoadFile notices postRun only
            // after the part in flight has finished, then closes the file and returns without the
            // reboot prompt.
            upload_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getText(R.string.cancel2),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (postThread != null) {
                                postRun = false;
                                postThread.interrupt();
                            }
                        }
                    });
            inreq(getContext());
            upload_progressDialog.show();
            postThread = new Thread(new Runnable() {
                public void run() {
                    postRun = true;
                    if (branchId.isEmpty()){
                        upLoadFile(targetUrl, filePath, upload_report);
                    } else upLoadFile(targetUrl1820, filePath, upload_report);
                }
            });
            postThread.start();
        }
    }

    // Uploads the file in 100 KB parts; a part that is not answered with 200 is sent again.
    private void upLoadFile(String targetUrl, String filePath, HttpPostProgressHandler report_handler) {
        Log.d("MYZ_", "file----->" + filePath);
        File mainFile = new File(filePath);
        Log.d("MYZ_", "file Size----->" + mainFile.length());
        // Worked split with 102400-byte parts: a 250000-byte file gives 250000 / 102400 = 2 whole
        // parts and a 45200-byte remainder, so fileCnt becomes 3. A zero-length file gives fileCnt
        // 0, skips the loop and goes straight to the reboot prompt.
        long onceCnt = 100 * 1024;
        int fileCnt = (int) (mainFile.length() / onceCnt);
        if (((int) (mainFile.length() % onceCnt) != 0)) {
            fileCnt++;
        }
        Log.d("MYZ_upLoadFile", "File cnt:" + fileCnt);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(mainFile, "r");
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            Log.d("MYZ_upLoadFile", "Main File not found:" + filePath);
            return;
        }
        // One buffer serves every part; only its first onceLen bytes are written out each time.
        byte[] buffer = new byte[(int) onceCnt];
        long totalLen = 0;
        int lID = 0;
        // Set after a failed part: raf has already moved past that part's bytes, so the retry
        // seeks back to totalLen, the offset of the first byte the DVR has not yet accepted.
        boolean doSeek = false;
        for (int i = 0; i < fileCnt; i++) {

            // Progress counts parts, not bytes: with 3 parts it shows 0, 33 and 66, and after the
            // last part the dialog is dismissed rather than set to 100.
            upload_progressDialog.setProgress((int)((float)i/fileCnt*100));
            // Shrinks the read size only once fewer than 102400 bytes remain, for example to 45200
            // in the split above; a retry of that last part computes the same size.
            if (mainFile.length() - totalLen < onceCnt)
                onceCnt = mainFile.length() - totalLen;
            try {
                if (doSeek)
                    raf.seek(totalLen);
                int onceLen = (int) onceCnt;
                int res = raf.read(buffer, 0, onceLen);
                String fileFullName;
                // Each part is written next to the main file under its path plus a two-digit
                // counter, and the last part gets end added: three parts become SD_CarDV.lzm00,
                // SD_CarDV.lzm01 and SD_CarDV.lzm02end. From ten on the counter is unpadded and
                // grows to three digits past 99. lID counts accepted parts, so a retried part
                // keeps its name.
                if (i == fileCnt - 1) {
                    if (lID < 10)
                        fileFullName = filePath + "0" + lID + "end";
                    else
                        fileFullName = filePath + lID + "end";
                } else {
                    if (lID < 10)
                        fileFullName = filePath + "0" + lID;
                    else
                        fileFullName = filePath + lID;
                }
                OutputStream out = new FileOutputStream(fileFullName);
                Log.d("MYZ_F", "filepath = " + fileFullName);
                out.write(buffer, 0, onceLen);
                out.close();
                System.out.println("File found:" + fileFullName);
                File subFile = new File(fileFullName);
                if (!subFile.exists()) {
                    Log.d("MYZ_", "file not exists");
                    return;
                }
                // The multipart entity gets report_handler; setPostDataSize receives the part's
                // full multipart length before the request is sent.
                HttpPostMultipartUpload mpe = new HttpPostMultipartUpload(HttpMultipartMode.BROWSER_COMPATIBLE, report_handler);
                mpe.addPart("file", new FileBody(subFile));
                HttpPost httppost = new HttpPost(targetUrl);
                httppost.setEntity(mpe);
                if (report_handler != null) {
                    report_handler.setPostDataSize(mpe.getContentLength());
                    Log.i("MYZ_getContentLength", "getContentLength = " + mpe.getContentLength());
                }
                try {
                    // A new DefaultHttpClient with 30-second connect and socket timeouts is built
                    // for every part, retries included.
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 30000; //30Secs
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 30000;//SO timeout in 30 secs
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient mHttpClient = new DefaultHttpClient(httpParameters);
                    HttpContext localContext = new BasicHttpContext();
                    HttpResponse response = mHttpClient.execute(httppost, localContext);
                    Log.d("LHP Upload", "Result:  ,code:" + response.getStatusLine().toString());
                    // Success means 200 appears anywhere in the status-line text, as in HTTP/1.1
                    // 200 OK. Then lID and totalLen advance by the bytes read; otherwise i--
                    // repeats the same part on the next pass, and an exception from execute does
                    // the same. No retry count is kept; the cancel flag is what ends a run of
                    // failures.
                    if (response.getStatusLine().toString().contains("200")) {
                        lID++;
                        totalLen += res;
                        doSeek = false;
                    } else {
                        i--;
                        doSeek = true;
                    }
                } catch (Exception e) {
                    i--;
                    doSeek = true;
                    Log.d("MYZ_upLoadFile", "Failed for mHttpClient.execute :!!!");
                    e.printStackTrace();
                }
                // The temporary part file is deleted after every attempt, accepted or not; a retry
                // writes it again from the main file.
                subFile.delete();
                Log.d("MYZ_upLoadFile", "offset: " + totalLen);
                // Checked after the delete, so a cancelled run leaves no part file behind; it
                // returns without dismissing anything, because pressing the dialog's button has
                // already closed it.
                if (!postRun) {
                    try {
                        raf.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            } catch (IOException e) {
                // A local read or write failure ends the whole upload: the file is closed, the
                // dialog dismissed and the failure toast shown with fileName; no retry is made for
                // these errors.
                e.printStackTrace();
                Log.i("MYZ_up", "Failed");
                Log.d("MYZ_upLoadFile", "Failed:!!!");
                try {
                    raf.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                upload_progressDialog.dismiss();
                Application.showToast(fileName + Application.getAppString(R.string.tip_file_transfer_failue));
                return;
            }
        }
        Log.i("MYZ_up", "finished = " + totalLen);
        try {
            raf.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        upload_progressDialog.dismiss();
        // Only a run that finished every part gets here, and DVR_RESET then offers the reboot.
        mHandler.sendEmptyMessage(DVR_RESET);
    }

    /**
     * Only setPostDataSize stores anything, and postStatusReport is empty, so the upload dialog
     * moves per part in upLoadFile rather than by bytes sent.
     */
    private HttpPostProgressHandler upload_report = new HttpPostProgressHandler() {
        long total_size = 0;

        @Override
        public void postStatusReport(long upload_size) {
        }

        @Override
        public void setPostDataSize(long mTotal_size) {
            total_size = mTotal_size;
        }
    };

    /**
     * Requests a cellular network with internet capability and, once one is available, binds the
     * whole process to it with bindProcessToNetwork, so sockets opened afterwards,
     * Get_Information's included, go over cellular instead of the Wi-Fi link to the DVR. Below API
     * 23 it does nothing. The update paths call inreq when they end or reach the upload.
     */
    public void req(Context context) {
        Log.e("MYZ_req","-----req------");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = builder.build();
                ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Log.i("MYZ_req", "已根据功能和传输类型找到合适的网络");
                        // Uses the connectivityManager field, which each req or inreq call
                        // assigns, when the network arrives.
                        connectivityManager.bindProcessToNetwork(network);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Log.e("##########test", "onUnavailable");
                    }

                    @Override
                    public void onLost(Network network) {
                        Log.e("##########test", "onLost");
                    }
                };
                if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback); // else an old req's binds the process to cellular again
                connectivityManager.requestNetwork(request, callback);
                networkCallback = callback;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same cellular request as req, but its onAvailable binds the process to null, which returns
     * to default routing. The unbinding happens only once a cellular network is offered to this
     * callback, and registering it first unregisters the callback from the previous req or inreq.
     */
    public void inreq(Context context) {
        Log.e("MYZ_inreq","-----inreq------");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = builder.build();
                ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Log.i("MYZ_inreq", "已根据功能和传输类型找到合适的网络");
                        connectivityManager.bindProcessToNetwork(null);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Log.e("##########test", "onUnavailable");
                    }

                    @Override
                    public void onLost(Network network) {
                        Log.e("##########test", "onLost");
                    }
                };
                if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback); // else an old req's binds the process to cellular again
                connectivityManager.requestNetwork(request, callback);
                networkCallback = callback;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getLayoutViewId() {
        return R.layout.mine_common_set;
    }

    /**
     * When Application.mRecordStatus says Recording, sends the record command, the same one
     * onDestroy sends when it does not, so recording stops before the change; then it sleeps one
     * second on the calling thread so the next request follows at least that much later. Otherwise
     * it returns at once.
     */
    private void setStandby() {
        if (Application.mRecordStatus.equals("Recording")) {
            URL url = CameraCommand.commandCameraRecordUrl();
            if (url != null) {
                new CameraCommand.SendRequest(false).execute(url);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every branch except help first requires the phone to be on the DVR's Wi-Fi, as WifiAdmin2
     * reports it.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_gps_db_test:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                intent = new Intent(getActivity(), GPSInfoAct.class);
                startActivity(intent);
                break;
            case R.id.rl_about:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                intent = new Intent(getActivity(), AboutAct.class);
                startActivity(intent);
                break;
            case R.id.rl_help:
                intent = new Intent(getActivity(), HelpAct.class);
                startActivity(intent);
                break;
            case R.id.rl_wifi:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                intent = new Intent(getActivity(), DeviceSettingAct.class);
                startActivity(intent);
                break;
            case R.id.bt_SDManager:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                // A local AsyncHttpClient, separate from the OkHttp field with the same name.
                // SDStatus opens only when the reply contains true in any letter case; otherwise,
                // and on failure, the SD-check failure toast shows.
                AsyncHttpClient client = new AsyncHttpClient();
                String url = "http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.SDIsExist";
                client.get(url, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                        Application.showToast(Application.getAppString(R.string.tip_check_sd_failure));
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String result) {
                        Logd("----------onSuccess:" + result);
                        if (result.toLowerCase().contains("true")) {
                            Intent intent1 = new Intent(getActivity(), SDStatus.class);
                            startActivity(intent1);
                        } else {
                            Application.showToast(Application.getAppString(R.string.tip_check_sd_failure));
                        }
                    }
                });
                break;
            case R.id.bt_adjustTime:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                intent = new Intent(getActivity(), AdjustTime.class);
                startActivity(intent);
                break;
            case R.id.bt_format:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                CustomDialog.Builder formatBuilder = new CustomDialog.Builder(getActivity());
                formatBuilder.setIcon(R.drawable.ic_launcher).setTitle(Application.getAppString(R.string.formatSD))
                        .setMessage(Application.getAppString(R.string.tip_sure)).setPositiveButton(Application.getAppString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // After confirmation recording is stopped first, then the SD
                                // status request is sent, and any successful reply, whatever it
                                // says, triggers the format command; when the status request
                                // fails, only a log line is written.
                                setStandby();

                                AiproInternet.AsyncHttpGet(CameraCommand.commandGetSDStatus().toString(), new TextHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                                        URL url = CameraCommand.commandSetFormatUrl();
                                        if (url == null) {
                                            return;
                                        }
                                        Log.e("MYZ_F", "--------commandSetFormatUrl\ufffd\ufffd" + url);
                                        AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                Log.e("MYZ_F", "-->onSuccess--???" + responseString);
                                                Application.showToast(R.string.message_setting_succeed);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                Log.e("MYZ_F", "-->onFailed1");
                                                Application.showToast(R.string.message_setting_failed);

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        Log.e("MYZ_F", "-->onFailed2-->");
                                    }

                                });
                            }
                        }).setNegativeButton(Application.getAppString(R.string.cancel2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;

            case R.id.ota_update:
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    Application.showToast(R.string.tip_dvr_not_connect);
                    return;
                }
                if (DVR_FW == null || DVR_FW.isEmpty()) { // the DVR has not told its firmware version: nothing to ask the server
                    Application.showToast(R.string.tip_dvr_no_answer);
                    return;
                }
                Log.i("MYZ_ota","ota_update!!!");
                // req starts the cellular binding and SHOW_READ shows dialog2; the 1500 ms delay
                // gives the binding time to be applied before Get_Information connects. If no
                // cellular network has arrived by then, the query uses whatever network the
                // process is on.
                req(getContext());
                isNetSystemUsable(Objects.requireNonNull(getContext()));
                mHandler.sendEmptyMessage(SHOW_READ);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isNetSystemUsable(Objects.requireNonNull(getContext()));
                        File firmwareFile = new File(FileUtils.getInstance().getSDPATH() + "/Ampire/Update/SD_CarDV.lzm");
                        Log.i("MYZ_", "文件是否存在：" + firmwareFile.exists());
                        runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                // Get_Information blocks this worker thread, and the switch
                                // matches its joined reply exactly. An empty string means the
                                // request failed and is reported as no internet; the literal texts
                                // null and None get their own messages; two fixed server texts
                                // lead to the NO_DATA and LATEST_VERSION toasts. Each of those
                                // cases closes dialog2 and calls inreq; anything else is taken as
                                // a file path on the server.
                                String path = Get_Information();

                                switch (path) {
                                    case "null":
                                        dialog2.dismiss();
                                        inreq(getContext());
                                        Application.showToast(R.string.tip_dvr_not_connect);
                                        break;
                                    case "":
                                        dialog2.dismiss();
                                        inreq(getContext());
                                        mHandler.sendEmptyMessage(NO_INTERNET);
                                        Log.i("MYZ_path", "当前网络不可用！！！");
                                        break;
                                    case "无发布版本":
                                        dialog2.dismiss();
                                        inreq(getContext());
                                        mHandler.sendEmptyMessage(NO_DATA);
                                        break;
                                    case "None":
                                        dialog2.dismiss();
                                        inreq(getContext());
                                        Application.showToast("An unknown error occurred");
                                        break;
                                    case "已是最新版本！":
                                        dialog2.dismiss();
                                        inreq(getContext());
                                        mHandler.sendEmptyMessage(LATEST_VERSION);
                                        break;
                                    default:
                                        Log.i("MYZ_path", "path = " + path);
                                        String downPath = null;
                                        try {
                                            // The whole path is URL-encoded so it travels as the
                                            // path query parameter of the getfile URL; for example
                                            // a/b c.lzm becomes a%2Fb+c.lzm.
                                            downPath = URLEncoder.encode(path,"utf-8");
                                            Log.i("MYZ_path", "downloadPath = " + downPath);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                      // fileName is set for the failure toasts, and downLoad_Url
                                      // is left in a field because the DOWNLOAD_FILE message
                                      // carries no data and its prompt reads the URL from there.
                                      fileName = "SD_CarDV.lzm";
                                      downLoad_Url = "http://" + updateServer + "/getfile/?path=" + downPath;
                                        Log.i("MYZ_downLoad","downUrl = "+downLoad_Url);
                                        mHandler.sendEmptyMessage(DOWNLOAD_FILE);
                                }
                            }
                        });
                    }
                }, 1500);
                break;

        }
    }
}
