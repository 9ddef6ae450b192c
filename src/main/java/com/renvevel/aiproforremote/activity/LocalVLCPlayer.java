/*
 * Abstract activity that plays a video file or stream on a VideoViewer surface and, for recorded
 * files, draws the GPS track parsed from the file on a Google map with a marker that follows
 * playback. onResume builds the player, starts GPS parsing on a worker thread, then requests the
 * map; onMapReady polls briefly for the parsed points and draws the polyline and marker. The
 * surface reports back through mCameraStatusHandler by msg.arg1 code: layout done sets the total
 * duration, progress updates move the seek bar, time text and marker, and end of playback resets
 * the controls. The previous and next buttons walk the paths list with curPos, stopping the
 * current player, clearing the track and repeating the same load steps for the new path. When
 * mBaseVideoPlayerBar is still null at initOther, the auto-hide tools are never created.
 */
package com.renvevel.aiproforremote.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.BaseVideoPlayerBarInt;
import com.renvevel.aiproforremote.appinterface.OnGetClassObjectInt;
import com.renvevel.aiproforremote.aviparser.Gvp3gpParserRMGoogle;
import com.renvevel.aiproforremote.fragment.LocalAutoHideTool;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.util.TimeUtil;
import com.renvevel.aiproforremote.widget.BaseVideoPlayerBar;
import com.renvevel.aiproforremote.widget.LockDialog;
import com.renvevel.aiproforremote.widget.VideoViewer;
import com.dashCam.Ampire.R;
import com.geek.thread.GeekThreadManager;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.geek.thread.task.GeekThread;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;

import org.videolan.libvlc.LibVLC;

import tw.com.a_i_t.IPCamViewer.CameraSnapShot;

public abstract class LocalVLCPlayer extends BaseActivity implements BaseVideoPlayerBarInt, OnGetClassObjectInt, OnMapReadyCallback {
    public static final String TAG = "Aipro-VLCPlayer";

    ImageView iv_alpha;

    //点击会隐藏的区域

    public RelativeLayout rlayout_root;
    /**
     * Wraps the player bar; each touch-up toggles it, and most buttons force it visible.
     */
    LocalAutoHideTool mAutoHideTool_Top;
    //点击会消失的seekbar 区域
    public RelativeLayout rl_seekbar;
    //进度条
    SeekBar sb_time;
    //当前时间
    TextView tv_time_current;
    //总时间
    TextView tv_time_total;
    //调节透明度的seekbar
    SeekBar sb_alpha;
    //调节音量的seekbar
    SeekBar sb_volumn;
    //透明底色rl
    public RelativeLayout rl_alpha;
    //播放
    ImageView iv_plaOrPause;
    //点击切换播放暂停
    ImageView iv_plaOrPause2;
    //下一个
    ImageView iv_next;
    //上一个
    ImageView iv_pre;
    //调节音量显示的
    ImageView iv_volumn;
    //点击出现的seekbar区域
    public RelativeLayout rl_seekbar_volumn;
    /**
     * Wraps the volume seek region; only showVolumnRL toggles it.
     */
    LocalAutoHideTool mAutoHideTool_SeekBar_Volumn;
    /**
     * Set by finishStatus when the surface reports the end of playback; the play/pause button then
     * rebuilds the player instead of resuming it.
     */
    private boolean isFinish = false;
    private FrameLayout mSurfaceFrame;
    /**
     * Loading indicator, shown by initVideoPlayer and hidden when the surface reports its first
     * layout.
     */
    ProgressBar pb;
    public LibVLC mLibVLC;
    private VideoViewer mSurface;
    /**
     * Injected through setVideoPlayerBar; if it is absent at initOther, none of the auto-hide
     * tools exist.
     */
    public BaseVideoPlayerBar mBaseVideoPlayerBar;
    //是否为直播
    boolean isLive;
    public RelativeLayout rl_live;
    //自动隐藏工具类
    LocalAutoHideTool mAutoHideTool_SeekBar;
    /**
     * Wraps the playback control row, which is hidden in live mode and never toggled there.
     */
    LocalAutoHideTool mAutoHideTool_Control;
    public RelativeLayout rl_control;
    //拍照
    ImageView iv_takePhoto;
    //预警拍照
    ImageView iv_warringPhoto;

