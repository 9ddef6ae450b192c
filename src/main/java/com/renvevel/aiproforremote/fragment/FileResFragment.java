/*
 * Local album page: it shows the videos, event videos and pictures stored on the phone, with a
 * count and a preview icon for each. Tiles open LocalResAct with a "type" extra (1 picture, 2
 * video) and an optional "isUrgent" extra (1 event, 2 lapse, 3 parking). Each onResume rescans
 * storage through FileUtils, sets a placeholder image for each empty list, updates the count
 * labels and hides the preview icons of empty lists. For each non-empty list, createThumb starts a
 * short thread that sends the handler a message with what 1 and arg1 equal to the list type. The
 * handler then shows that preview icon and fills it through the Thumbnail helpers.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.LocalResAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.renvevel.aiproforremote.util.thumbnail.Thumbnail;
import com.dashCam.Ampire.R;

import java.util.ArrayList;

// 本地资源
public class FileResFragment extends MainFragment implements MainFragmentManagerInterface {
    /**
     * Built in initMember with this fragment as its MainFragmentManagerInterface host. Page
     * switching from the buttons goes through MainAct's own manager instead.
     */
    MainFragmentManager mainFragmentManager;

    Button bt_dvr;
    Button bt_local;
    ImageView lv_item_localPicture;
    ImageView lv_item_localVideo;
    ImageView lv_item_UrgentVideo;
    ImageView lv_item_Lapse;
    ImageView lv_item_Parking;
    ImageView mIVLocalVideoRewind;
    ImageView mIvPictureRewind;
    ImageView mIvUrgentVideoRewind;
    ImageView mIvParkingRewind;
    ImageView mIvLapseRewind;

    TextView tv_item_localVideo;
    TextView tv_item_localPicture;
    TextView tv_item_UrgentVideo;
    ArrayList<String> PictureList;
    ArrayList<String> UrgentList;
    ArrayList<String> videoList;
    /**
     * Incremented by the handler, once per thumbnail message of each kind.
     */
    int localVideoThumbCount = 0;
    int localPictureThumbCount = 0;
    int localUrgentThumbCount = 0;
    int localParkingThumbCount = 0;
    int localLapseThumbCount = 0;
    /**
     * Built once when the fragment is constructed; string concatenation turns a null SD path into
     * the text "null" instead of throwing. The handler passes these directory paths to the
     * Thumbnail helpers.
     */
    String mRoot = "" + FileUtils.getInstance().getSDPATH();
    String mVideoDownPath = mRoot + "/Aipro/";
    String mUrgentDownPath = mRoot + "/Aipro/emer/";
    String mParkingDownPath = mRoot + "Aipro/parking/";
    String mLapseDownPath = mRoot + "Aipro/lapse/";

    private LinearLayout llLapse;
    private LinearLayout llParking;

    /**
     * Passes the page title to MainFragment; setTitle below is overridden to do nothing.
     */
    public FileResFragment() {
        super("本地文件");
    }

    /**
     * Tags each log line with the fully qualified class name.
     */
    public void Logd(String content) {
        Application.Logd(this.getClass().getCanonicalName(), content);
    }

    @Override
    public void initMember() {
        mainFragmentManager = new MainFragmentManager(this);
    }

    @Override
    public void findWidget() {
        bt_dvr = mView.findViewById(R.id.bt_dvr);
        bt_local = mView.findViewById(R.id.bt_local);

        bt_dvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logd("++++++ TKB DVR ++++++");
                ((MainAct) getActivity()).mainFragmentManager.addFragment(MainFragmentManager.PAGE_DVR_ALBUM);
            }
        });

        bt_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logd("++++++ TKB 本地 ++++++");
                ((MainAct) getActivity()).mainFragmentManager.addFragment(MainFragmentManager.PAGE_LOCAL_ALBUM);
            }
        });

        lv_item_localPicture = mView.findViewById(R.id.lv_item_localPicture);
        lv_item_localPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                // Type 1 opens the picture list; the tiles below use type 2 for videos and add
                // "isUrgent" to choose event (1), lapse (2) or parking (3).
                intent.putExtra("type", 1);
                getActivity().startActivity(intent);
            }
        });
        lv_item_localVideo = mView.findViewById(R.id.lv_item_localVideo);
        lv_item_localVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 2);
                getActivity().startActivity(intent);
            }
        });

        lv_item_UrgentVideo = mView.findViewById(R.id.lv_item_UrgentVideo);
        lv_item_UrgentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 2);
                intent.putExtra("isUrgent", 1);
                getActivity().startActivity(intent);
            }
        });

        lv_item_Lapse = mView.findViewById(R.id.lv_item_lapse);
        lv_item_Lapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 2);
                intent.putExtra("isUrgent", 2);
                getActivity().startActivity(intent);
            }
        });

        lv_item_Parking = mView.findViewById(R.id.lv_item_parking);
        lv_item_Parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalResAct.class);
                intent.putExtra("type", 2);
                intent.putExtra("isUrgent", 3);
                getActivity().startActivity(intent);
            }
        });

        tv_item_localVideo = mView.findViewById(R.id.tv_item_localVideo);
        tv_item_UrgentVideo = mView.findViewById(R.id.tv_item_UrgentVideo);
        tv_item_localPicture = mView.findViewById(R.id.tv_item_localPicture);
        llLapse = mView.findViewById(R.id.ll_lapse);
        llParking = mView.findViewById(R.id.ll_parking);
    }

    @Override
    public void initWidget() {
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_album;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showFragment() {
        Logd("TKB - showFragment -- LocalResources -- 1");
        super.showFragment();
    }

    @Override
    public void hideFragment() {
        Logd("TKB - hideFragment -- LocalResources -- 1");
        super.hideFragment();
    }

    @Override
    public void initOther() {
    }

    @Override
    public void onResume() {
        // A new FileUtils is created on every resume, so every return to this page rescans
        // storage. The video and picture lists are read back from its fields after searchAllFile.
        FileUtils utils = new FileUtils();
        utils.searchAllFile(getActivity());
        //本地视频列表
        videoList = new ArrayList<String>();
        videoList = utils.videoList;
        Logd("TKB - videoList : " + videoList);
        if (videoList != null && videoList.size() > 0) {
            createThumb(videoList, 2, 0);
        } else {
            lv_item_localVideo.setImageResource(R.drawable.minivideo2);
        }
        //图片列表
        PictureList = new ArrayList<>();
        PictureList = utils.PictureList;
        if (PictureList != null && PictureList.size() > 0) {
            createThumb(PictureList, 1, 0);

        } else {
            lv_item_localPicture.setImageResource(R.drawable.dvrpic2);
        }
        //紧急文件
        UrgentList = new ArrayList<>();
        // Collects event videos into the list passed in, filtered by the ".MP4" suffix, and uses
        // the list it returns.
        UrgentList = utils.getLocalUrgentVideo(UrgentList, ".MP4");
        if (UrgentList != null & UrgentList.size() > 0) {
            createThumb(UrgentList, 3, 0);

        } else {
            lv_item_UrgentVideo.setImageResource(R.drawable.emer2);
        }
        // These labels call size() directly, so all three lists must be non-null by this point.
        // Example: 4 videos show as the video string followed by "(4)".
        tv_item_localVideo.setText(Application.getAppString(R.string.video) + "(" + videoList.size() + ")");
        tv_item_UrgentVideo.setText(Application.getAppString(R.string.event) + "(" + UrgentList.size() + ")");
        tv_item_localPicture.setText(Application.getAppString(R.string.album_photo) + "(" + PictureList.size() + ")");
        //列表为空时隐藏预览图标
        if (PictureList.size() < 1) {
            mIvPictureRewind = mView.findViewById(R.id.lv_rewind_item_localPicture);
            mIvPictureRewind.setVisibility(View.INVISIBLE);
        }
        if (UrgentList.size() < 1) {
            mIvUrgentVideoRewind = mView.findViewById(R.id.lv_rewind_item_UrgentVideo);
            mIvUrgentVideoRewind.setVisibility(View.INVISIBLE);
        }
        if (videoList.size() < 1) {
            mIVLocalVideoRewind = mView.findViewById(R.id.lv_rewind_item_localVideo);
            mIVLocalVideoRewind.setVisibility(View.INVISIBLE);
        }
        // Same firmware rule as the DVR page: "DC2" hides the lapse and parking rows but keeps
        // their space.
        if (Application.FwVer.contains("DC2")){
            llLapse.setVisibility(View.INVISIBLE);
            llParking.setVisibility(View.INVISIBLE);
        }else {
            llLapse.setVisibility(View.VISIBLE);
            llParking.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * constructs the fragment, and messages from createThumb's worker threads run there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // arg1 carries the type given to createThumb: 2 is the video list, 1
                        // pictures and 3 event videos. Any other value is ignored.
                        if (msg.arg1 == 2) //视频列表
                        {
                            localVideoThumbCount++;
                            mIVLocalVideoRewind = mView.findViewById(R.id.lv_rewind_item_localVideo);
                            mIVLocalVideoRewind.setVisibility(View.VISIBLE);
                            Thumbnail.setVideoThumbnail(mIVLocalVideoRewind, mVideoDownPath);
                        } else if (msg.arg1 == 1) //图片列表
                        {
                            localPictureThumbCount++;
                            mIvPictureRewind = mView.findViewById(R.id.lv_rewind_item_localPicture);
                            mIvPictureRewind.setVisibility(View.VISIBLE);
                            // The picture preview reads from the same base download directory as
                            // videos, scaled by 0.5.
                            Thumbnail.setImageThumbnail(mIvPictureRewind, mVideoDownPath, getContext(), 0.5f);
                        } else if (msg.arg1 == 3) //紧急文件
                        {
                            localUrgentThumbCount++;
                            mIvUrgentVideoRewind = mView.findViewById(R.id.lv_rewind_item_UrgentVideo);
                            mIvUrgentVideoRewind.setVisibility(View.VISIBLE);
                            Thumbnail.setVideoThumbnail(mIvUrgentVideoRewind, mUrgentDownPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * count only gates the message: one is sent when count is below the list size, so with the 0
     * used in onResume any non-empty list sends exactly one. A null list throws on size() and the
     * catch swallows it. Each call starts one thread, which sends one message.
     */
    public void createThumb(ArrayList<String> lists, final int type, final int count) {
        try {

            if (count < lists.size()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare is required before Looper.loop on this new thread. The
                        // message itself goes to handler's looper, not this one, so this looper is
                        // quit first and loop returns at once, ending the thread.
                        Looper.prepare();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = type;
                        handler.sendMessage(msg);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
