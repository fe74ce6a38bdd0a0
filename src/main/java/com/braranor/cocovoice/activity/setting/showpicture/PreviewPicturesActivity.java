/*
 * Shows a user's profile pictures full screen in a swipeable pager, starting from one of four
 * picture slots named in the intent. handleKickOut builds two parallel lists of full-size and
 * preview URLs and maps the slot to a page, and showPicture then downloads whatever the current
 * page lacks. Pages draw only from the file cache, so each finished download calls
 * notifyDataSetChanged, and that rebuilds every page from the newly cached file. This activity's
 * own requests and the DownLoadUtil callbacks share one progress bar, and tapping an image toggles
 * the title bar.
 */
package com.braranor.cocovoice.activity.setting.showpicture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.download.DownHolder;
import com.braranor.cocovoice.activity.chat.util.download.DownLoadUtil;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ImageButtonWithText;
import com.braranor.cocovoice.uiwidget.ImageLoader;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.photoview.PhotoViewAttacher;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.util.LinkedList;

public class PreviewPicturesActivity extends CocoBaseActivity implements DownLoadUtil.DownloadCallBack,PhotoViewAttacher.OnViewTapListener{
	public static final String	INTENT_INDEX		= "intent_index";
	public static final String	INTENT_UID			= "intent_uid";
	Animation					inAnimation;
	Animation					outAnimation;
	private View				rootView;
	private ProgressBar			progressBar;
	/**
	 * Parallel to previewPictures, so entry n of each belongs to the same page, and the adapter's
	 * page count is this list's size.
	 */
	private final LinkedList<String>	pictures			= new LinkedList<String>();
	private final LinkedList<String>	previewPictures		= new LinkedList<String>();
	private ViewPager			pager;
	/**
	 * Holds the slot number from the intent until handleKickOut converts it to a page position.
	 */
	private int					index;
	private long				uid;
	private PhotoPagerAdapter	adapter				= null;
	private ImageButtonWithText	leftButton;
	private View				titleView;
	private View				topLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_pictures);
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
		rootView = this.findViewById(R.id.root_view);
		topLayout = this.findViewById(R.id.top_layout);
		titleView = this.findViewById(R.id.iphone_title);
		setLeftButton(R.string.Back, true, true);
		// A missing uid ends the activity at once, and a missing or out-of-range slot falls back
		// to slot 0, the single-page case.
		uid = getIntent().getLongExtra(INTENT_UID, -1);
		index = getIntent().getIntExtra(INTENT_INDEX, -1);
		if (uid == -1) {
			finish();
			return;
		}
		if (index < 0 || index >= 4)
			index = 0;
		pager = (ViewPager) findViewById(R.id.preview_wink_pager);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// handleKickOut clears this registration when it finishes the activity.
		DownLoadUtil.setCallback(this);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				index = position;
				
				showPicture(); 
			}
		});

		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topLayout.setVisibility(View.GONE);
			}
		});
		
		// Must run first: it fills the lists and turns the intent slot into a list position that
		// showPicture reads.
		handleKickOut();
		showPicture();
	}
	
	/**
	 * isBack wins over isString, so the call in onCreate always sets a back button. The view is
	 * looked up once and reused, and every click goes to handleBack.
	 */
	public void setLeftButton(int resid, Boolean isString, Boolean isBack) {
		if (leftButton == null) {
			leftButton = (ImageButtonWithText) findViewById(R.id.iphone_title_left);
		}
		if (isBack) {
			leftButton.setBack(resid);
		} else if (isString) {
			leftButton.setOnlyText(resid);
		} else {
			leftButton.setOnlyImage(resid);
		}
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	/**
	 * Returns null for a null or empty key without touching the cache, and callers treat an empty
	 * result as not yet cached.
	 */
	String getCacheFilePath(String key) {
		return TextUtils.isEmpty(key) ? null : FileCacheStore.getCacheFilePathByUrl(key);
	}
	

	/**
	 * A cached full picture needs nothing, and with no full URL the preview URL is used instead. A
	 * full URL that is not cached is downloaded even if the preview is cached. The progress bar is
	 * hidden in every case that starts no download.
	 */
	private void showPicture() {
		final String getPic;
		if(index < pictures.size()){
			getPic = pictures.get(index);
		}else{
			getPic = null;
		}
		
		final String getPreviewPic;
		if(index < previewPictures.size()){
			getPreviewPic = previewPictures.get(index);
		}else{
			getPreviewPic = null;
		}
		if (!TextUtils.isEmpty(getCacheFilePath(getPic))) {
			progressBar.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(getPic)) {
				if(!TextUtils.isEmpty(getPreviewPic)){
					if (TextUtils.isEmpty(getCacheFilePath(getPreviewPic))) {
						downloadPicture(getPreviewPic);
					}else{
						progressBar.setVisibility(View.GONE);
					}
				}else{
					progressBar.setVisibility(View.GONE);
				}
			} else {
				
				downloadPicture(getPic);
				
			}
		}
	}


	
	/**
	 * 下载头像
	 * 
	 * @param pic
	 */
	void downloadPicture(String pic) {
		final String url = pic;
		AZusLog.d("PreView", pic);
				// Each call creates its own request, so the retry count is per download. On
				// success the bar is hidden and all pages are rebuilt so the adapter picks up the
				// new cache file.
				ResourceAsyncHttpRequestBase request = new ResourceAsyncHttpRequestBase(getApplicationContext()) {
			int	retry	= 0;

			@Override
			public void processResult(String filePath) {
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public void launchProgress() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void processCanceled() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void processFailed(AsyncHttpRequestBase.EFailType eFailType, int errorCode, String errMsg) {
				// A failure re-issues the same request up to three more times, four attempts in
				// all, and only then hides the progress bar.
				if (retry < 3) {
					retry = retry + 1;
					aGet(null);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void publishProgress(long curr, long total) {
				// Multiplies in long before dividing, so 512 of 2048 bytes gives 25 instead of
				// losing the fraction.
				int percent = (int) (100 * curr / total);
				progressBar.setProgress(percent);
			}
		};
		request.aGet(null);
	}

	/**
	 * Must run while index still holds the intent slot. Rebuilds both lists from the user model
	 * and finishes the activity if the resulting page has no picture.
	 */
	private void handleKickOut() {
		UserModel userModel = UserHelper.getUserModel(uid);
		pictures.clear();
		previewPictures.clear();
		// Slot 0 gives a single page. Slots 1 to 3 keep only pictures with both URLs, packed
		// together, and index drops by one plus one for each earlier slot left out, e.g. slot 2
		// becomes page 1 when slot 1 is kept.
		if(index == 0){
			// Slot 0 is added even when its URLs are empty, and the adapter then shows the default
			// avatar.
			String pic = userModel.getPicture(0);
			String prevPic = userModel.getPrevPicture(0);
			index = 0;
			pictures.add(pic);
			previewPictures.add(prevPic);
		}else{
			for (int i = 1; i < 4; i++) {
				String pic = userModel.getPicture(i);
				String prevPic = userModel.getPrevPicture(i);
				if (!TextUtils.isEmpty(pic) && !TextUtils.isEmpty(prevPic)) {
					pictures.add(pic);
					previewPictures.add(prevPic);
				} else if (i < index) {
					index = index - 1;
				}
			}
			index = index - 1;
		}
		
		// Reached when no later slot was kept. For example, with slot 3 requested and missing and
		// slots 1 and 2 kept, index becomes 2 while the list holds two entries.
		if(pictures.size() <= index){
			DownLoadUtil.setCallback(null);
			finish();
			return;
		}
		
		if (adapter == null) {
			adapter = new PhotoPagerAdapter();
			pager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		pager.setCurrentItem(index);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Exceptions of these two types are logged, and the event is then reported as not handled.
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Renders each page from what is already on disk and never starts downloads itself.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup cocoSplashView, int position) {
			
			// Prefers the cached full picture, then the cached preview, then the default avatar,
			// and decodes files at screen width.
			PhotoView photoView = new PhotoView(PreviewPicturesActivity.this);
			photoView.setOnViewTapListener(PreviewPicturesActivity.this);
			String getPic = null;
			String getPreviewPic = null;
			if(pictures.size() > position){
				getPic = pictures.get(position);
			}
			
			if(previewPictures.size() > position){
				getPreviewPic = previewPictures.get(position);
			}
			
			if (!TextUtils.isEmpty(getPic)) {
				String picFile = getCacheFilePath(getPic);
				if (!TextUtils.isEmpty(picFile)) {
					int width = ScreenTool.getScreenWidth();
		        	Bitmap map = ImageLoader.getBigBitmapByWidth(picFile,width,0);
					photoView.setImageBitmap(map);
				} else {
					if(!TextUtils.isEmpty(getPreviewPic)){
						if (TextUtils.isEmpty(getCacheFilePath(getPreviewPic))) {
							photoView.setImageResource(R.drawable.default_avatar);
						}else{
							int width = ScreenTool.getScreenWidth();
				        	Bitmap map = ImageLoader.getBigBitmapByWidth(FileCacheStore.getCacheFilePathByUrl(getPreviewPic),width,0);
				        	photoView.setImageBitmap(map);	
						}
					}else{
						photoView.setImageResource(R.drawable.default_avatar);
					}
				}
			}else{
				if(!TextUtils.isEmpty(getPreviewPic)){
					if (TextUtils.isEmpty(getCacheFilePath(getPreviewPic))) {
						photoView.setImageResource(R.drawable.default_avatar);
					}else{
						int width = ScreenTool.getScreenWidth();
			        	Bitmap map = ImageLoader.getBigBitmapByWidth(FileCacheStore.getCacheFilePathByUrl(getPreviewPic),width,0);
			        	photoView.setImageBitmap(map);	
					}
				}else{
					photoView.setImageResource(R.drawable.default_avatar);
				}
			}
			cocoSplashView.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		/**
		 * POSITION_NONE makes the pager recreate every page on each notifyDataSetChanged, which is
		 * how finished downloads become visible.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void UpdateDownLoadStateCallBack(final DownHolder mDownHolder) {
		// Only the page on screen drives the bar, because the event's id is compared with the
		// current full-size URL. When the downloaded size equals the file size, the download
		// counts as finished.
		postSafely(new Runnable() {
			@Override
			public void run() {
				if(mDownHolder.id.equals(pictures.get(index))){
					if(mDownHolder.fileSize == mDownHolder.nowDown){
						progressBar.setVisibility(View.GONE);
					}else{
						progressBar.setVisibility(View.VISIBLE);
						updateProgress(mDownHolder);
					}
				}
			}
		});
	}

	@Override
	public void DownLoadSucceedCallBack(DownHolder mDownHolder) {
		postSafely(new Runnable() {
			@Override
			public void run() {
				// Rebuilds every page, whichever file finished, since any of them may now be
				// cached.
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void DownLoadFailCallBack(DownHolder mDownHolder) {
	}

	@Override
	public void DownLoadStartCallBack(final DownHolder mDownHolder) {
		postSafely(new Runnable() {
			
			@Override
			public void run() {
				// Uses the same current-page check as the update callback, so downloads for other
				// pages leave the bar untouched.
				if(mDownHolder.id.equals(pictures.get(index))){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void updateProgress(DownHolder mDownHolder) {
		if (mDownHolder != null) {
			progressBar.setProgress(mDownHolder.progress);
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		AZusLog.d("TAG", "onViewTap+++++");
		if (topLayout.getVisibility() == View.VISIBLE) {
			topLayout.setVisibility(View.GONE);
			rootView.setBackgroundColor(this.getResources().getColor(R.color.black));
		}else{
			rootView.setBackgroundColor(this.getResources().getColor(R.color.color_ebebeb));
			topLayout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onViewScrollDown() {
		
	}
}
