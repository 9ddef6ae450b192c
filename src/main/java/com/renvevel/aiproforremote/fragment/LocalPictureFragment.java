/*
 * Shows locally stored pictures in a FileListView and carries out the function-bar actions on the
 * selected items: delete, share, a share-SDK share and an info dialog. initMember opens a greenDAO
 * database named "db" and gets the collect DAO used to drop favourite records. It also has the
 * media library load its items and registers a receiver that refreshes the list adapter when media
 * are added or deleted or thumbnails finish. The receiver and initWidget both use fileListView,
 * which findWidget assigns. onDestroy unregisters the receiver and closes the database.
 */
package com.renvevel.aiproforremote.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.FileListInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.manager.RemoteManager;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.FileListView;
import com.dashCam.Ampire.R;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class LocalPictureFragment extends MainFragment implements FileListInterface {
    BroadcastReceiverForFileFragment broadcastReceiverForFileFragment;
    public FileListView fileListView;//文件列表

    @Override
    public  void Logd(String msg){
        Application.Logd(getClass().getCanonicalName(),msg);
    }
    //GreenDao需要的成员
    //SQLiteDatabase：它管理并发并控制对它的访问。
    private SQLiteDatabase db;
    //DaoMaster：它持有greenDao对象的数据库。
    private DaoMaster daoMaster;
    //DaoSession：它管理特定模式的所有可利用的DAO对象。
    private DaoSession daoSession;
    /**
     * Used only by removeCollectDb, which deletes favourite records matched by upper-cased file
     * name.
     */
    private CollectDao collectDao;//收藏的dao

    //删除 分享 上传 文件信息
    public static final int FUNCTION_DELETE = 0;
    /**
     * These are the position values tested in clickFunctionBarItem; FUNCTION_UPLOAD matches no
     * case there and so does nothing.
     */
    public static final int FUNCTION_SHARE = 1;
    public static final int FUNCTION_UPLOAD = 2;
    public static final int FUNCTION_INFO = 3;
    public static final int FUNCTION_SHARED = 4;

     public LocalPictureFragment() {
         super(Application.getAppString(R.string.album_photo));
     }

    @Override
    public int getLayoutViewId() {
        return R.layout.fragment_local_pic;
    }

    @Override
    public void initMember() {
        // DevOpenHelper opens or creates the database file "db"; this writable handle stays open
        // until onDestroy closes it.
        db = new DaoMaster.DevOpenHelper(getActivity(), "db", null).getWritableDatabase();//创建数据库"db"
        //注意：该数据库连接属于DaoMaster，所以多个 Session指的是相同的数据库连接。
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        collectDao = daoSession.getCollectDao();
        // FUNCTION_SHARE later reads this library's picture items by the selected indices.
        Application.getInstance().mediaLibrary.loadMediaItems(getActivity());
        broadcastReceiverForFileFragment = new BroadcastReceiverForFileFragment();

        initReceiver();
    }

    @Override
    public void findWidget() {
        fileListView = mView.findViewById(R.id.fragment_file_filelistview);
    }
    @Override
    public void showFragment() {
        Logd("150123 - showFragment -- 1");
        super.showFragment();
    }

    @Override
    public void hideFragment() {
        Logd("150123 - hideFragment -- 1");
        super.hideFragment();
    }

    public void initReceiver() {
        Logd("150123 - initReceiver -- 1 - getActivity() = "+getActivity());
        // Without an attached activity there is no context to register with, so the receiver is
        // simply not registered.
        if (getActivity() != null) {
            // onReceive acts only on the actions it tests by name, whatever else this filter
            // admits.
            IntentFilter localmediaFilter = IntentFilterFactory.getIntentFilter(7);
            getActivity().registerReceiver(broadcastReceiverForFileFragment,
                    localmediaFilter);
        }
    }




    class BroadcastReceiverForFileFragment extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Added media, deleted media and finished thumbnails all lead to the same adapter
            // refresh; any other action is ignored.
            if (intent.getAction().equals("localmedia_addnewmedia")||intent.getAction().equals("localmedia_delmedia")) {
                fileListView.UpdateAdapter();
            }else if (intent.getAction().equals("thumbnail_completely")) {
                fileListView.UpdateAdapter();
            }
        }
    }

    @Override
    public void initWidget() {
        fileListView.setResponse(this);
    }

    @Override
    public void initOther() {
    }

    @Override
    public void clickFunctionBarItem(final int position, final List<Integer> selectedList) {
        // 复制一份选中列表，避免选中状态变化影响后续操作
        final ArrayList<Integer> delelteList = new ArrayList<>();
        for (Integer index : selectedList) {
            delelteList.add(index);
        }
        switch (position) {
            case FUNCTION_DELETE:
                new CustomDialog.Builder(getActivity()).setTitle(Application.getAppString(R.string.del))
                        .setMessage(Application.getAppString(R.string.tip_sure_del))
                        .setPositiveButton(Application.getAppString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Each favourite record is removed by looking up the path
                                        // through getItem(index) before deleteMediaList runs,
                                        // while the indices still refer to the items being
                                        // deleted.
                                        for (Integer index : delelteList) {
                                            removeCollectDb(fileListView.mPictureAdapter.getItem(index).getLocation(), 0);
                                        }
                                        MediaLibrary.getInstance().deleteMediaList(delelteList);
                                        fileListView.mPictureAdapter.clearSelect();
                                        fileListView.mPictureAdapter.mIsOptionState = true;
                                    }
                                })
                        .setNegativeButton(Application.getAppString(R.string.cancel2),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create().show();
                break;
            case FUNCTION_SHARE:
                ArrayList<String> picturePathList = new ArrayList<>();
                // Paths in the adapter's brokenPicList are skipped with one toast each. For
                // example, 10 selections with 2 broken pictures leave 8 paths, which pass both
                // checks below.
                for (Integer index : delelteList) {
                    if (fileListView.mPictureAdapter.brokenPicList.contains(
                            MediaLibrary.getInstance().getPictureItems().get(index).getLocation())){
                        //移除破损的图片,并提示
                        Application.showToast("破损文件已忽略");
                        continue;
                    }
                    picturePathList.add(MediaLibrary.getInstance().getPictureItems().get(index).getLocation());
                }
                if (picturePathList.size() < 1) {//没有选中的文件
                    Application.showToast("请选择文件！");
                    return;
                }
                if (picturePathList.size() > 9) {//最多分享9张图片
                    Application.showToast("分享最多只能选择9张图片");
                    return;
                }
                RemoteManager.getInstance().showShareDialog(picturePathList, 1, getActivity());
                break;
            case FUNCTION_SHARED:
                ShareSdkUtils mShareSdkUtils = new ShareSdkUtils(getActivity());
                String titleUrl = "";
                String text = "行车图片分享";
                // Uses the first element of getMediaList() whatever selectedList holds, and shares
                // it with an empty title URL.
                String filePath = fileListView.getMediaList().get(0).getLocation();
                mShareSdkUtils.toShareImage(titleUrl, text, filePath, false, null, null);
                break;
            case FUNCTION_INFO:
                // Also takes the first element of getMediaList(); the dialog shows its path and
                // size as two lines under its title, next to its picture.
                AiproMedia aiproMedia = fileListView.getMediaList().get(0);
                String[] infoList = new String[2];
                infoList[0] = Application.getAppString(R.string.media_filepath) + aiproMedia.getLocation();
                infoList[1] = Application.getAppString(R.string.media_size) + aiproMedia.getSize();
                UtilAssist.showInfoDialog(getActivity(), aiproMedia.getTitle(), infoList, aiproMedia.getPicture());
                break;
            default:
                break;
        }
    }

    /**
     * 取消收藏
     */
    public void removeCollectDb(String file_path, int key_lock) {
        // Any exception, including one from a null path, is caught and printed here, so the delete
        // loop that calls this goes on to the next item.
        try {
            // The name is the text after the last '/', upper-cased: a/b/img_01.jpg gives
            // IMG_01.JPG. A path without '/' has lastIndexOf -1, so the whole path is used.
            String fileName = file_path.substring(file_path.lastIndexOf("/") + 1, file_path.length()).toUpperCase();
            BaseApplication.Logd("yzy", "-------fileName disCollect " + fileName);
            Collect collect = new Collect(null, fileName, key_lock);
            // Only the first record whose Name equals the upper-cased file name is deleted; if
            // several records share that name, the rest stay.
            QueryBuilder<Collect> qb = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(fileName));
            if (qb.count() > 0) {
                collectDao.delete(qb.list().get(0));
            } else {
                BaseApplication.Logd("yzy", "-----delete failture------");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseApplication.Logd("yzy", "-----removeCollectDb failture------");
    }

    @Override
    public void onDestroy() {
        // Undoes initMember by removing the receiver and closing the database that collectDao
        // writes through.
        getActivity().unregisterReceiver(broadcastReceiverForFileFragment);
        db.close();
        super.onDestroy();
    }


}
