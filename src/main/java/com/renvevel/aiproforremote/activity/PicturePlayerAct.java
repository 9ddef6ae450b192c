/*
 * Shows local pictures full screen, either one file in a single gesture image view or a swipeable
 * pager of many, under a player bar that offers back, previous, next and share. initMember builds
 * the list through initList: the whole media library, one picture picked by location, or only
 * pictures found in the collect database. initWidget then picks the single or pager layout from
 * the list's size. mCurPicItem is the shared index into mPicItem_list that the pager listener,
 * prev/next, setPlayPosition and share read or write. A single tap, told apart from double taps
 * and swipes in dispatchTouchEvent, toggles the bar through LocalAutoHideTool.
 */
package com.renvevel.aiproforremote.activity;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.appinterface.PicturePlayerBarInterface;
import com.renvevel.aiproforremote.fragment.LocalAutoHideTool;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.manager.MediaLibrary;
import com.renvevel.aiproforremote.media.AiproMedia;
import com.renvevel.aiproforremote.media.Media;
import com.renvevel.aiproforremote.widget.HackyViewPager;
import com.renvevel.aiproforremote.widget.PicPlayListAdapter;
import com.renvevel.aiproforremote.widget.PicturePlayerBar;
import com.dashCam.Ampire.R;
import com.polites.android.GestureImageByFile;