    //锁定按钮
    CheckBox cb_bright;
    //锁定的Dialog
    LockDialog lDialog;

    //当前播放的所有文件路径,在查看的文件
    ArrayList<String> paths;
    //当前播放文件在paths中的下标
    int curPos;
    public static String mRecordStatus = "";

    //时间隐藏区域
    public RelativeLayout rl_seekbar_time;

    /**
     * Both overloads log through Application.Loge; this one takes the tag from the caller, the
     * other uses TAG.
     */
    public void Logd(String iString, String message) {
        Application.Loge(iString, message);
    }

    @Override
    public void Logd(String message) {
        Application.Loge(TAG, message);
    }

    /**
     * Both volume values are read once in initOther and only logged in this class.
     */
    int maxVolume;//最大音量
    int currentVolume;//当前音量
    /**
     * Path or URL of the file being played; pre/next replace it, and the delayed play runnable and
     * the GPS worker read it later to pick the current file.
     */
    protected String mPath;
    AudioManager mAudioManager;

    private CameraPosition mCameraPosition;
    private GoogleMap mMap;
    private Marker mMarket;
    private MarkerOptions mMarkerOptions;
    /**
     * Written by the GPS worker thread and read on the main thread by the status handler and
     * checkGPSDate; volatile so the main thread sees the new list reference.
     */
    private volatile ArrayList<LatLng> gpsDate;
    private OnMapReadyCallback onMapReadyCallback;
    /**
     * Zero until the surface reports its layout; while zero, seeking is ignored and the GPS index
     * is not scaled against a real duration.
     */
    private long totalTime;
    private int iGpsIndex = 0;
    /**
     * True only between a delayed player creation and the next stop(), so the player is released
     * once per creation.
     */
    private boolean mPlaying;
    /**
     * Kept apart from mCameraStatusHandler so stop() can drop a pending player creation without
     * dropping status messages from the surface.
     */
    private final Handler playHandler = new Handler();

