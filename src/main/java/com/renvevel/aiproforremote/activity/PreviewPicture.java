/*
 * Shows a swipeable full-screen gallery of dashcam images drawn from the shared FileList image
 * list, opening at the entry whose "fileName" matches the intent extra. Each page decodes the file
 * from the download cache when its name is in fileSet. Otherwise it shows a cached thumbnail and
 * starts a DownloadTask that fetches the full image from the DVR over HTTP. When a download
 * finishes, CacheReceiver finds the page by its view id, swaps in the new bitmap and hides the
 * spinner. findWidget must run before initOther, which touches the widgets, and initOther must run
 * before initWidget attaches the adapter, because pages read fileSet. Favorites are kept in a
 * greenDAO Collect table mirrored in collectList, and downloaded copies are tracked by upper-cased
 * name in mySet.
 */
package com.renvevel.aiproforremote.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.HackyViewPager;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.dashCam.Ampire.R;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.a_i_t.IPCamViewer.CameraDeleteFile;
import tw.com.a_i_t.IPCamViewer.DownloadTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

import uk.co.senab.photoview.PhotoView;

/**
 * Implements TopFunctionBarInterface so the top bar can forward taps here; only the back action
 * does anything, and it closes the screen.
 */
public class PreviewPicture extends BaseActivity implements TopFunctionBarInterface {

	/** 图片翻页控件 **/
	HackyViewPager picturePage;
	/** 图片适配器 */
	PictureViewPageAdapter pageAdapter;
	/** 当前播放图片位子 */
	int mCurPicItem = 0;

	/** 顶部 **/
	TopFunctionBar topFunctionBar;
	private ImageButton backBtn;
	private Button downloadBtn;
	Button bt_collect;
	ProgressBar PB_loading;
	TextView tv_filename;
	/**
	 * Name of the image on screen, first taken from the "file_name" extra and replaced on every
	 * page change; moveFile, clickCollect, clickDel and clickShared all act on its current value.
	 */
	private String fileName;
	/**
	 * Camera-side folder from the "file_path" extra; it is joined directly before the file name in
	 * download URLs and delete nodes, so it must carry its own separators.
	 */
	String DVRPath;

	BroadcastReceiverForFileToPreview CacheReceiver = new BroadcastReceiverForFileToPreview();
	// 下载中进度
	BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new BroadcastReceiverForFileToPreviewDownloadProgress();
	// 下载大小
	BroadcastReceiverForFileToPreviewDownloadSize receiverDoanloadSize = new BroadcastReceiverForFileToPreviewDownloadSize();

	FileUtils myFileUtils;
	/**
	 * Exact, case-sensitive names of files already in Aipro/cache/, plus names reported by
	 * finished downloads; it decides whether a page decodes from disk and whether the spinner
	 * shows. It is created only when external storage exists.
	 */
	Set<String> fileSet;
	// 保存已下载过的
	Set<String> mySet = new HashSet<String>();