import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class PicturePlayerAct extends BaseActivity implements
		PicturePlayerBarInterface {
	private HackyViewPager mPicturePage = null;

	PicPlayListAdapter m_PicPlayListAdapter = null;

	GestureImageByFile mPicView = null;

	private PicturePlayerBar mPicturePlayerBar;

	public int mCurPicItem = 0;// 当前图片在图片列表中的位置

	private ArrayList<AiproMedia> mPicItem_list;// 图片列表
	private AiproMedia mPicItem;// 图片 ,从主页面传过来的

	/**
	 * Static, so shared by every instance; they are set only when the list is filtered to
	 * collected pictures.
	 */
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static CollectDao collectDao;
	private static SQLiteDatabase db;
	private static List<de.greenrobot.daoexample.Collect> collectList;
	/**
	 * X position in pixels of the last ACTION_DOWN, compared with the ACTION_UP position to tell a
	 * tap from a swipe.
	 */
	float downX;
	/**
	 * True while a single tap is waiting out DOUBLECLICK_INTERVAL; a second tap in that time
	 * clears it so the bar is not toggled.
	 */
	boolean bIsDoubleClick;
	LocalAutoHideTool mAutoHideTool;
	ClickHandler clickHandler;
	DisplayRunnable displayRunnable;
	/**
	 * Milliseconds a tap waits before it counts as a single tap.
	 */
	public static final int DOUBLECLICK_INTERVAL = 500;
	public static final int DOUBLECLICK = 0;
	/**
	 * Largest horizontal travel, in pixels, between down and up that still counts as a tap.
	 */
	public static final int MOVE_INTERVAL = 100;

	@Override
	protected int getContentViewId() {
		return R.layout.act_pictureplayer;
	}

	@Override
	protected void initMember() {

		// initWidget reads mPicItem_list and m_PicPlayListAdapter, so initList has to run before
		// it.
		initList();
		clickHandler = new ClickHandler();
		displayRunnable = new DisplayRunnable();
		super.initMember();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		Logd("15031016 - dispatchTouchEvent - ev.action = " + ev.getAction());
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}

		// Example: down at x=200 and up at x=210 moves 10 px, under MOVE_INTERVAL, so
		// displayRunnable is posted for 500 ms; a second up inside that time lands in the else
		// branch and cancels it, and a swipe from 300 to 120 moves 180 px and also cancels.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Drops any pending toggle first, so at most one displayRunnable is queued at a time.
			clickHandler.removeCallbacks(displayRunnable);
			if ((bIsDoubleClick == false)
					&& Math.abs(downX - ev.getX()) < MOVE_INTERVAL) {
				Logd("15031016 -- dispatchTouchEvent -- ");
				bIsDoubleClick = true;
				clickHandler.postDelayed(displayRunnable, DOUBLECLICK_INTERVAL);
			} else {
				clickHandler.removeCallbacks(displayRunnable);
				bIsDoubleClick = false;
			}
		}

		// The event still reaches the pager and image view, so swipes and image gestures keep
		// working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logd("15031016 - onTouchEvent - event.action = " + event.getAction());
		return super.onTouchEvent(event);
	}

	@Override
	public void findWidget() {
		mPicturePlayerBar = this
				.findViewById(R.id.act_pictureplayer_Pictureplayerbar);

	}

	public void initPublicCtrl() {

	}

	@Override
	public void initWidget() {
		mPicturePlayerBar.setResponseInterface(this);
		mAutoHideTool = new LocalAutoHideTool(mPicturePlayerBar);

		// Zero or one picture uses the single image view; two or more use the pager.
		if (mPicItem_list.size() <= 1) {
			initCtrlPicture();
		} else {
			initCtrlList();
		}
		initPublicCtrl();
	}

	public void initCtrlPicture() {
		mPicturePage = findViewById(R.id.pictureplayer_act_picturepage);
		mPicturePage.setVisibility(View.GONE);
		mPicturePlayerBar.setSimpleState();
		// With an empty list the pager is hidden and no image is loaded.
		if (mPicItem_list.size() <= 0) {
			return;
		}
		mPicturePlayerBar.setTitle(mPicItem_list.get(0).getTitle());

		mPicView = findViewById(R.id.pictureplayer_act_picture);
		// Locations are URIs; getPath turns them into the file path the view loads.
		mPicView.setImagePath(Uri.parse(mPicItem_list.get(0).getLocation()).getPath());

	}

	public void initCtrlList() {

		View v = findViewById(R.id.pictureplayer_act_picture);
		v.setVisibility(View.GONE);

		mPicturePlayerBar.setTitle(mPicItem_list.get(mCurPicItem).getTitle());

		mPicturePage = findViewById(R.id.pictureplayer_act_picturepage);

		mPicturePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				mPicturePlayerBar.setTitle(mPicItem_list.get(mCurPicItem)
						.getTitle());

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				mPicturePlayerBar.setTitle(mPicItem_list.get(mCurPicItem)
						.getTitle());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mPicturePage.setAdapter(m_PicPlayListAdapter);
		m_PicPlayListAdapter.notifyDataSetChanged();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is missing, leaving the pager on its first page.
			mCurPicItem = bundle.getInt("PicIndexInList");
		}

		if (mCurPicItem != 0)
			UpdateShowPic();

		mPicturePage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Keeps mCurPicItem equal to the page on screen, so prev, next and share act on it.
			@Override
			public void onPageSelected(int position) {
				mCurPicItem = position;
				mPicturePlayerBar.setTitle(mPicItem_list.get(position).getTitle());
			}
		});
	}

	// 载入图片列表；IsCollect 为 1 时只保留已收藏的图片
	public void initList() {
		String strPicLoacation = getIntent()
				.getStringExtra("PictrueLocation");
		// Only 1 turns on filtering; any other value keeps the list as built above.
		int IsCollect = getIntent().getIntExtra("IsCollect", 0);

		// With a location extra the list holds just the first library item whose location equals
		// it, or nothing if none does.
		if (strPicLoacation != null) {
			ArrayList<AiproMedia> list = MediaLibrary.getInstance()
					.getPictureItems();
			mPicItem_list = new ArrayList<AiproMedia>();
			for (AiproMedia item : list)
				if (item.getLocation().equals(strPicLoacation)) {
					mPicItem = item;
					mPicItem_list.add(item);
					break;
				}
		} else {
			Logd("------strPicLoacation is null");
			mPicItem_list = MediaLibrary.getInstance().getPictureItems();

		}
		if (IsCollect == 1) {
			final DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "db", null);
			db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
			collectDao = daoSession.getCollectDao();
			collectList = collectDao.loadAll();
			// The helper is closed once all rows are in memory.
			helper.close();
			ArrayList<AiproMedia> mPicItem_listnew = new ArrayList<AiproMedia>();
			ArrayList<AiproMedia> collect = new ArrayList<AiproMedia>();

			for (de.greenrobot.daoexample.Collect collect1 : collectList) {
				for (AiproMedia picTureItem : mPicItem_list) {
					Logd("------getLocation:" + picTureItem.getLocation()
							+ ",gettitle:" + picTureItem.getTitle());
					// A collect row matches a picture whose title equals the row's name without
					// its last four characters, e.g. name "IMG001.jpg" gives "IMG001"; results
					// follow collect-row order, and a picture matching several rows is added once
					// per row.
					if (picTureItem.getTitle().equals(
							collect1.getName()
									.substring(
											0,
											collect1.getName().length()
													- 4))) {
						// Matches are rewrapped in new AiproMedia objects carrying title, size and
						// location, with type and default picture 0 and no expand picture.
						Media media = new Media(picTureItem.getTitle(),
								picTureItem.getSize(),
								picTureItem.getLocation()) {

							@Override
							public int getType() {
								return 0;
							}

							@Override
							public int getDefaultPictureResID() {
								return 0;
							}
						};
						mPicItem_listnew.add(new AiproMedia(media) {
							@Override
							public boolean isHaveExpandPicture() {
								return false;
							}
						});
					}
				}

			}
			mPicItem_list = mPicItem_listnew;

		}
		m_PicPlayListAdapter = new PicPlayListAdapter(this);
		m_PicPlayListAdapter.setLists(mPicItem_list);

	}

	// 更新转至当前Item的图片
	private void UpdateShowPic() {
		if (mPicturePage == null)
			return;
		if (mCurPicItem >= 0 && mCurPicItem < mPicItem_list.size()) {
			// Jumps of more than one page skip the scroll animation, e.g. 0 to 5; neighbouring
			// pages such as 2 to 3 scroll smoothly.
			if (Math.abs(mPicturePage.getCurrentItem() - mCurPicItem) > 1) {
				mPicturePage.setCurrentItem(mCurPicItem, false);
			} else {
				mPicturePage.setCurrentItem(mCurPicItem);
			}
		}
		mPicturePlayerBar.setTitle(mPicItem_list.get(mCurPicItem).getTitle());
	}

	private void nextPic() {
		if (mPicturePage == null)
			return;
		// Starts from the pager's current page. Past the end it wraps to 0; with 4 pictures, 3
		// goes to 0.
		mCurPicItem = mPicturePage.getCurrentItem();
		mCurPicItem++;
		if (mCurPicItem >= mPicItem_list.size()) {
			mCurPicItem = 0;
		}

		UpdateShowPic();
	}

	private void prePic() {
		if (mPicturePage == null)
			return;
		mCurPicItem = mPicturePage.getCurrentItem();

		mCurPicItem--;
		// Before the first picture it wraps to the last; with 4 pictures, 0 goes to 3.
		if (mCurPicItem < 0) {
			mCurPicItem = mPicItem_list.size() - 1;
		}
		UpdateShowPic();
	}

	public void setPlayPosition(int position) {
		if (mPicturePage == null)
			return;
		// An out-of-range position leaves mCurPicItem as it is, but the pager and title are still
		// refreshed.
		if (position >= 0 && position <= mPicItem_list.size() - 1) {
			mCurPicItem = position;
		}

		UpdateShowPic();
	}

	@Override
	public void clickBack() {
		finish();

	}

	@Override
	public void clickPre() {
		prePic();
	}

	@Override
	public void clickNext() {
		nextPic();
	}

	@Override
	public void clickMore(boolean bHide) {

	}

	@Override
	public void clickShared() {
		// Shares the file at mCurPicItem, the page on screen.
		new ShareSdkUtils(this).toShareImage("", "行车图片分享", mPicItem_list
				.get(mCurPicItem).getLocation(), false, null, null);
	}

	/**
	 * A DOUBLECLICK message toggles the bar only while a single tap is pending; the tap logic
	 * itself posts displayRunnable rather than messages.
	 */
	class ClickHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DOUBLECLICK) {
				if (bIsDoubleClick == true) {
					mAutoHideTool.viewShowStateChange();
				}
			}
			super.handleMessage(msg);
		}

	}

	class DisplayRunnable implements Runnable {

		@Override
		public void run() {
			// Runs DOUBLECLICK_INTERVAL after a lone tap; clearing the flag readies the next tap.
			if (bIsDoubleClick == true) {
				mAutoHideTool.viewShowStateChange();
				bIsDoubleClick = false;
			}
		}
	}

	@Override
	public Object getClassInstance() {
		return this;
	}
}
