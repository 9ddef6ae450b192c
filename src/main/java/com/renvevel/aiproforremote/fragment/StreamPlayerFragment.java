/*
 * Shows a dashcam's live stream in a VideoViewer and runs its remote functions over the device's
 * Wi-Fi: snapshots, a full-screen player, and switching the preview between front and rear
 * cameras. Playback goes through play(), which posts player creation on playHandler, and stop(),
 * which cancels that post and releases the player. The lifecycle callbacks call stop(), and
 * onResume queries the camera menu over OkHttp before posting playLiveStream to the UI thread.
 * Camera state lives in the static mCareamid (0 front, 1 rear), the static mMediaUrl and
 * iRearCamStatus; the HTTP callbacks update them and setCameraIDStatus turns them into the switch
 * button's label. Two broadcast receivers feed in device events: one is registered from onCreate
 * to onDestroy for photo and recording results, the other between showFragment and hideFragment
 * for rear-camera status pushes.
 */
package com.renvevel.aiproforremote.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.DeviceFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.util.StringUtil;
import com.renvevel.aiproforremote.widget.DeviceFunctionBar;
import com.renvevel.aiproforremote.widget.VideoViewer;
import com.dashCam.Ampire.R;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.net.URL;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.CameraSnapShot;

/**
 * Implements DeviceFunctionBarInterface so the DeviceFunctionBar in the layout forwards its button
 * clicks here. Only onClickFullScreen and onClickSetting act on them.
 */
public class StreamPlayerFragment extends MainFragment implements DeviceFunctionBarInterface {
    ProgressBar mProgressDialog;
    /**
     * Static, so the value is shared by every instance and outlives this one. onCreate sets it
     * from the arguments, onResume may overwrite it, and changeCamera toggles its av4/av5 suffix.
     * play's runnable reads it at the moment the player is created.
     */
    public static String mMediaUrl;
    private final static String KEY_MEDIA_URL = "mediaUrl";
    public static final String TAG = "VLC/VideoPlayerActivity";
    /**
     * True from the moment a delayed play runnable creates the player until stop() releases it. It
     * keeps stop() from releasing the player twice.
     */
    private boolean mPlaying;
    /**
     * Holds only the runnables posted by play(). This lets stop() cancel all of them with
     * removeCallbacksAndMessages(null) without touching other handlers.
     */
    private final Handler playHandler = new Handler();
    private boolean isFontCamera = false;
    MyHandler myHandler;
    private VideoViewer mSurface;
    ImageButton ib_takePhoto;
    ImageButton ib_EmerRecord;
    TextView tv_connectTip;
    private Button bt_change_camera;
    /**
     * Local copy of which camera feeds the preview: getCameraCamid maps "front" to 0 and "rear" to
     * 1. changeDcCamera flips it only after the device confirms a switch. Being static, it keeps
     * its value across fragment instances.
     */
    private static int mCareamid = 0;
    /**
     * Static root view from onCreateView. ReceiverForStreamFragment looks up the recording
     * indicator through it, so recording broadcasts need onCreateView to have run.
     */
    private static View myView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives photo and recording
     * events for the whole fragment lifetime, even while the fragment is hidden.
     */
    ReceiverForStreamFragment receiver = new ReceiverForStreamFragment();
    public static String mRecordStatus = "";
    boolean allowTakePhoto = true;

    /**
     * 1 when the device reports the rear camera "ok", -1 for "nosignal", 0 for any other status.
     * setCameraIDStatus clears the label for 0 and leaves it unchanged for -1.
     */
    private int iRearCamStatus = 0;
    /**
     * Created in onCreate, so getFwVersion and onResume can only run after that.
     */
    OkHttpClient client;

    /**
     * Enables or disables the snapshot button. The click listener disables it itself, and the
     * photo-result broadcasts enable it again.
     */
    public void allowTakePhoto(boolean isAllow) {
        ib_takePhoto.setEnabled(isAllow);
    }