	private int countBroadcast = 0;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};

	@Override
	protected void onStop() {
		// Every receiver registered in onResume is unregistered here, so a receiver added to one
		// method must be added to the other as well.
		unregisterReceiver(CacheReceiver);
		unregisterReceiver(receiverDownloading);
		unregisterReceiver(receiverDoanloadSize);
		unregisterReceiver(this.broadcastReceiver);

		super.onStop();
	}

	@Override
	protected void onResume() {
		// CacheReceiver handles both the completion action and "File_Transfer_Fail"; the failure
		// action is added to the factory filter here so that both arrive at the same receiver.
		IntentFilter filter = IntentFilterFactory.getIntentFilter(7);
		filter.addAction("File_Transfer_Fail");
		registerReceiver(CacheReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("file_downloading");
		registerReceiver(receiverDownloading, filter2);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("file_download_size");
		registerReceiver(receiverDoanloadSize, filter3);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renvevel.aiproforremote.image.success");
		registerReceiver(broadcastReceiver, intentFilter);

		super.onResume();
	}

	@Override
	protected void initMember() {

		fileName = getIntent().getStringExtra("file_name");
		DVRPath = getIntent().getStringExtra("file_path");

		Log.d("MYZ_Preview", "---------fileName:" + fileName);
		Log.d("MYZ_Preview333", "---------DVRPath:" + DVRPath);

		setTitle(R.string.preview_pic);
		// The adapter is only created here; initWidget attaches it to the pager once the cache
		// scan has filled fileSet.
		pageAdapter = new PictureViewPageAdapter(PreviewPicture.this);
		super.initMember();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.preview_picture;
	}

	@Override
	protected void initOther() {
		myFileUtils = FileUtils.getInstance();
		/**查看内存卡的cache中有几个图片**/
		if (myFileUtils.externalIsExist()) {
			// mkdirs runs first so that listFiles is called on a directory that exists and returns
			// an array to iterate.
			File file = new File(myFileUtils.getSDPATH() + "Aipro/cache/");
			if (!file.exists()) {
				file.mkdirs();
			}
			fileSet = new HashSet<String>();
			File[] files = file.listFiles();
			for (File tmpFile : files) {
				fileSet.add(tmpFile.getName());
			}
			// The spinner is shown only while the opening image has not yet been cached.
			if (fileSet.contains(fileName)) {
				PB_loading.setVisibility(View.GONE);
			} else {
				PB_loading.setVisibility(View.VISIBLE);
			}
		}
		
		/**查看内存卡的Aipro的文件夹中有几个图片**/
		FileUtils fileUtils = FileUtils.getInstance();
		if (fileUtils.externalIsExist()) {
			File file = new File(fileUtils.getSDPATH() + "Aipro/");

			if (!file.exists()) {
				file.mkdirs();
			}

			File[] files = file.listFiles();

			for (File tmpFile : files) {
				// Names are upper-cased so the check below ignores case, e.g. "img1.jpg" on disk
				// matches a list entry "IMG1.JPG".
				mySet.add(tmpFile.getName().toUpperCase());
			}
		}

		/**添加与更新与ListView关联的按钮*/
		if (mySet.contains(fileName.toUpperCase())) {
			downloadBtn.setBackgroundResource(R.drawable.download_sel);
			PB_loading.setVisibility(View.GONE);
		} else {
			downloadBtn.setBackgroundResource(R.drawable.download);
		}

		// Opens the "db" database through greenDAO. The session stays open for clickCollect until
		// onDestroy, and collectList is an in-memory copy used to mark the collect button on each
		// page.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"db", null);
		db = helper.getWritableDatabase();

		/** 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。 **/
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		// Copied into a mutable ArrayList so clickCollect can add and remove entries without
		// reloading the table.
		collectList = new ArrayList<de.greenrobot.daoexample.Collect>(collectDao.loadAll());
		
		
		// Any stored favorite whose name equals the opening file marks the collect button as
		// selected.
		for (de.greenrobot.daoexample.Collect fg : collectList) {
			if (fg.getName().equals(fileName)) {
				bt_collect.setBackgroundResource(R.drawable.collect_sel);
			}
		}
	}

	@Override
	protected void initWidget() {
		// 设置下载侦听
		downloadBtn.setOnClickListener(new MyButtonListener());
		
		Map<String, Object> fullpath = new HashMap<String, Object>();
		fullpath.put("fileName", fileName);
		// indexOf relies on Map.equals, so it matches only list maps whose sole entry is
		// "fileName" with an equal value; a map with any extra key will not match, and no match
		// gives -1.
		mCurPicItem = FileList.getInstance().getImageList().indexOf(fullpath);
		Log.d("MYZ_Preview", "--------mCurPicItem:" + mCurPicItem);
		
		// Keeps one page on each side alive, so at most three pages exist at once, and each page
		// that is not cached starts its own download.
		picturePage.setOffscreenPageLimit(1);
		picturePage.setAdapter(pageAdapter);
		// Must follow setAdapter so the index refers to the adapter's pages; ViewPager clamps a -1
		// from a failed lookup to page 0.
		picturePage.setCurrentItem(mCurPicItem);
		
		picturePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Each newly selected page re-reads its name from FileList, starts a fresh
				// full-size download, and resets the name, collect, download and spinner state for
				// that name.
				Logd("--------------onPageSelected--------" + position);
				mCurPicItem = position;
				
				fileName = FileList.getInstance().getImageList().get(position)
						.get("fileName").toString();
				List<FileNode> tempFileList = new ArrayList<FileNode>();
				try {
					tempFileList.add(new FileNode(fileName));
				} catch (FileBrowserModel.ModelException e1) {
					e1.printStackTrace();
				}
				
				int length = fileName.length();
				String charBeforeExtension = fileName.substring(length-5,length-4);
				
				String urlString = "http://" + Application.DVR_IP + DVRPath
						+  fileName;
				Log.d("MYZ_instantiateItem1", "--------urlString:"+urlString);
				try {
					// The finish listener only logs; the visible page is updated from the
					// broadcasts handled by CacheReceiver.
					DownloadTask myNewTaskDownloadTask = new DownloadTask(
							getApplicationContext(), tempFileList, 1, null,
							true, false);
					myNewTaskDownloadTask
							.setOnDataFinishedListener(new OnDataFinishedListener() {

							@Override
							public void onDataSuccessfully(Object str) {
								Log.i("MYZ_instantiateItem1", "图片下载成功");

							}

							@Override
							public void onDataFailed() {
								Log.i("MYZ_instantiateItem1", "图片下载失败");
							}
						});
					myNewTaskDownloadTask.execute(new URL(urlString));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				tv_filename.setText(fileName);
				// The collect button is reset before the scan, so a selection left over from the
				// previous page does not carry over.
				bt_collect.setBackgroundResource(R.drawable.collect);
				
				for(de.greenrobot.daoexample.Collect fg:collectList){
					if(fg.getName().equals(fileName)){
						bt_collect.setBackgroundResource(R.drawable.collect_sel);
					}
				}

				
				// The same case-insensitive check as in initOther, so downloads made from
				// MyButtonListener show up when the user swipes back.
				if(mySet.contains(fileName.toUpperCase())){
					downloadBtn.setBackgroundResource(R.drawable.download_sel);
				}else{
					downloadBtn.setBackgroundResource(R.drawable.download);
				}
				
				// The spinner uses the exact-name cache set, so it stays visible until
				// CacheReceiver adds the name.
				if(fileSet.contains(fileName)){
					PB_loading.setVisibility(View.GONE);
				}else{
					PB_loading.setVisibility(View.VISIBLE);
				}
			
			}
		});
		// Registers this activity to receive the top bar's callbacks.
		topFunctionBar.setResponse(this);
		super.initWidget();
	}

	/** 最下-广播-下载中进度 */
	class BroadcastReceiverForFileToPreviewDownloadProgress
			extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("file_downloading")) {
				// Forwards the "key_int" progress value, or -1 when the extra is missing, to the
				// progress dialog.
				updateProgressDialog(intent.getIntExtra("key_int", -1));
			}
		}

	}

	/** 最下-广播-下载成功返回文件名 */
	class BroadcastReceiverForFileToPreview extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Download finished: "key_string" carries the cached file name.
			if (intent.getAction().equals("localmedia_addnewmedia_NoUpload")) {
				String strPath = intent.getStringExtra("key_string");
				Log.d("MYZ_Preview", "下载完！dismiss:" + strPath);
				Map<String, Object> fullpath = new HashMap<String, Object>();
				fullpath.put("fileName", strPath);
				// Recording the name means any page built for this file later decodes it from disk
				// instead of downloading it again.
				fileSet.add(strPath);
				// Same single-entry map equality as in initWidget, giving -1 if the name is not in
				// the list.
				int temppos = FileList.getInstance().getImageList().indexOf(fullpath);
				Log.d("MYZ_Preview", "-------------pos:" + temppos);
				// The spinner is hidden only when the finished file belongs to the page on screen;
				// neighbouring pages just receive their bitmap.
				if(mCurPicItem==temppos){
					PB_loading.setVisibility(View.GONE);
				}
				
				// Works because initData gives each PhotoView its position as view id; it returns
				// null when that page is outside the live window, and the page then loads from
				// disk via fileSet when rebuilt.
				PhotoView myImageView = picturePage.findViewById(temppos);
				if(myImageView!=null){
					try{
					Logd("---------------find file pos-----------");
					
					myImageView.invalidate();
					myImageView.setImageBitmap(UtilAssist.getLoacalBitmap(FileSystemManager.getInstance().getFileDownCacheDirectory()+strPath));
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					Log.d("MYZ_Preview", "-------------image is null-------");
				}

				dismissProgressDialog();
			} else if (intent.getAction().equals("File_Transfer_Fail")) {
				Log.d("MYZ_Preview", "下载失败！dismiss");
				
				dismissProgressDialog();
			}
		}

	}

	class BroadcastReceiverForFileToPreviewDownloadSize
			extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("file_download_size")) {
				// "key_int" gives the total size, used as the dialog maximum.
				setMaxProgressDialog(intent.getIntExtra("key_int", -1));
			}
		}

	}

	/**
	 * All three helpers below do nothing while this is null, and dismissing sets it back to null,
	 * so repeated dismiss calls are harmless.
	 */
	private ProgressDialog progressDialog;

	public void updateProgressDialog(int value) {
		if (progressDialog != null) {
			progressDialog.setProgress(value);
		}
	}

	public void setMaxProgressDialog(int value) {
		if (progressDialog != null) {
			progressDialog.setMax(value);
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {

			progressDialog.dismiss();

			progressDialog = null;

		}
	}

	/**
	 * @description ：下载按钮侦听，将缓存中的图片复制到下载目录
	 */
	class MyButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// A true result from copyFile counts as success, and a false result is reported as
				// already downloaded.
				if (moveFile()) {
					Application.showToast(R.string.download_succeed);

					// Stored upper-cased to match the case-insensitive checks, so the button stays
					// selected when the user returns to this page.
					mySet.add(fileName.toUpperCase());

					downloadBtn.setBackgroundResource(R.drawable.download_sel);
				} else {
					Application.showToast(R.string.tip_has_downloaded);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Application.showToast(R.string.tip_try_again_later);
			}
		}
	}

	/**
	 * @description ：确认下载时将缓存中的图片复制到下载目录
	 */
	class AlertDialogDownloadListener implements DialogInterface.OnClickListener {

		private String fileName;
		ProgressDialog gDialogHint;

		/**
		 * The stored name is kept, but onClick calls moveFile, which copies the activity's current
		 * fileName.
		 */
		AlertDialogDownloadListener(String fileName, ProgressDialog gDialogHint) {
			this.fileName = fileName;
			this.gDialogHint = gDialogHint;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			try {
				if (moveFile()) {
					Application.showToast(R.string.download_succeed);
				} else {
					Application.showToast(R.string.tip_has_downloaded);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Application.showToast(R.string.tip_try_again_later);
			}
		}
	}

	/**
	 * @description ：从缓存中复制到下载文件夹下
	 * @return ：boolean
	 * @throws IOException 
	 */
	public boolean moveFile() throws IOException {
		// Source is the download cache plus the current name, and the target is the download
		// directory plus the same name; copyFile takes the destination first and the source
		// second.
		String sourceString = FileSystemManager.getInstance()
				.getFileDownCacheDirectory() + fileName;
		String moveToDirString = FileSystemManager.getInstance()
				.getFileDownDirectory() + fileName;
		
		Logd("toFile:"+moveToDirString+" ;fromFile:"+sourceString);
		return FileUtils.getInstance().copyFile(new File(moveToDirString), new File(sourceString));
	}

	/**
	 * The page count is read from FileList on every call, so the shared list must stay in step
	 * with what the pager has already built.
	 */
	public class PictureViewPageAdapter extends PagerAdapter {
		Context mcontext;

		public PictureViewPageAdapter(Context mcontext) {
			this.mcontext = mcontext;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the RelativeLayout that initData added; isViewFromObject can compare by
			// identity because that layout is itself the page key.
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logd("150402 -- instantiateItem -- position = " + position);

			return initData(container, position);
		}

		@Override
		public int getCount() {
			return FileList.getInstance().getImageList().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private Object initData(ViewGroup container, int position) {
		
		// This local name shadows the field, so building neighbouring pages never changes which
		// file the screen treats as current.
		String fileName = FileList.getInstance().getImageList().get(position)
				.get("fileName").toString();
		
		PhotoView piv = new PhotoView(this);
		// The position is used as view id so that CacheReceiver can find this page with
		// findViewById.
		piv.setId(position);

		if (fileSet.contains(fileName)) {
			piv.setImageBitmap(UtilAssist.getLoacalBitmap(FileSystemManager.getInstance()
					.getFileDownCacheDirectory() + fileName));
		} else {

			
			// No cached thumbnail means the page stays blank until the download broadcast arrives.
			Bitmap bitmap = ThumbnailCache.getInstance().getThumbFromCache(
					fileName);
			if (bitmap != null) {
				piv.setImageBitmap(bitmap);

			}
			 
			List<FileNode> tempFileList = new ArrayList<FileNode>();
			try {
				tempFileList.add(new FileNode(fileName));
			} catch (FileBrowserModel.ModelException e1) {
				e1.printStackTrace();
			}
			String urlString = "http://" + Application.DVR_IP + DVRPath
					+  fileName;
			Log.d("MYZ_Preview", "--------urlString:"+urlString);
			try {
				DownloadTask myNewTaskDownloadTask = new DownloadTask(
						getApplicationContext(), tempFileList, 1, null,
						true, false);
				myNewTaskDownloadTask
						.setOnDataFinishedListener(new OnDataFinishedListener() {

						@Override
						public void onDataSuccessfully(Object str) {
							Log.i("MYZ_PreviewPicture", "图片下载成功");

						}

						@Override
						public void onDataFailed() {
							Log.i("MYZ_PreviewPicture", "图片下载失败");
						}
					});
				myNewTaskDownloadTask.execute(new URL(urlString));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}

		// The PhotoView is centred inside a full-size RelativeLayout, and that layout is what the
		// pager adds, removes and compares.
		RelativeLayout relativeLayout = new RelativeLayout(
				getApplicationContext());
		RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(piv, imgParam);

		((ViewPager) container).addView(relativeLayout, 0, relativeLayoutParam);

		return relativeLayout;
	}

	@Override
	protected void findWidget() {
		picturePage = findViewById(R.id.act_cloud_picture_player_picturepage);
		topFunctionBar = findViewById(R.id.act_main_topfunctionbar);
		downloadBtn = findViewById(R.id.preview_pricture_bar_download_btn);
		PB_loading = findViewById(R.id.PB_loading);
		tv_filename = findViewById(R.id.tv_filename);
		bt_collect = findViewById(R.id.bt_collect);
		

		// Shows fileName as it stands when findWidget runs; onPageSelected updates the text later.
		tv_filename.setText(fileName);
		
		super.findWidget();
	}
	
	////////////////收藏///////////////////
	private CollectDao collectDao;
	private DaoSession daoSession;
	private DaoMaster daoMaster;
	private List<de.greenrobot.daoexample.Collect> collectList;
	private SQLiteDatabase db;
	
	/**
	 * @description ：收藏
	 * @param v
	 */
	public void clickCollect(View v){
		// A null id lets greenDAO assign the key when the row is inserted.
		de.greenrobot.daoexample.Collect collect = new de.greenrobot.daoexample.Collect(null, fileName, 1);
        QueryBuilder<de.greenrobot.daoexample.Collect> qb = collectDao.queryBuilder()
        		.where(CollectDao.Properties.Name.eq(fileName));
        
        // Toggles the favorite: with no row of this name one is inserted, otherwise the first
        // matching row is deleted.
        if(qb.list().size()==0){
        	collectDao.insert(collect);
        	collectList.add(collect);
        	v.setBackgroundResource(R.drawable.collect_sel);
        	Application.showToast(R.string.succeed_collect);
        }else{
        	// The queried row is deleted rather than the new object, because the queried row
        	// carries the stored key.
        	collectDao.delete(collect = qb.list().get(0));
        	collectList.remove(collect);
        	v.setBackgroundResource(R.drawable.collect);
        	Application.showToast(R.string.cancel_collect);
        }
        
        /** 同时将图片从缓存复制到下载目录 **/
			try {
				// The copy runs on both collect and uncollect; failures are only logged, and mySet
				// and the download button are left unchanged.
				moveFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * @description ：删除
	 * @param v
	 */
	public void clickDel(View v){
		new AlertDialog.Builder(PreviewPicture.this)
		.setTitle(
				R.string.del)
		.setMessage(fileName)
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				List<FileNode> tempFileList = new ArrayList<FileNode>();
				try {
					// Unlike the download node, the delete node carries the camera path in front
					// of the name.
					tempFileList.add(new FileNode(DVRPath+fileName));
				} catch (FileBrowserModel.ModelException e1) {
					e1.printStackTrace();
				}
				// Deletion runs asynchronously; the list entry is removed and the screen closes
				// without waiting for the camera's reply.
				new CameraDeleteFile(PreviewPicture.this,tempFileList,null).execute(new URL[]{});
				
				// Removes the entry at the last selected position, or at the opening position if
				// the user never swiped.
				FileList.getInstance().getImageList().remove(FileList.getInstance().getImageList().get(mCurPicItem));
				
				finish();
			}
		})
		.setNegativeButton(R.string.cancel2,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	
	
	/**
	 * @description ：分享缓存中的当前图片
	 * @param v
	 */
	public void clickShared(View v){
		
		// Shares the copy in the download cache, so it relies on that file having finished
		// downloading.
		new ShareSdkUtils(this)
		.toShareImage("","行车图片分享",FileSystemManager.getInstance().getFileDownCacheDirectory()+fileName,false,null,null);
	}
	
	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickChooseBtn() {

	}

	@Override
	public void onClickFunctionBtn() {

	}

	@Override
	public void onClickMore(boolean enable) {

	}

	@Override
	public Object getClassInstance() {

		return this;
	}
}
