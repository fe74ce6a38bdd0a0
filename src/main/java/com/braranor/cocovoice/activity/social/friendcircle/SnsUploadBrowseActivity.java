/*
 * Shows the ImageBlob pictures passed in the intent in a swipeable pager, in one of two modes.
 * onCreate reads the intent and then sets up one of two screens: a toolbar with a Delete action in
 * mode 1, or a full-screen view with page dots in mode 2. Each page built by ImagePagerAdapter
 * calls loadImage, which draws a cached local file, falls back to a cached preview or a
 * placeholder, and starts downloadImage when the file is not cached yet. Downloads are tracked per
 * URL in loadingUrls until finishLoading ends them. The shared images list is read by the adapter,
 * title and dots, and is changed by deletion and by the replace broadcast.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ImageScaleUtil;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.FileCacheManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Serves as the long-click and tap listener for every page's PhotoView, so what a gesture does is
 * decided here from viewMode.
 */
public class SnsUploadBrowseActivity extends BaseActivity implements View.OnLongClickListener, OnViewTapListener {
    private HackyViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Page shown first, read from the intent; ViewPager.setCurrentItem clamps a value past the
     * last page to the last page.
     */
    private int startIndex;
    /**
     * Shared by the adapter, the title and the dots; deleteListener removes from it and
     * onLocalBroadcast edits its entries in place.
     */
    private List<ImageBlob> images;
    private View rootView;
    private LinearLayout dotIndexLayout;
    private View currentDot;
    private LayoutInflater inflater;
    private BitmapLoader imageLoader;
    /**
     * This width and maxImageHeight bound every BitmapLoader.getBitmapByWidth decode; both start
     * from screen metrics and are replaced by the pager's measured size once it is laid out.
     */
    private int screenWidth;
    private int maxImageHeight;
    // 1: browsing with a delete action; 2: full-screen viewer with dots, forward and save
    private int viewMode = 1;

    /**
     * Maps a URL being downloaded to the PhotoView that should receive the result; an entry lives
     * from the first downloadImage call for that URL until finishLoading.
     */
    private HashMap<String, PhotoView> loadingUrls = new HashMap<String, PhotoView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras or an image list the activity closes before any view or field below is
        // touched, so later code can assume images is non-null.
        if (!readIntentData()) {
            finish();
            return;
        }