    /**
     * The GPS parse is started before the map is requested, so the worker has a head start on the
     * short polling done in onMapReady.
     */
    @Override
    protected void onResume() {
        onMapReadyCallback = this;
        initVideoPlayer();
        super.onResume();
        getGPSDate(mPath);
        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mv_google)).getMapAsync(onMapReadyCallback);

    }

    /**
     * Pausing cancels or releases the player; onResume creates a new one from mPath.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stop();
    }

    /**
     * Cancels a player creation still waiting in play(), and releases the player at most once per
     * creation, guarded by mPlaying.
     */
    private void stop() {
        // A null token removes every pending runnable on playHandler, i.e. a play() creation not
        // yet run.
        playHandler.removeCallbacksAndMessages(null);
        if (mPlaying) {
            mPlaying = false;
            mSurface.releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        Logd("--------LocalVLCPlayer  onDestroy------");
        stop();
        if (mLibVLC != null && mPlaying) {
            mPlaying = false;
            mLibVLC = null;
        }
        // Drops surface status messages still queued, so none reach the views after the activity
        // is destroyed.
        mCameraStatusHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Every touch refreshes the bar's time; only a touch-up toggles the bars, and the seek and
     * volume regions are always closed then.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mBaseVideoPlayerBar.setTime();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mAutoHideTool_Top.viewShowStateChange();
            if (!isLive) {
                mAutoHideTool_Control.viewShowStateChange();
            }
            rl_seekbar.setVisibility(View.GONE);
            rl_seekbar_volumn.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the text after the last '/', e.g. "/sdcard/DCIM/a.mp4" gives "a.mp4"; a path with no
     * '/' is shown whole, and a name of "av" gets the live label.
     */
    public void setTitle(String iPath) {
        try {
            String name = iPath.substring(iPath.lastIndexOf("/") + 1, iPath.length());
            mBaseVideoPlayerBar.setTitle(name);
            if (name.equals("av")) {
                mBaseVideoPlayerBar.setTitle("直播");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the path from getUrl first and the intent extra second, then sets curPos, control
     * visibility and the auto-hide tools.
     */
    @Override
    protected void initOther() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        isLive = getIntent().getBooleanExtra("intent-extra_islive", false);
        Logd("---volume------max:" + maxVolume + " ,current:" + currentVolume);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lDialog = new LockDialog(this);
        mPath = getUrl();
        if (mPath == null) {
            mPath = getIntent().getStringExtra("intent_extra_url");
        }
        Logd("mPath:" + mPath);
        // Playback mode shows the toggling play/pause button; live mode hides the control row and
        // the time seek region.
        if (!isLive) { //回放时添加
            rl_live.setVisibility(View.GONE);
            //点击切换播放暂停只在回放时显示
            iv_plaOrPause.setVisibility(View.GONE);
            iv_plaOrPause2.setVisibility(View.VISIBLE);
        } else {
            rl_live.setVisibility(View.VISIBLE);
            rl_control.setVisibility(View.GONE);
            rl_seekbar_time.setVisibility(View.GONE);
        }
        try{
            paths = getIntent().getStringArrayListExtra("intent-extra_playurl_all");
            if (paths!=null){
                Iterator<String> iterator = paths.iterator();
                int position=0;
                while (iterator.hasNext()){
                    String next = iterator.next();
                    Logd(next);
                    // Matching is by substring and the last match wins; e.g. paths ["/a/1.mp4",
                    // "/a/2.mp4"] with mPath "2.mp4" gives curPos 1, and with no match curPos
                    // stays 0.
                    if (next.contains(mPath)){
                        curPos=position;
                    }
                    position++;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A path containing "live" hides the time seek bar, one containing "rtsp" disables it;
        // initVideoPlayer checks "rtsp" again for each new path.
        if (mPath.contains("live")) {
            sb_time.setVisibility(View.GONE);
        }
        if (mPath.contains("rtsp")) {
            sb_time.setEnabled(false);
        }
        if (mBaseVideoPlayerBar == null) {
            Logd("mBaseVideoPlayerBar is null");
            return;
        }
        mAutoHideTool_Top = new LocalAutoHideTool(mBaseVideoPlayerBar);
        mAutoHideTool_Control = new LocalAutoHideTool(rl_control);
        mAutoHideTool_SeekBar = new LocalAutoHideTool(rl_seekbar);
        mAutoHideTool_SeekBar_Volumn = new LocalAutoHideTool(rl_seekbar_volumn);
        rl_control.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logd("---------visibility--change-------" + visibility);
                // Closes both seek regions when the reported value equals View.GONE.
                if (visibility == View.GONE) {
                    rl_seekbar.setVisibility(View.GONE);
                    rl_seekbar_volumn.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Shows the bar and controls, toggles the volume region and hides the time region, so the two
     * seek regions are never opened together here.
     */
    public void showVolumnRL(View view) {
        mAutoHideTool_Top.viewToShow();
        mAutoHideTool_Control.viewToShow();
        mAutoHideTool_SeekBar_Volumn.viewShowStateChange();
        mAutoHideTool_SeekBar.viewToHide();
    }

    public void setVideoPlayerBar(BaseVideoPlayerBar player) {
        this.mBaseVideoPlayerBar = player;
    }

    @Override
    protected void findWidget() {
        isLive = getIntent().getBooleanExtra("intent-extra_islive", false);
        cb_bright = findViewById(R.id.cb_bright);
        rlayout_root = findViewById(R.id.act_video_player_rlayout_root);

        rl_live = findViewById(R.id.rl_live);
        pb = findViewById(R.id.PB_loading);

        tv_time_current = findViewById(R.id.tv_time_current);
        tv_time_total = findViewById(R.id.tv_time_total);

        rl_seekbar_time = findViewById(R.id.rl_seekbar_time);
        rl_control = findViewById(R.id.rl_control);
        rl_seekbar = findViewById(R.id.rl_seekbar);
        rl_alpha = findViewById(R.id.rl_alpha);
        rl_seekbar_volumn = findViewById(R.id.rl_seekbar_volumn);

        iv_plaOrPause = findViewById(R.id.iv_plaOrPause);
        iv_plaOrPause2 = findViewById(R.id.iv_plaOrPause2);
        iv_volumn = findViewById(R.id.iv_volumn);
        iv_pre = findViewById(R.id.iv_pre);
        Log("yzy", "------------findWidget----iv_pre");
        tv_time_current.setText("00:00");
        tv_time_total.setText("00:00");
        // Bars are shown before the bounds check, so a tap at the first file still gives feedback
        // without changing playback.
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoHideTool_Top.viewToShow();
                mAutoHideTool_Control.viewToShow();
                // At index 0 nothing changes; a positive curPos implies paths was non-null in
                // initOther.
                if (curPos<=0){
                    return;
                }
                curPos--;
                mPath=paths.get(curPos);
                Logd("curPos:"+curPos);
                // The order is: stop the old player, retitle, clear the old track, parse the new
                // one, ask the map again so onMapReady redraws, then create the new player.
                stop();
                setTitle(mPath);
                if (gpsDate != null) {
                    gpsDate.clear();
                }
                if (mMap != null) {
                    mMap.clear();
                }
                getGPSDate(mPath);
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mv_google)).getMapAsync(onMapReadyCallback);
                initVideoPlayer();
            }
        });
        iv_next = findViewById(R.id.iv_next);
        Log("yzy", "------------findWidget----iv_next");
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log("yzy", "------------iv_next-----");
                mAutoHideTool_Top.viewToShow();
                mAutoHideTool_Control.viewToShow();
                // Guards a missing list and the last index, e.g. with 3 paths and curPos 2 the tap
                // only shows the bars.
                if (paths == null || curPos>=paths.size()-1){
                    return;
                }
                curPos++;
                mPath=paths.get(curPos);
                stop();
                setTitle(mPath);
                if (gpsDate != null) {
                    gpsDate.clear();
                }
                if (mMap != null) {
                    mMap.clear();
                }
                getGPSDate(mPath);
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mv_google)).getMapAsync(onMapReadyCallback);
                initVideoPlayer();
            }
        });
        iv_plaOrPause2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the end of playback the surface cannot resume, so isFinish routes the tap
                // to a full rebuild through initVideoPlayer.
                if (mSurface.isPlaying()) {
                    //暂停
                    mSurface.pause();
                    iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_play);
                } else {
                    //播放
                    if (!isFinish) {
                        mSurface.play();
                    } else {
                        initVideoPlayer();
                    }
                    iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_stop);
                }
            }
        });
        iv_takePhoto = findViewById(R.id.iv_takePhoto);
        iv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the device photo command and starts a snapshot task for this activity,
                // then shows the bars as other buttons do.
                AmbaDeviceCommand.TakePhotoByUser();
                new CameraSnapShot(LocalVLCPlayer.this).execute();

                mAutoHideTool_Top.viewToShow();
                if (!(isLive)) {
                    mAutoHideTool_Control.viewToShow();
                }
            }
        });
        sb_alpha = findViewById(R.id.sb_alpha);

        sb_volumn = findViewById(R.id.sb_volumn);

        sb_time = findViewById(R.id.sb_time);
        sb_time.setOnSeekBarChangeListener(onTimeSeekBarChangeListener);

        iv_alpha = findViewById(R.id.iv_alpha);
        mSurface = findViewById(R.id.player_surface2);
        // The surface posts its status codes to mCameraStatusHandler, which drives the seek bar,
        // time texts and marker.
        mSurface.setHandler(mCameraStatusHandler);
        mSurfaceFrame = findViewById(R.id.player_surface_frame2);
        if (isLive) {
            mSurface.setAr(16.0 / 9);
        } else {
            mSurface.setAr(16.0 / 9);
        }

    }

    /**
     * Only user drags seek; progress set by the 1006 status message updates the bar without
     * seeking back. Seeks are ignored until totalTime is known or when the surface reports it
     * cannot seek.
     */
    private SeekBar.OnSeekBarChangeListener onTimeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if (!mSurface.isSeekable() || totalTime == 0) {
                    return;
                }
                // Clamps to the duration, e.g. progress 9000 with totalTime 8000 seeks to 8000.
                if (progress > totalTime) {
                    progress = (int) totalTime;
                }
                if (fromUser) {
                    mSurface.seekTo(progress);
                    tv_time_current.setText(TimeUtil.getMediaTime(progress));
                }
            } catch (Exception e) {
                Log.d("vlc-time", e.toString());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Dispatches on msg.arg1, not msg.what; unknown codes fall through to the default handling.
     */
    public Handler mCameraStatusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1005: //播放结束
                    finishStatus();
                    break;
                case 1002: //画面布局完成,可获取总时长
                    pb.setVisibility(View.GONE);
                    Log.d("tan", "LocalVLCPlayer MSG_VIDEOVIEWER_NEWLAYOUT");

                    // The duration comes from a static getter on VideoViewer and becomes the seek
                    // bar maximum, so progress and duration share one unit.
                    totalTime = VideoViewer.getTotalTime();
                    sb_time.setMax((int) totalTime);
                    tv_time_total.setText(TimeUtil.getMediaTime((int) totalTime));
                    break;
                case 1006: //播放进度更新
                    sb_time.setProgress((int) msg.obj);
                    int position = ((int) msg.obj);
                    if (gpsDate != null && gpsDate.size() > 0) {
                        // Uses long integer division: totalTime 60000 with 120 points gives 500
                        // per point, so position 30500 selects index 61. At the very end the index
                        // can equal the list size, which setMarkerPosition skips.
                        iGpsIndex = (int) (position / (totalTime / (gpsDate.size())));
                        setMarkerPosition(iGpsIndex);
                    }
                    tv_time_current.setText(TimeUtil.getMediaTime((int) msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Resets the seek bar and time text and shows the play icon; in live mode the play/pause
     * button is also disabled, since a stream cannot be replayed from here.
     */
    public void finishStatus() {
        iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_play);
        sb_time.setEnabled(false);
        isFinish = true;
        sb_time.setProgress(0);
        tv_time_current.setText("00:00");

        //直播时禁用按钮
        if (isLive) {
            iv_plaOrPause2.setEnabled(false);
        }
    }

    /**
     * Each call re-enables seeking for non-rtsp paths and clears isFinish before the delayed
     * creation; any exception, such as from a null mPath, is swallowed.
     */
    public void initVideoPlayer() {
        try {
            sb_time.setEnabled(!mPath.contains("rtsp"));
            iv_plaOrPause2.setBackgroundResource(R.drawable.selector_devicefunctionbar_imagebtn_stop);
            pb.setVisibility(View.VISIBLE);
            isFinish = false;
            playLiveStream();
        } catch (Exception e) {

        }
    }

    @Override
    public void clickBarExit() {
        finish();
    }

    /**
     * Only delays the auto-hide of the bar and controls; playback itself is not changed here.
     */
    @Override
    public void clickBarPauseOrPlay() {
        mAutoHideTool_Top.showDelay();
        mAutoHideTool_Control.showDelay();
    }


    private void playLiveStream() {
        // The 200 ms delay is the window in which stop() can still cancel the creation.
        play(200);
        mSurface.setKeepScreenOn(true);
    }


    /**
     * The player is created on the main thread after the delay, unless stop() cancels it first.
     * mPath is read when the runnable runs, not when it is posted, so the latest path set by
     * pre/next is the one played. Paths containing "rtsp:" or "http:" pass true to createPlayer;
     * all others pass false.
     */
    public void play(int millisecond) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("tan", "播放" + mPath);
                Log.d("MYZ_GPS1", "mPath = " + mPath);
                if (mPath.contains("rtsp:") || mPath.contains("http:")) {
                    mSurface.createPlayer(mPath, true, 600);
                } else {
                    mSurface.createPlayer(mPath, false, 600);
                }
                // mPlaying becomes true only after the delayed creation. Until then, stop()
                // cancels the creation instead.
                mPlaying = true;
            }
        };
        playHandler.postDelayed(runnable, millisecond);
    }

    @Override
    public int getContentViewId() {

        return R.layout.act_vlc_local_player;
    }

    /**
     * Runs on the main thread, so the polling in checkGPSDate blocks the UI while it waits.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        checkGPSDate();
    }


    /**
     * Clears the old points right away, so a stale track is not matched to new progress. The field
     * is replaced only when parsing succeeds and url is still the file playing. On failure it stays
     * cleared or null, and no track is drawn.
     */
    public void getGPSDate(final String url) {
        if (gpsDate != null) {
            gpsDate.clear();
        }
        GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                super.run();
                try {
                    ArrayList<LatLng> points = Gvp3gpParserRMGoogle.parse(url);
                    // If pre/next changed mPath while this file was parsing, its points are
                    // dropped rather than shown over the new video.
                    if (url.equals(mPath)) {
                        gpsDate = points;
                    }
                    Log.i("MYZ_GPS", "gpsDate =" + String.valueOf(gpsDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }


    /**
     * Checks up to six times with five 100 ms sleeps between them, about 500 ms in all; if parsing
     * takes longer, no track or marker is drawn for this map callback.
     */
    public void checkGPSDate() {
        if (gpsDate != null && gpsDate.size() > 0) {
            initMapDate(mMap);
        } else {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (gpsDate != null && gpsDate.size() > 0) {
                initMapDate(mMap);
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (gpsDate != null && gpsDate.size() > 0) {
                    initMapDate(mMap);
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (gpsDate != null && gpsDate.size() > 0) {
                        initMapDate(mMap);
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (gpsDate != null && gpsDate.size() > 0) {
                            initMapDate(mMap);
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (gpsDate != null && gpsDate.size() > 0) {
                                initMapDate(mMap);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Callers check that gpsDate is non-empty first, since the camera and marker both use the
     * first point. The map is cleared first so a track from the previous file does not remain.
     */
    private void initMapDate(GoogleMap googleMap) {
        LatLng[] points = gpsDate.toArray(new LatLng[gpsDate.size()]);
        if (googleMap != null) {
            googleMap.clear();
            googleMap.addPolyline(new PolylineOptions().add(points).color(getResources().getColor(R.color.innowa_yellow)).width(10f));
            // Centres on the first point at zoom 15 with a 30 degree tilt.
            mCameraPosition = new CameraPosition.Builder().target(gpsDate.get(0))
                    .zoom(15)
                    .tilt(30)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            //初始化marker
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_location);
            mMarkerOptions = new MarkerOptions()
                    .position(gpsDate.get(0))
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .title("Marker");

            mMarket = googleMap.addMarker(mMarkerOptions);
        }

    }

    /**
     * Skips indexes past the end and null entries; if no marker was drawn yet, the failure from
     * setPosition is caught and printed.
     */
    private void setMarkerPosition(int position) {
        if (gpsDate == null) {
            return;
        }


        if (position < gpsDate.size()) {
            if (gpsDate.get(position) != null) {
                try {
                    mMarket.setPosition(gpsDate.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d("LHP", "Marker moving : " + position + " : " + String.valueOf(gpsDate.get(position)));
        }

    }

    /**
     * Returns null here, so initOther falls back to the intent URL; subclasses can override it to
     * supply the path.
     */
    public String getUrl(){
        return null;
    }
}
