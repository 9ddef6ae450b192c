/*
 * Shows the dash cam's album categories (video, event, picture, lapse, parking) as tiles. Tapping
 * a tile opens the matching DVR activity, or shows a toast when the phone is not connected to the
 * DVR over Wi-Fi. initMember creates the shared click listener, measures the album frame drawable
 * and registers a receiver for the "image.success" broadcast; onDetach unregisters it. For each
 * broadcast, the receiver picks a cached thumbnail by file name, scales it to fit inside the
 * frame, centres it on the frame through generateThumbAlbum and sets it as the tile image.
 * findWidget hands clickEvent to the tiles, so initMember must create it first; a null listener
 * leaves the tiles unclickable.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvevel.aiproforremote.activity.DvrEmergenVideoAct;
import com.renvevel.aiproforremote.activity.DvrLapseVideoAct;
import com.renvevel.aiproforremote.activity.DvrMiniVideoAct;
import com.renvevel.aiproforremote.activity.DvrParkingVideoAct;
import com.renvevel.aiproforremote.activity.DvrPictureAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.function.GetRecordStatus;
import com.renvevel.aiproforremote.function.ThumbUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.WifiAdmin2;
import com.renvevel.aiproforremote.manager.MainFragmentManager;
import com.dashCam.Ampire.R;

import java.util.Objects;

// DVR
public class DVRFileFragment extends MainFragment {
    Button bt_local;
    Button bt_dvr;
    /**
     * One listener instance shared by all five tile ImageViews; it tells them apart by view id.
     */
    ClickEvent clickEvent;
    ImageView lv_item_Video;
    ImageView lv_item_UrgentVideo;
    ImageView lv_item_Picture;
    ImageView lv_item_Lapse;
    ImageView lv_item_Parking;

    // 缩略图工具
    ThumbUtils thumbUtils;
    /**
     * The same instance is passed to registerReceiver in initMember and to unregisterReceiver in
     * onDetach, so the field must not be replaced in between.
     */
    BroadcastReceiverForDVRFragment receiver;
    private LinearLayout llLapse;
    private LinearLayout llParking;

    /**
     * Frame size from sumBaseSize. The receiver shrinks it by 16 by 30 pixels to get the target
     * thumbnail size, and uses a fixed 125 by 70 while this is still null.
     */
    Point point = null;

    @Override
    public void findWidget() {
        // Both buttons switch pages through MainAct's fragment manager: bt_dvr to the DVR album,
        // bt_local to the local album.
        bt_dvr = mView.findViewById(R.id.bt_dvr);
        bt_local = mView.findViewById(R.id.bt_local);

        bt_dvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainAct) Objects.requireNonNull(getActivity())).mainFragmentManager.addFragment(MainFragmentManager.PAGE_DVR_ALBUM);
            }
        });

        bt_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainAct) Objects.requireNonNull(getActivity())).mainFragmentManager.addFragment(MainFragmentManager.PAGE_LOCAL_ALBUM);
            }
        });

        // Every tile gets the shared clickEvent, which was built in initMember.
        lv_item_Video = mView.findViewById(R.id.lv_item_Video);
        lv_item_Video.setOnClickListener(clickEvent);
        lv_item_UrgentVideo = mView.findViewById(R.id.lv_item_UrgentVideo);
        lv_item_UrgentVideo.setOnClickListener(clickEvent);
        lv_item_Picture = mView.findViewById(R.id.lv_item_Picture);
        lv_item_Picture.setOnClickListener(clickEvent);
        lv_item_Lapse = mView.findViewById(R.id.lv_item_lapse);
        lv_item_Lapse.setOnClickListener(clickEvent);
        lv_item_Parking = mView.findViewById(R.id.lv_item_parking);
        lv_item_Parking.setOnClickListener(clickEvent);

        llLapse = mView.findViewById(R.id.ll_lapse);
        llParking = mView.findViewById(R.id.ll_parking);
    }

    @Override
    public void onResume() {
        // Any firmware version string containing "DC2" hides the lapse and parking rows. INVISIBLE
        // keeps their layout space, so the other tiles do not move.
        if (Application.FwVer.contains("DC2")){
            llLapse.setVisibility(View.INVISIBLE);
            llParking.setVisibility(View.INVISIBLE);
        }else {
            llLapse.setVisibility(View.VISIBLE);
            llParking.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void initWidget() {
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_album_dvr;
    }

    /**
     * Decodes the album frame drawable (scaled to screen density by decodeResource) into a mutable
     * ARGB_8888 copy and returns only its width and height.
     */
    public Point sumBaseSize() {
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album).copy(Bitmap.Config.ARGB_8888, true);

        int baseW = srcBitmap.getWidth();
        int baseH = srcBitmap.getHeight();

        return new Point(baseW, baseH);
    }

    /**
     * Builds a cover by drawing inBitmap over a fresh copy of the album frame, centred by the
     * absolute size difference. Example: a 141 by 100 frame and a 125 by 70 thumbnail give an
     * offset of (8, 15), which leaves a border of 8 pixels on each side and 15 pixels top and
     * bottom.
     */
    public Bitmap generateThumbAlbum(Bitmap inBitmap) {
        Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.album).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bitmap = Bitmap.createBitmap(baseBitmap);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int baseW = baseBitmap.getWidth();  // 相框大小
        int baseH = baseBitmap.getHeight();

        int srcW = inBitmap.getWidth();  // 传入bitmap大小
        int srcH = inBitmap.getHeight();

        // 用全透明画笔画整个区域
        paint.setAlpha(0);
        canvas.drawRect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), paint);

        Paint paint2 = new Paint();
        // 在合成图上居中画入传入的图片
        canvas.drawBitmap(inBitmap, Math.abs(baseW - srcW) / 2, Math.abs(baseH - srcH) / 2, paint2);

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every case runs the same steps: check isConnectedDVR, and on failure show a toast and return
     * before anything starts; otherwise launch that category's activity. Ids not listed fall to
     * default and do nothing.
     */
    public class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logd("-------onclick--:" + v.getId());
            Intent intent;
            switch (v.getId()) {
                // Mapping: picture to DvrPictureAct, video to DvrMiniVideoAct, event to
                // DvrEmergenVideoAct, lapse to DvrLapseVideoAct, parking to DvrParkingVideoAct.
                case R.id.lv_item_Picture:
                    Log.d("RWN_DVRFileFragment", "++++++ DVR 图片 ++++++");
                    if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                        Application.showToast(R.string.tip_dvr_not_connect);
                        return;
                    }
                    intent = new Intent(getActivity(), DvrPictureAct.class);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                    break;
                case R.id.lv_item_Video:
                    Log.d("RWN_DVRFileFragment", "++++++ DVR 视频 ++++++");
                    if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                        Application.showToast(R.string.tip_dvr_not_connect);
                        return;
                    }
                    intent = new Intent(getActivity(), DvrMiniVideoAct.class);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                    break;
                case R.id.lv_item_UrgentVideo:
                    if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                        Application.showToast(R.string.tip_dvr_not_connect);
                        return;
                    }
                    Log.d("RWN_DVRFileFragment", "++++++ DVR 事件 ++++++");
                    intent = new Intent(getActivity(), DvrEmergenVideoAct.class);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                    break;
                case R.id.lv_item_lapse:
                    if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                        Application.showToast(R.string.tip_dvr_not_connect);
                        return;
                    }
                    Log.d("RWN_DVRFileFragment", "++++++ DVR 事件 ++++++");
                    intent = new Intent(getActivity(), DvrLapseVideoAct.class);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                    break;
                case R.id.lv_item_parking:
                    if (!WifiAdmin2.getInstance().isConnectedDVR(getContext())) {
                        Application.showToast(R.string.tip_dvr_not_connect);
                        return;
                    }
                    Log.d("RWN_DVRFileFragment", "++++++ DVR 事件 ++++++");
                    intent = new Intent(getActivity(), DvrParkingVideoAct.class);
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initMember() {
        clickEvent = new ClickEvent();
        // Measured once here and read by the receiver for every thumbnail it scales.
        point = sumBaseSize();

        thumbUtils = new ThumbUtils();
        receiver = new BroadcastReceiverForDVRFragment();
        // Listens on the host activity for the action the receiver checks. The matching unregister
        // is in onDetach.
        requireActivity().registerReceiver(receiver, new IntentFilter("com.renvevel.aiproforremote.image.success"));
    }

    @Override
    public void onDetach() {
        requireActivity().unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showFragment() {
        super.showFragment();
        // Every time the page is shown, cover loading through ThumbUtils starts again.
        thumbUtils.loadCovers();
    }

    @Override
    public void hideFragment() {
        super.hideFragment();
    }

    /**
     * Maps the broadcast file name to a cache key. A name containing ".JPG" is used as its own
     * key, ".IDR2" maps to "conver_emervideo", and any other name maps to "conver_minivideo".
     * ".IDR2" must be tested before ".IDR" everywhere here, because a name with ".IDR2" also
     * contains ".IDR".
     */
    public class BroadcastReceiverForDVRFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logd("---------BroadcastReceiverForDVRFragment---" + intent.getAction());

            if (Objects.equals(intent.getAction(), "com.renvevel.aiproforremote.image.success")) {

                try {
                    Bitmap bitmap = null;

                    // A missing "key_string" extra makes requireNonNull throw; the catch below
                    // swallows it and the broadcast is ignored.
                    String fileName = intent.getStringExtra("key_string");
                    if (Objects.requireNonNull(fileName).contains(".JPG")) {
                        bitmap = ThumbnailCache.getInstance().getThumbFromCache(fileName);  // 图片按文件名从缓存取缩略图
                    } else if (fileName.contains(".IDR2")) {
                        bitmap = ThumbnailCache.getInstance().getThumbFromCache("conver_emervideo");
                    } else {
                        bitmap = ThumbnailCache.getInstance().getThumbFromCache("conver_minivideo");
                    }

                    // Target size. Example: a 141 by 100 frame gives 125 by 70, which matches the
                    // fallback used before initMember has run.
                    Point finalPoint = new Point(125, 70);
                    if (point != null) {
                        finalPoint.x = point.x - 16;
                        finalPoint.y = point.y - 30;
                    }

                    Bitmap bitmapThumbimg;
                    if (bitmap == null) {
                        bitmapThumbimg = null;
                    } else {
                        // extractThumbnail centre-crops and scales to exactly finalPoint.
                        // OPTIONS_RECYCLE_INPUT lets it recycle the source bitmap after scaling.
                        bitmapThumbimg = ThumbnailUtils.extractThumbnail(bitmap, finalPoint.x, finalPoint.y, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    // If no scaled thumbnail was made, the cached bitmap itself goes to
                    // generateThumbAlbum. When that bitmap is null, the exception from reading its
                    // size ends in the catch below.
                    if (bitmapThumbimg == null) {
                        if (fileName.contains(".JPG")) {
                            ThumbnailCache.getInstance().addThumbToCache("conver_pic", bitmap);
                            lv_item_Picture.setImageBitmap(generateThumbAlbum(bitmap));
                        } else if (fileName.contains(".IDR2")) {
                            lv_item_UrgentVideo.setImageBitmap(generateThumbAlbum(bitmap));
                        } else if (fileName.contains(".IDR")) {
                            lv_item_Video.setImageBitmap(generateThumbAlbum(bitmap));
                        }
                    } else {
                        // Only picture covers are written back to the cache, under "conver_pic". A
                        // name that fell to the "conver_minivideo" key but contains neither ".JPG"
                        // nor ".IDR" updates no tile.
                        if (fileName.contains(".JPG")) {
                            ThumbnailCache.getInstance().addThumbToCache("conver_pic", bitmapThumbimg);
                            lv_item_Picture.setImageBitmap(generateThumbAlbum(bitmapThumbimg));
                        } else if (fileName.contains(".IDR2")) {
                            lv_item_UrgentVideo.setImageBitmap(generateThumbAlbum(bitmapThumbimg));
                        } else if (fileName.contains(".IDR")) {
                            lv_item_Video.setImageBitmap(generateThumbAlbum(bitmapThumbimg));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initOther() {
        // Starts a GetRecordStatus task once, as part of this fragment's setup.
        new GetRecordStatus().execute();
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