        if (viewMode == 2) {
            hideToolbar();
            setContentView(R.layout.activity_upload_browse);
            // Mode 2 sets its layout directly and hides the status bar, while mode 1 keeps the
            // toolbar and adds the same layout through inflateAndAddView.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            showToolbar();
            this.clearMenuItems();
            this.putMenuItem(0, new ActionItem(0, R.string.Delete , R.drawable.ic_delete_white_24px , 0,  new ActionCallback() {
                @Override
                public void onAction() {
                	// Stops the dialog from opening once every image has been deleted; both dialog
                	// buttons share deleteListener, which only acts on the positive one.
                	if(images.size() == 0){
                		return;
                	}
                    AlertDialogBuilder.with(SnsUploadBrowseActivity.this).setTitle(R.string.NotificationAlert)
                            .setMessage(R.string.moments_delete_photo).setPositiveButton(R.string.OK , deleteListener).setNegativeButton(R.string.Cancel , deleteListener).create().show();
                }
            }));
            refreshMenu();
            inflateAndAddView(R.layout.activity_upload_browse);
        }
        bindViews();
        // Only used so onCleanup can clear its cache; the bitmaps on this screen come from the
        // static BitmapLoader.getBitmapByWidth.
        imageLoader = new BitmapLoader(getApplicationContext() , null , null);
        // 满屏
        screenWidth = ScreenUtil.getScreenWidth();
        // Fallback height until the pager is measured: screen height minus 25dp, e.g. 1920px at
        // density 3 gives 1920 - 75 = 1845px.
        maxImageHeight = ScreenUtil.getScreenHeight() - (int) (ScreenUtil.getScreenDensity() * 25);
        viewPager.setOffscreenPageLimit(1);
        // The listener stays registered and runs on every layout pass, so later decodes use the
        // pager's real size; pages already built keep bitmaps decoded with earlier values. In mode
        // 2 the height loses 16dp, e.g. an 1800px pager at density 3 gives 1752px.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AZusLog.d("SnsUploadBrowseActivity" , " " + viewPager.getWidth() + " " + viewPager.getHeight());
                if (viewPager.getWidth() > 0) {
                    screenWidth = viewPager.getWidth();
                }
                if (viewPager.getHeight() > 0) {
                    maxImageHeight = viewPager.getHeight();
                    if(viewMode == 2){
                    	maxImageHeight = maxImageHeight - (int)(AppUtils.dipToPx(16));
                    }
                }
            }
        });
        // Both branches attach the adapter; a new one is made only while the field is still null.
        if (adapter == null) {
            adapter = new ImagePagerAdapter();
            viewPager.setAdapter(adapter);
        } else {
            viewPager.setAdapter(adapter);
        }
        viewPager.setCurrentItem(startIndex , false);
        // With zero or one image, swiping is locked so the single page cannot be dragged.
        if (images.size() <= 1) {
            viewPager.setLocked(true);
        }

        // Dots appear only in mode 2 with more than one image; in the other cases the layout stays
        // INVISIBLE, so any dots selectDot later builds into it are not shown.
        if (viewMode == 2) {
        	if(images.size() > 1){
        		dotIndexLayout.setVisibility(View.VISIBLE);
        		initDots();
        	}else{
        		dotIndexLayout.setVisibility(View.INVISIBLE);
        	}
        } else {
            dotIndexLayout.setVisibility(View.INVISIBLE);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position , float positionOffset , int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The title is 1-based, e.g. moving to index 2 of 5 images shows "3/5".
                setTitle((pos + 1) + "/" + images.size());
                selectDot(pos);
            }
        });
    }
    
    
    /**
     * On OK this removes the current image and broadcasts its imgUrl as
     * "DELETE_BROWSE_PHOTO_ACTION". It closes the activity when the list becomes empty; otherwise
     * it rebuilds the pages, and ViewPager clamps the current index to the new count. Example:
     * deleting index 2 of 3 leaves 2 images, the index becomes 1 and the title "2/2"; deleting
     * index 0 of 3 shows the former second image as "1/2".
     */
    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog , int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                int position = viewPager.getCurrentItem();
                ImageBlob blob = images.remove(position);
                String path = blob.imgUrl;
                Intent intent = new Intent("DELETE_BROWSE_PHOTO_ACTION");
                intent.putExtra("path", path);
                LocalBroadcastHelper.sendLocalBroadcast(intent);
                if (images.size() == 0) {
                    finish();
                } else {
                    adapter.notifyDataSetChanged();
                    setTitle((viewPager.getCurrentItem() + 1) + "/" + images.size());
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onLongClick(final View v) {
        // Long press does nothing in mode 1; returning false leaves the event unconsumed.
        if (viewMode == 1) {
            return false;
        }
        ActionSheet sheet = ActionSheetFactory.create(v.getContext());
        
        sheet.setListener(menuListener);
        sheet.addItem(R.string.chat_forward , R.string.chat_forward);
        sheet.addItem(R.string.chat_photo_savetophone , R.string.chat_photo_savetophone);
        sheet.addItem(R.string.Cancel , R.string.Cancel);
        sheet.show();
        return true;
    }

    /**
     * Each sheet item uses its string resource id as both label and id, so the switch below
     * matches on those ids.
     */
    private ActionSheet.ActionSheetListener menuListener = new ActionSheet.ActionSheetListener() {

        @Override
        public void onItemClick(Context context , int itemResourceId) {
            switch (itemResourceId) {
            case R.string.Cancel: {
            	
                break;
            }
            case R.string.chat_photo_savetophone: {
                // The saved file is named after the hash of imgUrl, so the same picture always
                // maps to the same file name; if that file already exists, nothing is copied and
                // the success toast is still shown.
                int hashCode = images.get(viewPager.getCurrentItem()).imgUrl.hashCode();
                String path = resolveLocalPath(images.get(viewPager.getCurrentItem()).imgUrl);
                if (!TextUtils.isEmpty(path)) {
                    String suffix = AppUtils.isGif(path) ? ".gif" : ".jpg";
                    File saveImageFile = new File(AppPaths.SAVE_PICTURE_DIR , hashCode + suffix);
                    if (!saveImageFile.exists()) {
                        copyFile(new File(path) , new File(AppPaths.SAVE_PICTURE_DIR , hashCode + suffix));
                        // A failed copy leaves no destination file, because copyFile deletes a
                        // partial copy on IOException, so checking existence here detects the
                        // failure.
                        if (!saveImageFile.exists()) {
                            showShortToastMessage(getString(R.string.Failed));
                            break;
                        }
                        // The picture is registered with the gallery only when a new copy was just
                        // written.
                        FileUtil.addMediaToGallery(AppPaths.SAVE_PICTURE_DIR + hashCode + suffix);
                    }
                    showShortToastMessage(getString(R.string.save_picture_tip , AppPaths.SAVE_PICTURE_DIR + hashCode +suffix));
                } else {
                    showShortToastMessage(getString(R.string.Failed));
                }
                
                break;
            }
            case R.string.chat_forward: {
                // Forwarding needs a non-empty imgUrl that starts with "http" and is already in
                // the local cache; otherwise a toast is shown and nothing is forwarded.
                if (TextUtils.isEmpty(images.get(viewPager.getCurrentItem()).imgUrl) || TextUtils.isEmpty(resolveLocalPath(images.get(viewPager.getCurrentItem()).imgUrl)) || !images.get(viewPager.getCurrentItem()).imgUrl.startsWith("http")) {
                    showShortToast(R.string.bad_picture);
                    return;
                }
                String path = images.get(viewPager.getCurrentItem()).imgUrl;
                if (!TextUtils.isEmpty(path)) {
                    // The forwarded message is a temporary ImageChatMessage that carries only the
                    // remote image URL.
                    ImageChatMessage tmpMsg = new ImageChatMessage();
                    tmpMsg.setImgUrl(path);
                    Intent intent = new Intent();
                    intent.putExtra("forward_msg" , tmpMsg);
                    intent.setClass(SnsUploadBrowseActivity.this , ForwardActivity.class);
                    startActivity(intent);
                }
                break;
            }
            }
        }
    };
    
    /**
     * Copy errors are logged and any partial copy is removed.
     */
    private void copyFile(File src , File dst) {
        try {
            FileUtil.copyFile(src , dst);
        } catch (IOException e) {
            e.printStackTrace();
            // The copy is only attempted once; the caller reports the failure from the missing
            // file.
            dst.delete();
        }
    }

    /**
     * Rebuilds one 5dp dot with a 7dp right margin per image; each dot starts unselected and
     * disabled, which is its idle look in selector_dot.
     */
    private void initDots() {
        dotIndexLayout.removeAllViews();
        int dotSize =(int)( AppUtils.dipToPx(5));
        for (int i = 0; i < images.size(); i++) {
            View view = new View(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dotSize , dotSize);
            param.rightMargin =(int)( AppUtils.dipToPx(7));
            view.setBackgroundResource(R.drawable.selector_dot);
            view.setFocusable(true);
            view.setEnabled(false);
            dotIndexLayout.addView(view , param);
        }
    }

    /**
     * Builds the dots lazily when none exist, ignores positions without a dot, and moves the
     * selected and enabled state from the previous dot to the one at position.
     */
    private void selectDot(int position) {
        if (dotIndexLayout.getChildCount() <= 0) {
            initDots();
        }
        if (dotIndexLayout.getChildCount() <= position) {
            return;
        }
        if (currentDot != null) {
            currentDot.setSelected(false);
            currentDot.setEnabled(false);
        }
        currentDot = dotIndexLayout.getChildAt(position);
        currentDot.setSelected(true);
        currentDot.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the dot for the current page each time the screen resumes, which also marks
        // the starting page after onCreate.
        this.selectDot(viewPager.getCurrentItem());
    }

    private boolean readIntentData() {
        if (this.getIntent() == null || this.getIntent().getExtras() == null) {
            return false;
        }

        // The list and the index and mode keys are the extras SnsUploadActivity defines; the cast
        // is unchecked.
        images = (List<ImageBlob>) this.getIntent().getExtras().<ImageBlob>getParcelableArrayList(SnsUploadActivity.extraBrowsePaths);
        if (images == null) {
            return false;
        }
        // Missing ints read as 0, so the first page is shown and a mode of 0 or below becomes 1.
        startIndex = this.getIntent().getExtras().getInt(SnsUploadActivity.extraBrowseIndex);
        viewMode = this.getIntent().getExtras().getInt(SnsUploadActivity.extraBrowseFrom);
        if (viewMode <= 0) {
            viewMode = 1;
        }
        return true;
    }

    /**
     * init views
     */
    private void bindViews() {
        viewPager = (HackyViewPager) this.findViewById(R.id.HackyViewPager);
        rootView = this.findViewById(R.id.root_view);
        dotIndexLayout = (LinearLayout) this.findViewById(R.id.dot_index_layout);
        // Set once from startIndex before the pager exists; onPageSelected and deletion keep it
        // current afterwards.
        this.setTitle((startIndex + 1) + "/" + images.size());
    }

    /**
     * Reads the images list live, so the page count follows deletions as soon as
     * notifyDataSetChanged is called.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container , int position) {
            // The inflater is created on the first page and then reused from the activity field.
            if (inflater == null) {
                inflater = (LayoutInflater) LayoutInflater.from(SnsUploadBrowseActivity.this);
            }
            View imageView = inflater.inflate(R.layout.pic_viewer_item , container, false);
            PhotoView ivPhoto = (PhotoView) imageView.findViewById(R.id.pic_view);
            ProgressBar progress = (ProgressBar) imageView.findViewById(R.id.pic_viewer_loading_progress);
            // The progress bar starts hidden; downloadImage shows it only when a network load
            // starts.
            progress.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.VISIBLE);
            ivPhoto.setOnViewTapListener(SnsUploadBrowseActivity.this);
            ivPhoto.setOnLongClickListener(SnsUploadBrowseActivity.this);
            ImageBlob blob = images.get(position);
            // Starts the load with both URLs; loadImage decides between the full image, the
            // preview and a download.
            loadImage(blob.prevUrl , blob.imgUrl , ivPhoto , progress);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which
            // deleteListener needs so that no page keeps showing a removed image.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view , Object object) {
            return view == object;
        }

        /**
         * Only views are added to the container, so only views are removed here.
         */
        @Override
        public void destroyItem(ViewGroup container , int position , Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish gives every exit path the zoom-out animation, including a tap in mode
        // 2 and deleting the last image.
        overridePendingTransition(0 , R.anim.pic_zoom_out);
    }

    /**
     * In mode 2 a tap closes the viewer; in mode 1 it toggles the toolbar.
     */
    @Override
    public void onViewTap(View view , float x , float y) {
        AZusLog.d("TAG" , "onViewTap+++++");

        if (viewMode == 2) {
            finish();
            return;
        }

        if (getToolbar().getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Callers treat an empty result as meaning the URL has no cached local file.
     */
    private String resolveLocalPath(String url) {
        return MediaFileManager.getCachedFilePath(url);
    }

    @SuppressLint("NewApi")
    private void loadImage(String previewUrl , String url , PhotoView photoView , ProgressBar progress) {
        boolean thumbnail = false;
        Drawable drawable = null;
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(previewUrl)) {
                String previewLocalPath = resolveLocalPath(previewUrl);
                if (TextUtils.isEmpty(previewLocalPath)) {
                    photoView.setImageResource(R.drawable.shape_moments_bigpic__bg);
                    downloadImage(previewUrl , photoView , progress);
                } else {
                    Bitmap bitmap = BitmapLoader.getBitmapByWidth(previewLocalPath , screenWidth , 0, maxImageHeight);
                    if (bitmap != null) {
                        drawable= new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                    }
                    thumbnail = true;
                }
            } else {
                photoView.setImageResource(R.drawable.shape_moments_bigpic__bg);
            }
        } else {
            String localPath = resolveLocalPath(url);
            if (TextUtils.isEmpty(localPath)) {
                thumbnail = true;
                if (!TextUtils.isEmpty(previewUrl)) {
                    String previewLocalPath = resolveLocalPath(previewUrl);
                    if (TextUtils.isEmpty(previewLocalPath)) {
                        photoView.setImageResource(R.drawable.shape_moments_bigpic__bg);
                    } else {
                        Bitmap bitmap = BitmapLoader.getBitmapByWidth(previewLocalPath , screenWidth , 0 ,maxImageHeight);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                        }
                    }
                } else {
                    photoView.setImageResource(R.drawable.shape_moments_bigpic__bg);
                }

                downloadImage(url , photoView , progress);
            } else {
                if (AppUtils.isGif(localPath)) {
                    try {
                        // A GIF that cannot be opened leaves drawable null, so the placeholder is
                        // shown instead of an error.
                        drawable = new GifDrawable(localPath);
                    } catch (Throwable t) {
                    }
                } else {

                    Bitmap bitmap = BitmapLoader.getBitmapByWidth(localPath , screenWidth , 0, maxImageHeight);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                    }
                }
            }
        }
        if (drawable != null) {
            showDrawable(drawable , photoView , thumbnail);
        } else {
            photoView.setImageResource(R.drawable.shape_moments_bigpic__bg);
        }
    }

    @SuppressLint("NewApi")
    private void showDrawable(Drawable d , PhotoView photoView , boolean thumbnail) {
        if (d != null) {
            // The scale type is chosen from the drawable's intrinsic size relative to the pager
            // before the drawable is set, so the image is laid out with the right scaling from the
            // start.
            ImageScaleUtil.applyScaleType(d.getIntrinsicWidth() , d.getIntrinsicHeight() , viewPager ,photoView);
            photoView.setImageDrawable(d);
        }
    }

    /**
     * Shows the page's progress bar and tags the PhotoView with it, so finishLoading can hide the
     * bar of whichever view finally receives the image.
     */
    void downloadImage(final String url , final PhotoView photoView , final ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        photoView.setTag(R.id.pic_viewer_loading_progress , progressBar);
        // One request per URL at a time. A second page asking for the same URL shows its
        // progress bar and becomes the PhotoView the result is drawn into.
        if (loadingUrls.containsKey(url)) {
            loadingUrls.put(url , photoView);
            return;
        }
        loadingUrls.put(url , photoView);
        // Each request object keeps its own failCount, so retries are counted per download.
        new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {
            int failCount = 0;
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void processResult(String filePath) {
                // The result goes to the latest PhotoView registered for this URL, so a page
                // rebuilt during the download, for example after a deletion, gets the image
                // instead of a discarded view.
                PhotoView target = finishLoading(url , photoView , progressBar);
                // The downloaded file is moved into the moments cache under its URL, so
                // resolveLocalPath finds it and later loadImage calls use the local file.
                FileCacheManager.getMomentsCache().migrateFile(filePath , url);
                String localPath = resolveLocalPath(url);
                if (!TextUtils.isEmpty(localPath)) {
                    Drawable drawable = null;
                    if (AppUtils.isGif(localPath)) {
                        try {
                            drawable = new GifDrawable(localPath);
                        } catch (Throwable t) {
                        }
                    } else {

                        Bitmap bitmap = BitmapLoader.getBitmapByWidth(localPath , screenWidth , 0, maxImageHeight);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
                        }
                    }
                    if (drawable != null) {
                        showDrawable(drawable , target , false);
                    }
                }
            }

            @Override
            public void launchProgress() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType type , int returnCode , String message) {
            	// One request plus up to three retries, four attempts in all; after that
            	// finishLoading clears the entry so a later page can start a fresh download, and
            	// the view keeps its placeholder.
            	if(failCount < 3){
            		failCount++;
            		this.aGet(null);
            	}else{
            		// After repeated failures, stop trying to load the picture.
            		finishLoading(url , photoView , progressBar);
            	}
                
            }

            @Override
            public void processCanceled() {
                // A cancel only hides this request's progress bar.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void publishProgress(long uploaded , long totalProgress) {
            }

        }.aGet(null);
    }

    /**
     * Removes the URL's entry and hides both the caller's bar and the bar tagged on the target
     * view; the two differ when a second page has taken over the download.
     */
    private PhotoView finishLoading(String url , PhotoView photoView , ProgressBar progressBar) {
        PhotoView target = loadingUrls.remove(url);
        if (target == null) {
            target = photoView;
        }
        progressBar.setVisibility(View.GONE);
        ((View) target.getTag(R.id.pic_viewer_loading_progress)).setVisibility(View.GONE);
        return target;
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        // Releases whatever the BitmapLoader instance has cached when the activity is cleaned up.
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        super.registerExtraActions(filter);
        // Subscribes the base activity's local receiver to the replace action handled in
        // onLocalBroadcast.
        filter.addAction("action_replace_imageblob");
    }

    @Override
    protected void onLocalBroadcast(Context context , Intent intent) {
        super.onLocalBroadcast(context , intent);
        // Copies the new imgUrl and prevUrl into the first blob with the same imageUploadRowId; no
        // page is reloaded here, so a page shows the change when it is next instantiated.
        if ("action_replace_imageblob".equals(intent.getAction())) {
            ImageBlob replaceBlob = intent.getExtras().getParcelable("extra_replaceblob");
            if (replaceBlob != null) {
                for (ImageBlob blob : images) {
                    if (blob.imageUploadRowId == replaceBlob.imageUploadRowId) {
                        blob.imgUrl = replaceBlob.imgUrl;
                        blob.prevUrl = replaceBlob.prevUrl;
                        break;
                    }
                }
            }
        }
    }
}
