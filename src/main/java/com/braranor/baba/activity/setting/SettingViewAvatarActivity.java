/*
 * Shows the images carried in the launching intent as a swipeable, zoomable pager with a dot
 * indicator. For the photo source kind it also lets the user replace the current image from the
 * gallery or camera and upload it as the group avatar. readIntentData must succeed before any view
 * is built, and the adapter reads imageSet live for every page. Picked files arrive in onFileReady
 * and go to AvatarUploader. The final result comes back as a local broadcast that either swaps in
 * the new URL or restores the group's old avatar at the current index.
 */
package com.braranor.baba.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ImageScaleUtil;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.DisplayUtils;

import java.io.File;
import java.util.HashMap;

public class SettingViewAvatarActivity extends BaseActivity implements View.OnLongClickListener,OnViewTapListener,
		ChatMediaListener {
	
	public static final String TAG = SettingViewAvatarActivity.class.getSimpleName();
	
	private HackyViewPager pager;
	private LayoutInflater inflater;
	private BitmapLoader imageLoader;
	/**
	 * Stays -1 until readIntentData copies the source id; only ImageSendItem.KIND_PHOTO enables
	 * the edit action and the group avatar update.
	 */
	private int sourceType = -1;
	/**
	 * Keyed by download URL and always updated together with pendingBars; a key present here means
	 * a download for that URL is in flight.
	 */
	private HashMap<String,PhotoView> pendingLoads = new HashMap<String, PhotoView>();
	private HashMap<String,ProgressBar> pendingBars = new HashMap<String, ProgressBar>();
	
	ImagePagerAdapter adapter;
	private int startPosition;
	/**
	 * Shared by the adapter, the dots and the counter; entries are replaced in place at the
	 * pager's current index after a pick, an upload result or a reset.
	 */
	ImageSendItem imageSet;
	/**
	 * Bounds used when decoding bitmaps, first estimated from the screen and then corrected by the
	 * layout listener.
	 */
	private int viewWidth;
	private int viewHeight;
	private View rootView;
	
	private LinearLayout dotLayout;
	private View selectedDot;
	

	private TextView counterText;

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent data is read before inflating, and the return after finish keeps views from being
		// built when there are no images.
		if (!readIntentData()) {
			finish();
			return;
		}
		// The field initializer at its declaration runs at construction, before onCreate, so this
		// assignment is the value that stays.
		photoPicker = new PictureHelper(this, this);
		inflateAndAddView(R.layout.activity_upload_browse);
		initViews();
		imageLoader = new BitmapLoader(this.getApplicationContext(), null, null);
		viewWidth = DisplayUtils.getScreenWidth();
		// Screen estimate minus 25dp, e.g. a 1920px screen at density 2.0 gives 1920 - 50 = 1870.
		viewHeight = DisplayUtils.getScreenHeight() - (int)(DisplayUtils.getScreenDensity() * 25);
		pager.setOffscreenPageLimit(1);
		// On every layout pass the estimates are replaced by the pager's real size, minus 16dp for
		// the height, but only when that size is positive; pages decoded before the first layout
		// use the screen estimate.
		pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				AZusLog.d(TAG, " " + pager.getWidth() + " " + pager.getHeight());
                if (pager.getWidth() > 0) {
                    viewWidth = pager.getWidth();
                }
                if (pager.getHeight() > 0) {
                    viewHeight = pager.getHeight();
                    viewHeight -= (int)AppUtils.dpToPx(16);
                }
				
			}
		});
		
		if (adapter == null) {
            adapter = new ImagePagerAdapter();
            pager.setAdapter(adapter);
        } else {
        	pager.setAdapter(adapter);
        }
        pager.setCurrentItem(startPosition, false);
        // With a single image, paging is locked so the one page cannot be swiped.
        if(imageSet.getBlobs().size() <= 1) {
        	pager.setLocked(true);
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (counterText != null) {
					// The counter is 1-based, e.g. position 2 of 5 images shows "3/5".
					counterText.setText(position + 1 + "/" + imageSet.getBlobs().size());
				}
				selectDot(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	private PictureHelper photoPicker  = null;
	private void showPickerDialog(){
		final ActionSheet sheet = ActionSheetFactory.create(getActivityContext());
		sheet.setTitle(R.string.Photo);
		// Item ids 0 and 1 match the switch below; the camera entry is left out while a group call
		// is active, leaving only the gallery.
		sheet.addItem(0, R.string.baba_photo_gallery);
		if(!CallStateManager.getInstance().isGroupCallActive()){
			
			sheet.addItem(1, R.string.send_photo_camera);
		}

		sheet.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onItemClick(Context context, int itemId) {
				switch (itemId) {
				case 0:
					CocoBaseActivity.updateChecked.set(true);
					photoPicker.pickPicture();
					break;
				case 1:
					CocoBaseActivity.updateChecked.set(true);
					photoPicker.takePhoto();
					break;
				}
			}
		});
		sheet.show();
	}

	/**
	 * Adds one 5dp square per blob with a 7dp right margin, all disabled; selectDot enables and
	 * selects exactly one.
	 */
	private void buildDots() {
		dotLayout.removeAllViews();
		int w = (int)AppUtils.dpToPx(5);
		for (int i = 0; i < imageSet.getBlobs().size(); i++) {
			View v = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
			lp.rightMargin = (int)AppUtils.dpToPx(7);
			v.setBackgroundResource(R.drawable.selector_dot);
			v.setFocusable(true);
			v.setEnabled(false);
			dotLayout.addView(v, lp);
		}
	}
	
	private void selectDot(int index) {
		// Dots are built lazily on the first selection, and an index past the last dot is ignored
		// rather than failing.
		if (dotLayout.getChildCount() <= 0) {
			buildDots();
		}
		if (dotLayout.getChildCount() <= index) {
			return;
		}
		if (selectedDot != null) {
			selectedDot.setSelected(false);
			selectedDot.setEnabled(false);
		}
		selectedDot = dotLayout.getChildAt(index);
		selectedDot.setSelected(true);
		selectedDot.setEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the current page's dot, which also builds the dots the first time the screen
		// resumes.
		selectDot(pager.getCurrentItem());
	}
	
	/**
	 * 获取上一个Activity传递过来的图片数据
	 */
	private boolean readIntentData() {
		
		if (getIntent() == null || getIntent().getExtras() == null) {
			return false;
		}
		
		imageSet = (ImageSendItem) getIntent().getSerializableExtra("intent_key_image_blob");
		if (imageSet != null) {
			sourceType = imageSet.getSourceId();
		}
		// Returning false makes onCreate finish the activity, so the rest of the class can assume
		// at least one blob.
		if (imageSet == null || imageSet.getBlobs().size() <= 0) {
			return false;
		} else {
			return true;
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		inflateIntoToolbar(R.layout.custom_viewavatar_action_bar);
		setToolbarBackground(R.color.black);
		setBackNavigation(true);
		pager = (HackyViewPager) findViewById(R.id.HackyViewPager);
		rootView = findViewById(R.id.root_view);

		dotLayout = (LinearLayout) findViewById(R.id.dot_index_layout);
		
		// The edit action, which opens the gallery/camera sheet, is only added for photo-kind
		// sources.
		if(getSourceType()==ImageSendItem.KIND_PHOTO){
			putMenuItem(1, new ActionItem(1, R.string.opinion_edit, R.drawable.btn_edit_white, 0, new ActionCallback() {
				
				@Override
				public void onAction() {
					showPickerDialog();
				}
			}));
			refreshMenu();
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close, including a tap on the photo, uses the zoom-out exit animation.
		overridePendingTransition(0, R.anim.pic_zoom_out);
	}
	
	@Override
	public void onViewTap(View view, float x, float y) {
		AZusLog.d("TAG", "onViewTap+++++");
		finish();
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Consumes the long click with no action.
		return true;
	}
	
	class ImagePagerAdapter extends PagerAdapter  {

		@Override
		public int getCount() {
			// Reads the list size live, so removals and replacements show up once
			// notifyDataSetChanged is called.
			return imageSet.getBlobs().size();
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			if (inflater == null) {
				inflater = LayoutInflater.from(SettingViewAvatarActivity.this);
			}
			View v = inflater.inflate(R.layout.pic_viewer_item, view,false);
			PhotoView photoView = (PhotoView) v.findViewById(R.id.pic_view);
			ProgressBar loadingView = (ProgressBar) v.findViewById(R.id.pic_viewer_loading_progress);
			loadingView.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			photoView.setOnViewTapListener(SettingViewAvatarActivity.this);
			photoView.setOnLongClickListener(SettingViewAvatarActivity.this);
			
			ImageBlob imageBlob = (ImageBlob) imageSet.getBlobs().get(position);
			String prevUrl = imageBlob.prevUrl;
			String imgUrl = imageBlob.imgUrl;
			// Each page decides for itself between a cached image, a cached preview or a download;
			// see loadImage.
			loadImage(prevUrl, imgUrl, photoView, loadingView);

			view.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged; otherwise
			// a blob replaced at the same index would keep showing its old view.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onFileReady(File f, ChatMessageModel msg) {
		// A null file shows the network error and restores the group's existing avatar.
		if (f == null) {
			showLoadError();
			AZusLog.e(TAG, "setPicture f==null");
		} else {

			final String path = f.getAbsolutePath();
            
            
			// The picked local file immediately replaces the current blob so the user sees it
			// while loading is shown; the upload starts right after posting.
			postSafely(new Runnable() {
				
				@Override
				public void run() {
					showCancelableLoading();
					ImageBlob blob = new ImageBlob();
					blob.imgUrl = path;
					blob.prevUrl = path;
					
					imageSet.getBlobs().set(pager.getCurrentItem(), blob);
					adapter.notifyDataSetChanged();

				}
			});
			AvatarUploader uploader = new AvatarUploader(2, f.getAbsolutePath(), uploadListener);
			uploader.setThumbSize(200);
			uploader.startUpload();
		}
	}


	/**
	 * On the positive button, removes the current blob, broadcasts its path under the "path"
	 * extra, and closes the viewer once the last image is gone; otherwise it refreshes the pages
	 * and the counter.
	 */
	DialogInterface.OnClickListener deleteListener =  new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which==DialogInterface.BUTTON_POSITIVE){
				int curIndex = pager.getCurrentItem();
				ImageBlob imageBlob = (ImageBlob) imageSet.getBlobs().remove(curIndex);
				String removePath = imageBlob.imgUrl;
				Intent intent = new Intent("");
				intent.putExtra("path", removePath);
				LocalBroadcastHelper.sendLocalBroadcast(intent);
				if(imageSet.getBlobs().size()==0){
					finish();
				} else {
					adapter.notifyDataSetChanged();
					counterText.setText(pager.getCurrentItem()+1+"/"+imageSet.getBlobs().size());
				}
				
				
			}
			
		}
	};
	
	@Override
	public ChatMessageModel getChatMessage() {
		return null;
	}

	@Override
	public Integer[] getVideoSize(File f) {
		// Always reports a fixed 720x720 size, whatever file is passed.
		return new Integer[]{720, 720};
	}



	@Override
	public void onUrlReady(String url, ChatMessageModel msg) {
	}

	/**
	 * Posted through postSafely like the other UI updates; it dismisses loading, shows the network
	 * error with "(-1)" appended, and restores the group avatar.
	 */
	private void showLoadError() {
		postSafely(new Runnable() {
			
			@Override
			public void run() {
				dismissLoading();
				showErrorMessage(getResources().getString(R.string.network_error) + "(-1)");
				resetAvatar();
			}
		});
	}
	
    /**
     * Failure goes through showLoadError. On finish, for photo sources,
     * GroupFacade.updateGroupAvatar is called with the new URL; the blob itself only changes when
     * the action_update_groupavatar_end broadcast is handled in onLocalBroadcast.
     */
    AvatarUploader.UploadCallback uploadListener = new AvatarUploader.UploadCallback() {
		
		@Override
		public void onUploadProgress(long writeKB, long totalKB) {
		}
		
		@Override
		public void onUploadFailed(int reason) {
			showLoadError();
		}
		
		@Override
		public void onUploadFinished(boolean succeed, String original, String url, String thumbUrl) {
			AZusLog.d(TAG,"setting view setPicture callback url ＝ "+url);
			if(getSourceType() == ImageSendItem.KIND_PHOTO) {
				GroupModel group = (GroupModel) imageSet.getModel();
				if(group != null) {
					GroupFacade.updateGroupAvatar(group.getId(), url);
				}
			} 
		}
	};
	
	
	/**
	 * Empty URLs give null without touching the file cache.
	 */
	String getCachedPath(String prevUrl) {
		if(TextUtils.isEmpty(prevUrl)) {
			return null;
		}
		return FileCacheStore.getCacheFilePathByUrl(prevUrl);
	}


	
	@SuppressLint("NewApi")
	private void loadImage(String prevUrl, String imgUrl, PhotoView photoView, final ProgressBar loadingView) {
		Bitmap bitmap = null;
		boolean smallImage = false;
		if(!TextUtils.isEmpty(imgUrl)) {
			
			String path = getCachedPath(imgUrl);
			if(!TextUtils.isEmpty(path)) {
				bitmap = BitmapLoader.getBitmapByWidth(path, viewWidth, 0, viewHeight);
			} else {
            if (!TextUtils.isEmpty(prevUrl)) {
                String smallPath = getCachedPath(prevUrl);
                if (TextUtils.isEmpty(smallPath)) {
                    photoView.setImageResource(R.drawable.backgroud_loading);
                } else {
                    bitmap = BitmapLoader.getBitmapByWidth(smallPath, viewWidth, 0, viewHeight);
                    smallImage = true;
                }
            } else {
                photoView.setImageResource(R.drawable.backgroud_loading);
            }
            downloadImage(imgUrl, photoView, loadingView);
			}
		} else {
			if(!TextUtils.isEmpty(prevUrl)) {
				String smallPath = getCachedPath(prevUrl);
				if(TextUtils.isEmpty(smallPath)) {
					photoView.setImageResource(R.drawable.backgroud_loading);
					downloadImage(prevUrl, photoView, loadingView);
				} else {
					bitmap = BitmapLoader.getBitmapByWidth(smallPath, viewWidth, 0, viewHeight);
					smallImage = true;
				}
			} else {
				photoView.setImageResource(R.drawable.backgroud_loading);
			}
			
		}
		
		// A failed decode also ends on the placeholder, so a page never stays blank.
		if(bitmap != null) {
			showBitmap(bitmap, photoView, smallImage);
		} else {
			photoView.setImageResource(R.drawable.backgroud_loading);
		}
	}
	
	@SuppressLint("NewApi")
	private void showBitmap(final Bitmap bitmap,PhotoView photoView, boolean smallImage) {
		if(bitmap !=null) {
            // The scale type is chosen from the bitmap's size and the pager before the bitmap is
            // set.
            ImageScaleUtil.applyScaleType(bitmap.getWidth(), bitmap.getHeight(), pager, photoView);
            photoView.setImageBitmap(bitmap);
		}
	}
	
	void downloadImage(final String url,final PhotoView view,final ProgressBar bar){
		bar.setVisibility(View.VISIBLE);
		// Only one download per URL runs at a time. A repeat call just shows its progress bar, and
		// the result goes to the view and progress bar passed by the latest call.
		boolean pending = pendingLoads.containsKey(url);
		pendingLoads.put(url, view);
		pendingBars.put(url, bar);
		if(pending) {
			return;
		}
		new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {
			// Belongs to this request object, so at most 3 retries follow the first attempt, 4
			// tries in all.
			int retryCount = 0; 
			@Override
			public void processResult(String result) {
				// Removing the entries lets a later call for the same URL start a fresh download.
				PhotoView target = pendingLoads.remove(url);
				ProgressBar targetBar = pendingBars.remove(url);
				// Hides both the first caller's bar and the latest one registered for this URL.
				bar.setVisibility(View.GONE);
				if (targetBar != null) {
					targetBar.setVisibility(View.GONE);
				}
				// The result string is not used; the image is read back from the file cache by
				// URL.
				String path = getCachedPath(url);
				if(!TextUtils.isEmpty(path)) {
					Bitmap bitmap = BitmapLoader.getBitmapByWidth(path, viewWidth, 0, viewHeight);
					if (bitmap != null) {
						showBitmap(bitmap, target != null ? target : view, false);
					}
				}
			}

			@Override
			public void processFailed(AsyncHttpRequestBase.EFailType failType, int errorCode, String errMsg) {
				if(retryCount < 3) {
					retryCount++;
					// Re-issues the same request, so retryCount carries over between attempts.
					aGet(null);
				} else {
					// After the last retry the URL is cleared from both maps and the bars are
					// hidden, with no error message shown.
					pendingLoads.remove(url);
					ProgressBar targetBar = pendingBars.remove(url);
					bar.setVisibility(View.GONE);
					if (targetBar != null) {
						targetBar.setVisibility(View.GONE);
					}
				}
				
			}

			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public void launchProgress() {
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void processCanceled() {
				bar.setVisibility(View.GONE);
			}

			@Override
			public void publishProgress(long writeKB, long totalKB) {
				return;
			}
		}.aGet(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AZusLog.e(TAG,"onActivityResult");
		if(photoPicker==null){
			return;
		}
		// The picker turns the returned data into a file and reports it through onFileReady.
		photoPicker.handleActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onCleanup() {
		super.onCleanup();
		if (imageLoader != null) {
			// Releases the bitmaps held by this screen's loader when the activity cleans up.
			imageLoader.clearCache();
		}
	}
	
	
	private int getSourceType() {
		return sourceType;
	}


	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		
		if( "action_update_groupavatar_end".equals(intent.getAction())){
			// A missing ERRCODE defaults to 194, which takes the error path.
			int status = intent.getIntExtra("ERRCODE", 194);
			final String url = intent.getStringExtra("url");
			dismissLoading();
			switch (status) {
			// Status 193 swaps the returned URL into the current page; 194 and every other value
			// show the error dialog with the "code" extra, defaulting to 0, and restore the old
			// avatar.
			case 193:
			    postSafely(new Runnable() {
					
					@Override
					public void run() {
						ImageBlob blob = new ImageBlob();
						blob.imgUrl = url;
						blob.prevUrl = url;
						imageSet.getBlobs().set(pager.getCurrentItem(), blob);
						adapter.notifyDataSetChanged();
					}
				});
				break;
			case 194:
				showErrorDialog(R.string.network_error,intent.getIntExtra("code", 0));
				resetAvatar();
				break;
			default:
				showErrorDialog(R.string.network_error,intent.getIntExtra("code", 0));
				resetAvatar();
				break;
			}
		} 
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		// Without this registration, onLocalBroadcast would never receive the avatar update
		// result.
		filter.addAction("action_update_groupavatar_end");
	}
	
	/**
	 * Rebuilds the current blob from the group's original avatar as the full image and its avatar
	 * as the preview; nothing changes when the model is null.
	 */
	private void resetAvatar() {
		postSafely(new Runnable() {
			
			@Override
			public void run() {
				GroupModel group = (GroupModel) imageSet.getModel();
				if(group != null) {
					ImageBlob blob = new ImageBlob();
					blob.imgUrl = group.getGroupOriginalAvatar();
					blob.prevUrl = group.getGroupAvatar();
					imageSet.getBlobs().set(pager.getCurrentItem(), blob);
					adapter.notifyDataSetChanged();
				}
					
			}
		});
	}

}
