/*
 * Hosts a pager with a photo folder page and, unless select_picture is set, a video folder page,
 * with tabs and an underline indicator kept in step with the selected page. It finishes on the
 * finish broadcast. It shows a wait dialog while pages load and hides it once both pages report
 * ready. Results from child screens become this activity's result, built from the shared PicCache
 * selection.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.adapter.FragmentListAdapter;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.uiwidget.CustomViewPager;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.UnderlinePageIndicatorForCoco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "GalleryActivity";


	private View photoTab;
	private View videoTab;

	/** The view pager. */
	private CustomViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private int currentPosition;

	private boolean photoReady = false;
	private boolean videoReady = false;
	
	/** 是否仅选择图片（不显示视频页） */
	private boolean selectPicture = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_gallery);
		setBackNavigation(true);
		// select_picture hides the tab row and video page and uses the photo title; otherwise,
		// when extras exist, the title includes chat_name.
		selectPicture = getIntent().getBooleanExtra("select_picture", false);
		if (getIntent().getExtras() != null) {
			if (selectPicture) {
				setTitle(getString(R.string.photo_title));
			} else if (getIntent().getExtras() != null) {
				setTitle(getString(R.string.forward_send_confirm, getIntent().getStringExtra("chat_name")));
			}

		}

		initViews();
	}

	@Override
	protected void finishActivity2() {
	    finish();
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		filter.addAction(ServerConfig.FINISH_ACTION);
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (ServerConfig.FINISH_ACTION.equals(action)) {
			finish();
		}
	}

	private void initViews() {
		bindTabs();
		setupViewPager();
	}

	private void bindTabs() {
		photoTab = findViewById(R.id.photo_ll);
		photoTab.setOnClickListener(this);
		videoTab = findViewById(R.id.video);
		videoTab.setOnClickListener(this);
		findViewById(R.id.tab_layout).setVisibility(selectPicture?View.GONE:View.VISIBLE);
		
		boolean blackToolBar = getIntent().getBooleanExtra("black_toolbar", false);
        if (blackToolBar) {
            setToolbarBackground(R.color.black);
            SnsHelper.initToolbar(getToolbar());
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_ll:
			// Tab clicks move the pager and also set the tab selection directly.
			viewPager.setCurrentItem(0);
			selectPage(0);
			break;
		case R.id.video:
			viewPager.setCurrentItem(1);
			selectPage(1);
			break;
		}
	}

	private void setupViewPager() {
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new PicFolderFragment());

		// Without a video page nothing would report video ready, so it is marked ready here;
		// otherwise onPageReady could never reach onAllPagesReady.
		if (!selectPicture) {
			fragmentList.add(new VideoFolderListFragment());
		} else {
			videoReady = true;
		}
		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdapter);
		// The limit of 3 exceeds the page count, so every page stays attached along with its
		// loaded folders.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(0);
		// Tabs are set by hand here because the listener below only reports later page changes.
		selectPage(0);
		UnderlinePageIndicatorForCoco underlineIndicator = (UnderlinePageIndicatorForCoco) findViewById(R.id.indicator);
		underlineIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
		underlineIndicator.setColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
		underlineIndicator.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Builds both tab states as false, then sets the chosen index true; an index other than 0 or 1
	 * leaves both tabs unselected.
	 */
	private void selectPage(int index) {
		Map<Integer, Boolean> status = new HashMap<Integer, Boolean>();
		status.put(0, false);
		status.put(1, false);
		status.put(index, true);
		photoTab.setSelected(status.get(0));
		videoTab.setSelected(status.get(1));
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffset2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Hides the soft keyboard on each page change, then records the position and syncs the
			// tabs.
			CocoBaseActivity.hideIME(viewPager);
			currentPosition = position;
			selectPage(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onActivityResult(int rCode, int rResultCode, Intent data) {
		super.onActivityResult(rCode, rResultCode, data);
		if (data == null) {
			data = new Intent();
		}
		switch (rCode) {
		// Result code -1 is Activity.RESULT_OK: 1024 returns the whole selection, 9004 just
		// closes, and 8025 returns only the first cached path as a single string.
		case 1024:
			if (-1 == rResultCode) {
				setPhotoResult();
				finish();
			}
			break;
		case 9004:
			if (-1 == rResultCode) {
				finish();
			}
			break;
		case 8025:
			if (-1 == rResultCode) {
				Intent fwdIntent = new Intent();
				ArrayList<String> paths = new ArrayList<String>(PicCache.paths);
				if (paths.size() > 0) {
					fwdIntent.putExtra("KEY_PHOTO_MULTIPLE_FILES", paths.get(0));
				}
				fwdIntent.putExtra("file_type", 0);
				setResult(-1, fwdIntent);
				finish();
			}
			break;
		}
	}

	private void setPhotoResult() {
		// Sets a result only when PicCache is dirty, so otherwise the caller's finish leaves no
		// result set here; KEY_ORIGINAL carries PicCache.loading.
		if (PicCache.dirty) {
			Intent fwdIntent = new Intent();
			ArrayList<String> paths = new ArrayList<String>();
			paths.clear();
			paths.addAll(PicCache.paths);
			boolean isOriginalType = PicCache.loading;
			fwdIntent.putStringArrayListExtra("KEY_PHOTO_MULTIPLE_FILES", paths);
			fwdIntent.putExtra("KEY_ORIGINAL", isOriginalType);
			fwdIntent.putExtra("file_type", 0);
			setResult(-1, fwdIntent);
		}
	}
	
	/**
	 * Each page reports here once loaded; the dialog closes only after both flags are true,
	 * whichever page reports first.
	 */
	public void onPageReady(boolean isPhoto) {
		if (isPhoto) {
			photoReady = true;
		} else {
			videoReady = true;
		}
		if (photoReady && videoReady) {
			onAllPagesReady();
		}
	}

	/**
	 * The photo page (onLoadStart) or the video page (onFirstLoadStarted) began its first folder
	 * query: a loading dialog shows until both pages report ready.
	 */
	public void onLoadStart() {
		// Skips the dialog once both pages are ready, so a later load start shows nothing.
		if (!(photoReady && videoReady)) {
			showPleaseWait();
		}
	}

	public void onFirstLoadStarted() {
		onLoadStart();
	}

	private void onAllPagesReady() {
		dismissLoading();
	}


}