    /**
     * Puts the URL in the arguments Bundle, where onCreate reads it. Because onCreate dereferences
     * getArguments(), the fragment has to be built through this factory.
     */
    public static StreamPlayerFragment newInstance(String mediaUrl) {
        StreamPlayerFragment playerFragment = new StreamPlayerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MEDIA_URL, mediaUrl);
        playerFragment.setArguments(args);
        return playerFragment;
    }

    public StreamPlayerFragment() {
        super("摄像机");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new OkHttpClient();
        Log.d("yzy", "--------StramPlayer----onCreate------");
        mMediaUrl = getArguments().getString(KEY_MEDIA_URL);
        IntentFilter filter = IntentFilterFactory.getIntentFilter(5);
        filter.addAction("TAKE_PHOTO_OVER");
        filter.addAction("TAKE_PHOTO_FAILTURE");
        filter.addAction("recording");
        filter.addAction("stop_recording");
        getActivity().registerReceiver(receiver, filter);
    }

    // 开始闪烁
    private void setFlickerAnimation(ImageView iv_recoding) {
        final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(750);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        iv_recoding.setAnimation(animation);
    }

    // 停止闪烁
    private void stopFlickerAnimation(ImageView iv_recoding) {
        final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.cancel();
        iv_recoding.setAnimation(animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.preview_player, container, false);
        final DisplayMetrics metrics = new DisplayMetrics();

        tv_connectTip = myView.findViewById(R.id.tv_connectTip);
        DeviceFunctionBar deviceFunctionBar = myView.findViewById(R.id.fragement_remote_devicefunctionbar);
        deviceFunctionBar.setDeviceFunctionBarInterface(this);
        mSurface = myView.findViewById(R.id.player_surface);
        mSurface.setHandler(mCameraStatusHandler);
        mSurface.setAr(16d / 9d);
        final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();
        disp.getMetrics(metrics);
        ib_takePhoto = myView.findViewById(R.id.ib_takePhoto);
        ib_takePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled before anything else so a second tap can't start another
                // snapshot. It comes back immediately when no DVR is connected. Otherwise it
                // returns only through the TAKE_PHOTO_OVER or TAKE_PHOTO_FAILTURE broadcast
                // handled by ReceiverForStreamFragment, 300 ms later.
                ib_takePhoto.setEnabled(false);
                if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                    CameraSnapShot camera = new CameraSnapShot(getActivity());
                    camera.execute();
                } else {
                    ib_takePhoto.setEnabled(true);
                    Application.showToast(R.string.tip_dvr_not_connect);
                }
            }
        });
        //Button-切换摄像机
        bt_change_camera = myView.findViewById(R.id.bt_change_camera);
        bt_change_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a DVR connection the tap does nothing.
                if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) return;
                // The switching method depends on the firmware version. If it is unknown,
                // getFwVersion fetches it first and then calls changeCamera itself. If the reply
                // has no FWversion line, FwVer stays empty and changeCamera takes the stream-URL
                // branch.
                if (Application.FwVer.isEmpty()) {
                    getFwVersion();
                } else {
                    changeCamera();
                }
            }
        });
        myHandler = new MyHandler();
        initOther();
        return myView;
    }

    /**
     * Switches the preview in one of two ways. With "DC" in the firmware version the device is
     * asked to swap sources through changeDcCamera, and the button stays disabled until that
     * request answers. Otherwise only the stream changes: for example ".../liveRTSP/av4" becomes
     * ".../liveRTSP/av5", playback restarts after 500 ms, and the label follows the new suffix
     * (av4 gives remote_camera_f, av5 gives remote_camera_r).
     */
    private void changeCamera() {
        if (Application.FwVer.contains("DC")) {
            changeDcCamera();
            bt_change_camera.setEnabled(false);
        } else {
            // stop() comes before the URL change so the old player is released and any pending
            // creation is cancelled. The new player then opens the new URL.
            stop();
            mMediaUrl = mMediaUrl.endsWith("av4") ? mMediaUrl.replace("av4", "av5") : mMediaUrl.replace("av5", "av4");
            play(500);
            if (mMediaUrl.endsWith("av4")) {
                bt_change_camera.setText(R.string.remote_camera_f);
            } else {
                bt_change_camera.setText(R.string.remote_camera_r);
            }
        }
    }

    /**
     * Fetches the camera menu and stores the value of the first line containing "FWversion" in
     * Application.FwVer. The value is the text after the first '=': a line "...FWversion=DC_V1"
     * stores "DC_V1", which changeCamera then routes to changeDcCamera. A failed request shows a
     * toast and does not switch.
     */
    private void getFwVersion() {
        String uri = "http://" + CameraCommand.getCameraIp() + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.*";
        Request request = new Request.Builder().url(uri).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Application.showToast(R.string.message_setting_failed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = Objects.requireNonNull(response.body()).string();
                Log.d(TAG, "onResponse: " + resp);
                // The body is split on "\n" and scanned line by line; the loop stops at the first
                // match, so later FWversion lines are ignored.
                for (String line : resp.split("\n")) {
                    if (line.contains("FWversion")) {
                        Application.FwVer = line.split("=")[1];
                        break;
                    }
                }
                // OkHttp calls back on a worker thread, and changeCamera touches views, so it is
                // posted to the UI thread. getActivity() is null once the fragment is detached,
                // and the catch drops the late reply as onResume's callbacks do.
                try {
                    getActivity().runOnUiThread(StreamPlayerFragment.this::changeCamera);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Returns the same layout that onCreateView inflates.
     */
    @Override
    public int getLayoutViewId() {
        return R.layout.preview_player;
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onResume() {
        Request request = new Request.Builder().url("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.*").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed menu query still starts playback with the current mMediaUrl. The catch
                // drops the call when getActivity() is null because the fragment has been
                // detached.
                try {
                    getActivity().runOnUiThread(() -> playLiveStream());
                } catch (Throwable ignored) {
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                // When the reply contains either fixed string, the URL is rebuilt from DVR_IP with
                // the av4 suffix. An av5 choice made by changeCamera is lost on the next resume
                // for such devices.
                if (resp.contains("20211501") || resp.contains("202101820")) {
                    mMediaUrl = "rtsp://" + Application.DVR_IP + "/liveRTSP/av4";
                }
                try {
                    getActivity().runOnUiThread(() -> playLiveStream());
                } catch (Throwable ignored) {
                }
            }
        });
        // Repeats the surface setup from onCreateView before the next player is created, and skips
        // it if either object is missing.
        if (mSurface != null && mCameraStatusHandler != null) {
            mSurface.setHandler(mCameraStatusHandler);
            mSurface.setAr(16d / 9d);
        }
        try {
            // Both Handlers are created in onResume, so their runnables run on the main thread
            // after the given delays.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getRearCameraStatus();
                }
            }, 200);
            // Rear status is asked for a second time here. On "ok" it sets iRearCamStatus to 1 and
            // calls getCameraCamid again. Unlike getRearCameraStatus, it does nothing for other
            // statuses.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //增加获取后视摄像头状态
                    URL RearCamstatusUrl = CameraCommand.commandGetRearCamera();
                    if (WifiAdmin2.getInstance().isConnectedDVR(getContext()) && RearCamstatusUrl != null) {
                        AiproInternet.AsyncHttpGet(RearCamstatusUrl.toString(), new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                FragmentActivity pActivity = getActivity();
                                try {
                                    // A null reply skips this test but then throws on the next
                                    // line. A reply shorter than three characters throws in
                                    // substring. The catch below logs both, and the state stays
                                    // unchanged.
                                    if (responseString != null && responseString.substring(0, 3).equals("709")) {
                                        mCareamid = 0;
                                    }
                                    if (responseString.toLowerCase().contains("ok")) {
                                        // Takes the text between "Camera.Menu.status.rearCam=" and
                                        // the next line separator; a reply "...rearCam=OK\n..."
                                        // yields "OK". A reply without the key throws
                                        // ArrayIndexOutOfBoundsException, which is caught.
                                        String status = responseString.split("Camera.Menu.status.rearCam=")[1].split(System.getProperty("line.separator"))[0];
                                        Logd("LHP RearCamStatus : " + status);
                                        if (status != null && pActivity != null) {
                                            if (status.toLowerCase().equals("ok")) {
                                                iRearCamStatus = 1;
                                                getCameraCamid();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Logd("LHP GetCameraCamid Response : " + responseString);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Application.showToast(R.string.message_setting_failed);
                                Log.e("MYZ", "onFail 777777777");
                                Logd("LHP GetCameraCamid Error!");
                            }
                        });
                    }
                }
            }, 800);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        stop();
        super.onStop();
    }

    /**
     * Cancels a player creation still waiting in play(). Guarded by mPlaying, so repeated calls
     * from onPause, onStop, onHiddenChanged and onDestroy release the player only once. It also
     * restores the 16:9 ratio.
     */
    private void stop() {
        // This runs before the mPlaying check because a creation still waiting in play() has not
        // yet set mPlaying.
        playHandler.removeCallbacksAndMessages(null);
        if (mPlaying) {
            mPlaying = false;

            mSurface.releasePlayer();
            mSurface.setAr(16d / 9d);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logd("----------onHiddenChanged---" + hidden);
        if (hidden) {
            stop();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * mPlaying becomes true only when the delayed runnable runs. A stop() during the delay cancels
     * the runnable, so no player is created. The player uses whatever mMediaUrl holds when it
     * runs.
     */
    public void play(int delay_time) {
        // A detached fragment schedules nothing. The runnable uses mSurface, so the view has to
        // exist when it fires.
        if (getActivity() != null) {
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("tan", "播放" + mMediaUrl);
                    mSurface.createPlayer(mMediaUrl, true, 600);
                    mPlaying = true;
                }
            }, delay_time);
        }
    }

    /**
     * Plays after a 500 ms delay when a DVR is connected. Otherwise it only shows the
     * camera-connect tip, with no retry.
     */
    private void playLiveStream() {
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
            //开始播放视频
            play(500);
        } else {
            //设置错误提示
            setConnectTip(Application.getAppString(R.string.tip_camera_connect));
        }
    }

    /**
     * The function-bar callbacks with empty bodies ignore those buttons.
     */
    @Override
    public void onClickChangeDevice() {

    }

    /**
     * Opens CloudLivePayerAct on the current mMediaUrl, marked as a live stream. Pending status
     * messages are removed first so queued codes don't change the tip while the other screen is
     * open. The activity starts it with request code 100, so the result goes to the activity. The
     * preview here is released by onPause/onStop.
     */
    @Override
    public void onClickFullScreen() {
        Log.e("hxx", "--onClickFullScreen--");
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
            Intent intent = new Intent(getActivity(), CloudLivePayerAct.class);
            intent.putExtra("intent-extra_playurl", mMediaUrl);
            intent.putExtra("intent-extra_playfilename", Application.getAppString(R.string.camera));
            intent.putExtra("intent-extra_islive", true);
            mCameraStatusHandler.removeCallbacksAndMessages(null);
            getActivity().startActivityForResult(intent, 100);
        } else {
            Log.d("tanzy", "未连接DVR");
        }
    }

    @Override
    public void onClickPreview() {

    }

    @Override
    public void onClickPhotograph() {

    }

    @Override
    public void onClickPauseOrPlay() {

    }

    @Override
    public void onClickStop() {

    }

    @Override
    public void onClickDelete() {

    }

    /**
     * The settings button runs the device-side camera switch directly, without disabling
     * bt_change_camera first.
     */
    @Override
    public void onClickSetting() {
        changeDcCamera();
    }

    /**
     * Removes the receiver that showFragment registers, so it must follow a showFragment call.
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
     */
    @Override
    public void hideFragment() {
        super.hideFragment();
        getActivity().unregisterReceiver(broadcastReceiverForRemoteFragment);
        stop();
    }

    @Override
    public void showFragment() {
        // Each show registers the remote receiver again, and the matching hideFragment removes it.
        super.showFragment();
        initReceiver();
    }

    public void setConnectTip(String text) {
        tv_connectTip.setText(text);
    }

    @Override
    public void initMember() {
        broadcastReceiverForRemoteFragment = new BroadcastReceiverForRemoteFragment();
    }

    @Override
    public void initOther() {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                String[] needCheckPermission = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                if (checkPermissionAllGranted(needCheckPermission) == false) { //没权限，申请权限
                    ActivityCompat.requestPermissions(getActivity(), needCheckPermission, MY_PERMISSION_REQUEST_CODE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void findWidget() {

    }

    /**
     * Request code passed to requestPermissions; the result is reported to the activity under this
     * number.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Builds one filter from IntentFilterFactory preset 5 with preset 4 added through the
     * two-argument overload, plus six more actions. It is registered on the activity and skipped
     * when detached.
     */
    public void initReceiver() {
        if (getActivity() != null) {
            IntentFilter mIntentFilter = IntentFilterFactory.getIntentFilter(5);
            IntentFilterFactory.getIntentFilter(4, mIntentFilter);
            mIntentFilter.addAction("TAKE_PHOTO_OVER");
            mIntentFilter.addAction("upload_complete");
            mIntentFilter.addAction("TAKE_PHOTO_FAILTURE");
            mIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            mIntentFilter.addAction("udpRcvMsg");
            mIntentFilter.addAction("hotspotconnect");
            getActivity().registerReceiver(broadcastReceiverForRemoteFragment, mIntentFilter);
        }
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            int ContextComoatResult = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (ContextComoatResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the device which camera feeds the preview and stores it in mCareamid. "front" gives 0,
     * "rear" gives 1, and any other value gives 0; for example "...Camid=rear\n" sets 1. The label
     * is refreshed 100 ms later. A failed request shows a toast and changes nothing.
     */
    private void getCameraCamid() {
        URL camidUrl = CameraCommand.commandGetCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()) && camidUrl != null) {
            AiproInternet.AsyncHttpGet(camidUrl.toString(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    FragmentActivity pActivity = getActivity();
                    try {
                        // A reply starting with "709" resets to front, but parsing continues. If
                        // the reply also contains "ok", the Camid line decides the final value.
                        if (responseString != null && responseString.substring(0, 3).equals("709")) {
                            mCareamid = 0;
                        }
                        if (responseString.toLowerCase().contains("ok")) {
                            // The camera id is compared case-sensitively, while the "ok" test
                            // above ignores case.
                            String cameraid = responseString.split("Camera.Preview.Source.1.Camid=")[1].split(System.getProperty("line.separator"))[0];
                            Logd("LHP Camid : " + cameraid);
                            if (cameraid != null && pActivity != null) {
                                if (cameraid.equals("front")) {
                                    mCareamid = 0;
                                } else if (cameraid.equals("rear")) {
                                    mCareamid = 1;
                                } else {
                                    mCareamid = 0;
                                }
                            } else {
                                mCareamid = 0;
                            }
                            // The label update runs 100 ms later through a Handler created in this
                            // callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCameraIDStatus();
                                }
                            }, 100);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logd("LHP GetCameraCamid Response : " + responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Application.showToast(R.string.message_setting_failed);
                    Log.e("MYZ", "onFail 8888888");
                    Logd("LHP GetCameraCamid Error!");
                }
            });
        }
    }

    /**
     * Reads the rear-camera status and reacts in three ways. "ok" sets 1 and reads the current
     * camera. "nosignal" sets -1 and refreshes the label, which setCameraIDStatus leaves
     * unchanged. Any other status sets 0, and if the device still previews the rear camera, a
     * switch to front is sent and playback restarts.
     */
    private void getRearCameraStatus() {
        URL RearCamstatusUrl = CameraCommand.commandGetRearCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()) && RearCamstatusUrl != null) {
            AiproInternet.AsyncHttpGet(RearCamstatusUrl.toString(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    FragmentActivity pActivity = getActivity();
                    try {
                        if (responseString != null && responseString.substring(0, 3).equals("709")) {
                            mCareamid = 0;
                        }
                        if (responseString.toLowerCase().contains("ok")) {
                            String status = responseString.split("Camera.Menu.status.rearCam=")[1].split(System.getProperty("line.separator"))[0];
                            Logd("LHP RearCamStatus : " + status);
                            if (status != null && pActivity != null) {
                                if (status.toLowerCase().equals("ok")) {
                                    iRearCamStatus = 1;
                                    getCameraCamid();
                                } else if (status.toLowerCase().equals("nosignal")) {
                                    iRearCamStatus = -1;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCameraIDStatus();
                                        }
                                    }, 100);
                                } else {
                                    iRearCamStatus = 0;
                                    URL camidUrl = CameraCommand.commandGetCamera();
                                    if (WifiAdmin2.getInstance().isConnectedDVR(getContext()) && camidUrl != null) {
                                        AiproInternet.AsyncHttpGet(camidUrl.toString(), new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                FragmentActivity pActivity = getActivity();
                                                try {
                                                    if (responseString != null && responseString.substring(0, 3).equals("709")) {
                                                        mCareamid = 0;
                                                    }
                                                    if (responseString.toLowerCase().contains("ok")) {
                                                        String cameraid = responseString.split("Camera.Preview.Source.1.Camid=")[1].split(System.getProperty("line.separator"))[0];
                                                        Logd("LHP Camid : " + cameraid);
                                                        if (cameraid != null && pActivity != null) {
                                                            // The device already previews the front camera, so
                                                            // nothing is sent.
                                                            if (cameraid.equals("front")) {
                                                            } else if (cameraid.equals("rear")) {
                                                                // rear camera is active without a working rear signal: switch back to front
                                                                URL changeCameraUrl = CameraCommand.commandChangeCamera("front");
                                                                if (changeCameraUrl != null) {
                                                                    AiproInternet.AsyncHttpGet(changeCameraUrl.toString(), new TextHttpResponseHandler() {
                                                                        @Override
                                                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                                            if (responseString != null && responseString.toLowerCase().contains("ok")) {
                                                                                // The local id becomes front (0) only after the
                                                                                // device answers "ok". A failed switch leaves
                                                                                // mCareamid unchanged.
                                                                                mCareamid = 0;
                                                                                Application.showToast(R.string.message_setting_succeed);
                                                                                setCameraIDStatus();
                                                                                // The player is recreated after 800 ms on the same
                                                                                // mMediaUrl, so it reconnects to the source the
                                                                                // device now streams.
                                                                                stop();
                                                                                play(800);
                                                                            } else {
                                                                                Application.showToast(R.string.message_setting_failed);
                                                                                Log.e("MYZ", "onFail 99999999");
                                                                            }
                                                                            Logd("LHP ChangeCamera Response : " + responseString);
                                                                            // The button is enabled again even though this path
                                                                            // did not disable it.
                                                                            bt_change_camera.setEnabled(true);
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    setCameraIDStatus();
                                                                                }
                                                                            }, 100);
                                                                        }

                                                                        @Override
                                                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                                            Application.showToast(R.string.message_setting_failed);
                                                                            Log.e("MYZ", "onFail 1010");
                                                                            bt_change_camera.setEnabled(true);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Logd("LHP GetCameraCamid Response : " + responseString);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                Application.showToast(R.string.message_setting_failed);
                                                Log.e("MYZ", "onFail 11-11-11");
                                                Logd("LHP GetCameraCamid Error!");
                                            }
                                        });
                                    }
                                    // This runs right after the camid query is sent, not after its
                                    // reply. With iRearCamStatus at 0 it clears the label.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCameraIDStatus();
                                        }
                                    }, 100);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logd("LHP GetCameraCamid Response : " + responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("MYZ_F", "onFail:GetCameraCamid Error!");
                    Logd("LHP GetCameraCamid Error!");
                }
            });
        }
    }

    /**
     * Switches the device to the other camera, but only when the rear camera reports "ok".
     * mCareamid 0 requests "rear" and 1 requests "front". Nothing is sent without a DVR connection
     * or a status URL. Each HTTP reply path below enables bt_change_camera again, which
     * changeCamera disabled.
     */
    public void changeDcCamera() {
        URL RearCamstatusUrl = CameraCommand.commandGetRearCamera();
        if (WifiAdmin2.getInstance().isConnectedDVR(getContext()) && RearCamstatusUrl != null) {
            AiproInternet.AsyncHttpGet(RearCamstatusUrl.toString(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    FragmentActivity pActivity = getActivity();
                    try {
                        if (responseString != null && responseString.substring(0, 3).equals("709")) {
                            mCareamid = 0;
                        }
                        if (responseString.toLowerCase().contains("ok")) {
                            String status = responseString.split("Camera.Menu.status.rearCam=")[1].split(System.getProperty("line.separator"))[0];
                            Logd("LHP RearCamStatus : " + status);
                            if (status != null && pActivity != null) {
                                if (status.toLowerCase().equals("ok")) {
                                    iRearCamStatus = 1;
                                    URL changeCameraUrl = null;
                                    if (mCareamid == 0) {
                                        changeCameraUrl = CameraCommand.commandChangeCamera("rear");
                                    } else {
                                        changeCameraUrl = CameraCommand.commandChangeCamera("front");
                                    }
                                    if (changeCameraUrl != null) {
                                        AiproInternet.AsyncHttpGet(changeCameraUrl.toString(), new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                if (responseString != null && responseString.toLowerCase().contains("ok")) {
                                                    // The id flips only after the device answers "ok",
                                                    // e.g. 0 becomes 1, so the local id keeps matching
                                                    // the device. A refused switch leaves it as it was.
                                                    mCareamid = (mCareamid == 0 ? 1 : 0);
                                                    setCameraIDStatus();
                                                    // stop() then play(800) rebuilds the player so it
                                                    // picks up the stream of the newly selected camera.
                                                    stop();
                                                    play(800);
                                                } else {
                                                    Application.showToast(R.string.message_setting_failed);
                                                    Log.e("MYZ", "onFail 13131313131");
                                                }
                                                Logd("LHP ChangeCamera Response : " + responseString);
                                                bt_change_camera.setEnabled(true);
                                                // The label is set again 100 ms later, in addition
                                                // to the immediate update above.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setCameraIDStatus();
                                                    }
                                                }, 100);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                Application.showToast(R.string.message_setting_failed);
                                                Log.e("MYZ", "onFail 14141414141");
                                                bt_change_camera.setEnabled(true);
                                            }
                                        });
                                    }
                                } else if (status.toLowerCase().equals("nosignal")) {
                                    // With no rear signal, no switch is sent. The -1 matches no
                                    // branch in setCameraIDStatus, so the label keeps its last
                                    // text.
                                    iRearCamStatus = -1;
                                    bt_change_camera.setEnabled(true);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCameraIDStatus();
                                        }
                                    }, 100);
                                } else {
                                    // Unknown rear status: no switch is sent, the button is
                                    // enabled again, and the label is cleared by setCameraIDStatus.
                                    iRearCamStatus = 0;
                                    bt_change_camera.setEnabled(true);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setCameraIDStatus();
                                        }
                                    }, 100);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logd("LHP GetCameraCamid Response : " + responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed status query re-enables the button so the user can try again.
                    Application.showToast(R.string.message_setting_failed);
                    bt_change_camera.setEnabled(true);
                    Log.e("MYZ", "onFail 15151515151");
                    Logd("LHP GetCameraCamid Error!");
                }
            });
        }
    }

    /**
     * Derives the button label from both state fields. Status 0 clears it. Status 1 shows
     * remote_camera_f for id 0 and remote_camera_r for id 1; for example status 1 with id 1 shows
     * the rear label. Status -1 leaves the text untouched.
     */
    private void setCameraIDStatus() {
        if (iRearCamStatus == 0) {
            bt_change_camera.setText("");
        } else if (mCareamid == 0 && iRearCamStatus == 1) {
            bt_change_camera.setText(R.string.remote_camera_f);
        } else if (mCareamid == 1 && iRearCamStatus == 1) {
            bt_change_camera.setText(R.string.remote_camera_r);
        }
    }

    /**
     * Given to the VideoViewer in onCreateView and onResume. It switches on arg1, not on what.
     * Codes 1001 and 1002 clear the connection tip, 1003 to 1005 show the camera-connect tip, and
     * other codes go only to the superclass.
     */
    public Handler mCameraStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1001:
                    setConnectTip("");
                    break;
                case 1002:
                    setConnectTip("");
                    break;
                case 1003:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;
                case 1004:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;
                case 1005:
                    setConnectTip(Application.getAppString(R.string.tip_camera_connect));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles only what == 2: the String in obj becomes the connection tip, and the progress bar
     * is hidden when one is set. Other codes are ignored.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:

                    String errorStr = (String) msg.obj;
                    setConnectTip(errorStr);
                    if (mProgressDialog != null) {
                        mProgressDialog.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    private BroadcastReceiverForRemoteFragment broadcastReceiverForRemoteFragment;

    /**
     * Registered by initReceiver between showFragment and hideFragment. Besides marking photos as
     * allowed again, it reads rear-camera status pushed in "udpRcvMsg" broadcasts.
     */
    class BroadcastReceiverForRemoteFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent mIntent) {
            Log.d("MYZ", "---onReceive---" + mIntent.getAction());
            if (mIntent.getAction().equals("hotspotconnect")) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } catch (Throwable ignored) {
                        }
                    }
                }, 2000);

            }
            if (mIntent.getAction().equals("TAKE_PHOTO_OVER") || mIntent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                allowTakePhoto = true;
            }
            if (mIntent.getAction().equals("upload_complete")) {
            } else {
                if (mIntent.getAction().equals("udpRcvMsg")) {
                    Message msg = new Message();
                    msg.obj = mIntent.getStringExtra("udpRcvMsg");
                    msg.what = 1;
                    // Pushes without "status.rearCam=" give a single-element array and are ignored
                    // by the length check.
                    String[] params = msg.obj.toString().split("status.rearCam=");
                    if (params.length > 1) {
                        // The text up to the line separator is stripped of blanks by
                        // StringUtil.replaceBlank and compared case-insensitively. "ok" sets 1,
                        // and anything else, "nosignal" included, sets 0, so the label is cleared
                        // rather than kept.
                        String status = params[1].split(System.getProperty("line.separator"))[0];
                        status = StringUtil.replaceBlank(status);
                        if (status.toLowerCase().equals("ok")) {
                            iRearCamStatus = 1;
                        } else {
                            iRearCamStatus = 0;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setCameraIDStatus();
                            }
                        }, 100);
                    }
                }
            }
        }
    }

    /**
     * Reacts to the actions added in onCreate. Photo results re-enable the snapshot button after
     * 300 ms and show a success or failure toast. "recording" shows the blinking indicator.
     * "stop_recording" and "wifi_close_state" hide it and stop the blink.
     */
    class ReceiverForStreamFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MYZ", "---onReceive---" + intent.getAction());
            if (intent.getAction().equals("TAKE_PHOTO_OVER")) {
                Logd("---------------TAKE_PHOTO_OVER--- ");
                try {
                    // The Handler is created in onReceive, which runs on the main thread, so the
                    // button is re-enabled there 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ib_takePhoto.setEnabled(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application.showToast(R.string.tip_remote_photo_success);
            }
            if (intent.getAction().equals("TAKE_PHOTO_FAILTURE")) {
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ib_takePhoto.setEnabled(true);
                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Application.showToast(R.string.tip_remote_photo_failure);
            }
            if (intent.getAction().equals("recording")) {
                // The indicator is found through the static myView, so this needs onCreateView to
                // have run.
                ImageView temp = myView.findViewById(R.id.flicker);
                temp.setVisibility(ImageView.VISIBLE);
                setFlickerAnimation(temp);
            }
            if (intent.getAction().equals("stop_recording")) {
                ImageView temp = myView.findViewById(R.id.flicker);
                temp.setVisibility(ImageView.GONE);
                stopFlickerAnimation(temp);
            }
            if (intent.getAction().equals("wifi_close_state")) {
                ImageView temp = myView.findViewById(R.id.flicker);
                temp.setVisibility(ImageView.GONE);
                stopFlickerAnimation(temp);
            }
        }
    }

}
