/*
 * Shows a full-screen gallery of pictures that the user can swipe through. The pictures arrive in
 * the launching intent as a list of PictureItem under "data", with the start page under "index".
 * onCreate reads those extras and builds the pager and a row of indicator dots. Each page the
 * adapter creates calls loadImage, which shows a cached bitmap at once or starts downloadPicture.
 * loadingViews and loadingBars track downloads per url, so one request runs per url and its result
 * goes to the latest page registered for it. A tap closes the viewer, and the action-sheet
 * listener forwards or saves the current page's cached file.
 */
package com.braranor.cocovoice.activity.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ImageScaleUtil;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet.ActionSheetListener;
import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.device.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomPictureViewerActivity extends BaseActivity implements View.OnLongClickListener, OnViewTapListener {
    public static final String TAG = CustomPictureViewerActivity.class.getSimpleName();
    /**
     * Set only by loadArguments; onCreate finishes before any use when it is null, so later
     * methods treat it as non-null.
     */
    private List<PictureItem> pictures;
    private HackyViewPager pager;
    /**
     * Read from the "index" extra; Bundle.getInt yields 0 when the extra is absent.
     */
    private int startIndex;
    private PictureAdapter adapter;
    private LayoutInflater inflater;
    private BitmapLoader imageLoader;
    /**
     * screenWidth and screenHeight are the bounds passed to getBitmapByWidth; they start from
     * screen metrics and are replaced by the pager's size once it is laid out.
     */
    private int screenWidth;
    private int screenHeight;
    private View rootView;
    private LinearLayout dotIndexLayout;
    /**
     * The dot currently marked selected and enabled; null until the first selectDot call.
     */
    private View currentDot;
    /**
     * Maps a download url to the page view that should receive the result; an entry exists from
     * the start of a download until it succeeds or fails for the last time.
     */
    private HashMap<String, PhotoView> loadingViews = new HashMap<>();
    /**
     * Kept in step with loadingViews, holding the progress bar that belongs to the same url.
     */
    private HashMap<String, ProgressBar> loadingBars = new HashMap<>();

    @Override
    public boolean onLongClick(View v) {

        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without usable extras the activity closes before inflating any layout, so no code below
        // runs with pictures null.
        if (!loadArguments()) {
            finish();
            return;
        }
        setDefaultStatusBar();
        setContentView(R.layout.activity_upload_browse);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();

        imageLoader = new BitmapLoader(getApplicationContext(), null, null);
        screenWidth = ScreenUtil.getScreenWidth();
        // Fallback height is the screen height less 25 dp converted by density; at density 2.0
        // that removes 50 px.
        screenHeight = ScreenUtil.getScreenHeight() - (int) (ScreenUtil.getScreenDensity() * 25.0F);
        pager.setOffscreenPageLimit(1);
        // The listener is never removed, so the bounds follow every layout pass; height is also
        // reduced by 16 dp. Bitmaps decoded before the first pass use the fallback values.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AZusLog.d(TAG, " " + pager.getWidth() + " " + pager.getHeight());
                if (pager.getWidth() > 0) {
                    screenWidth = pager.getWidth();
                }
                if (pager.getHeight() > 0) {
                    screenHeight = pager.getHeight();
                    screenHeight = screenHeight - (int) AppUtils.dpToPx(16);
                }
            }
        });
        if (adapter == null) {
            adapter = new PictureAdapter();
            pager.setAdapter(adapter);
        } else {
            pager.setAdapter(adapter);
        }
        // Jumps to the start page without animation.
        pager.setCurrentItem(startIndex, false);
        // With one picture, or none, swiping is locked.
        if (pictures.size() <= 1) {
            pager.setLocked(true);
        }
        // Dots appear only for two or more pictures; INVISIBLE keeps the layout's space when
        // hidden.
        if (pictures.size() > 1) {
            dotIndexLayout.setVisibility(View.VISIBLE);
            createDots();
        } else {
            dotIndexLayout.setVisibility(View.INVISIBLE);
        }
        // Registered after setCurrentItem, so the start page gets its title from initViews and its
        // dot from onResume, not from onPageSelected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are shown 1-based, so position 2 of five pictures shows "3/5".
                setTitle((position + 1) + "/" + pictures.size());
                selectDot(position);
            }
        });
    }

    /**
     * idx is compared with string resource ids, so each chosen action is identified by the id of
     * its label.
     */
    private ActionSheetListener menuItemListener = new ActionSheetListener() {
        @Override
        public void onActionSelected(Context context, int idx) {

            switch (idx) {
                case R.string.Cancel:
                    break;
                case R.string.chat_forward:
                    // Forwarding needs a non-empty url that has a cached file and starts with
                    // "http"; the empty check comes first, so the other two checks never see an
                    // empty url.
                    if (TextUtils.isEmpty(pictures.get(pager.getCurrentItem()).url)
                            || !new File(getCacheFilePath(pictures.get(pager.getCurrentItem()).url)).exists()
                            || !pictures.get(pager.getCurrentItem()).url.startsWith("http")) {
                        showShortToast(R.string.bad_picture);
                        return;
                    }

                    String imgUrl = pictures.get(pager.getCurrentItem()).url;

                    if (TextUtils.isEmpty(imgUrl)) {
                        return;
                    }

                    // Only the image url is forwarded, wrapped in an ImageChatMessage under the
                    // "forward_msg" extra.
                    ImageChatMessage forward_msg = new ImageChatMessage();
                    forward_msg.setImgUrl(imgUrl);

                    Intent intent = new Intent();
                    intent.putExtra("forward_msg", forward_msg);
                    intent.setClass(CustomPictureViewerActivity.this, ForwardActivity.class);
                    startActivity(intent);
                    break;
                case R.string.chat_photo_savetophone:
                    // The saved file is named from the item's hashCode plus ".jpg". An existing
                    // file with that name is kept, not overwritten, and the success tip is shown
                    // in either case.
                    int hashCode = pictures.get(pager.getCurrentItem()).hashCode();
                    if (new File(getCacheFilePath(pictures.get(pager.getCurrentItem()).url)).exists()) {
                        if (!new File(AppPaths.IMAGE_SAVE_PATH, hashCode + ".jpg").exists()) {
                            copyFile(new File(getCacheFilePath(pictures.get(pager.getCurrentItem()).url)), new File(AppPaths.IMAGE_SAVE_PATH, hashCode + ".jpg"));
                            // copyFile reports no error, so a missing destination file after the
                            // copy is the only failure signal.
                            if (!new File(AppPaths.IMAGE_SAVE_PATH, hashCode + ".jpg").exists()) {
                                showShortToastMessage(getString(R.string.Failed));
                                break;
                            }

                            // The media scan runs only after a fresh copy.
                            scanMediaFile(getActivityContext(), AppPaths.IMAGE_SAVE_PATH + hashCode + ".jpg");
                        }
                        showShortToastMessage(getString(R.string.save_picture_tip, (AppPaths.IMAGE_SAVE_PATH + hashCode + ".jpg")));
                    } else {
                        showShortToastMessage(getString(R.string.Failed));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri for the given path.
     */
    private void scanMediaFile(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * An IOException is printed and any partial copy is deleted, so callers see a failure as a
     * missing destination file.
     */
    private void copyFile(File srcFile, File desFile) {
        try {
            FileUtil.copyFile(srcFile, desFile);
        } catch (IOException e) {
            e.printStackTrace();
            desFile.delete();
        }
    }

    /**
     * Uses FileCacheStore.getCacheFilePath, while image loading uses getCacheFilePathByUrl through
     * getCachePathForUrl.
     */
    private String getCacheFilePath(String url) {
        return FileCacheStore.getCacheFilePath(url);
    }

    /**
     * Adds one 5 dp square dot per picture with a 7 dp right margin, all disabled; removeAllViews
     * first means repeated calls never duplicate dots.
     */
    private void createDots() {
        int n = pictures.size();
        dotIndexLayout.removeAllViews();
        int dotSize = (int) AppUtils.dpToPx(5);
        for (int i = 0; i < n; i++) {
            View convertView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.rightMargin = (int) AppUtils.dpToPx(7);
            convertView.setBackgroundResource(R.drawable.selector_dot);
            convertView.setFocusable(true);
            convertView.setEnabled(false);

            dotIndexLayout.addView(convertView, params);

        }
    }

    /**
     * Builds the dots lazily if there are none and ignores positions past the last dot. The
     * previous dot is cleared first, so only one dot is selected and enabled at a time.
     */
    private void selectDot(int position) {
        if (dotIndexLayout.getChildCount() <= 0) {
            createDots();
        }
        if (dotIndexLayout.getChildCount() <= position) {
            return;
        }
        if (currentDot != null) {
            currentDot.setSelected(false);
            currentDot.setEnabled(false);
        }

        View cDot = dotIndexLayout.getChildAt(position);
        cDot.setSelected(true);
        cDot.setEnabled(true);
        currentDot = cDot;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the current page's dot on every resume, which also marks the start page on
        // first show.
        selectDot(pager.getCurrentItem());
    }

    private boolean loadArguments() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return false;
        }
        // The "data" extra is expected to be a list of PictureItem, as start() writes it.
        pictures = (List<PictureItem>) getIntent().getExtras().getSerializable("data");
        if (pictures == null) {
            return false;
        }
        startIndex = getIntent().getExtras().getInt("index");
        return true;
    }

    private void initViews() {
        pager = (HackyViewPager) this.findViewById(R.id.HackyViewPager);
        rootView = this.findViewById(R.id.root_view);
        dotIndexLayout = (LinearLayout) findViewById(R.id.dot_index_layout);
        // Needs pictures and startIndex already set, so initViews must run after loadArguments.
        setTitle((startIndex + 1) + "/" + pictures.size());
    }

    @Override
    public void finish() {
        super.finish();
        // The zoom-out exit animation applies to every finish, including a tap and rejected
        // arguments.
        overridePendingTransition(0, R.anim.pic_zoom_out);
    }

    class PictureAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One inflater is created on first use and shared by all pages.
            if (inflater == null) {
                inflater = LayoutInflater.from(CustomPictureViewerActivity.this);
            }
            View view = inflater.inflate(R.layout.pic_viewer_item, container, false);
            PhotoView pic = (PhotoView) view.findViewById(R.id.pic_view);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.pic_viewer_loading_progress);
            // The bar stays hidden unless downloadPicture shows it.
            progress.setVisibility(View.GONE);
            pic.setVisibility(View.VISIBLE);

            pic.setOnViewTapListener(CustomPictureViewerActivity.this);
            pic.setOnLongClickListener(CustomPictureViewerActivity.this);


            PictureItem item = pictures.get(position);

            // title goes in as loadImage's url and url as its cacheKey; with items built by
            // start() the title is null, so only the cacheKey branch applies.
            loadImage(item.title, item.url, pic, progress);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when the data set changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Serializable so the list can travel as an intent extra; start() always leaves title null.
     */
    static class PictureItem implements Serializable {
        String title;
        String url;

        public PictureItem(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        AZusLog.d("TAG", "onViewTap+++++");
        CustomPictureViewerActivity.this.finish();
    }

    /**
     * Returns null for an empty url; otherwise it returns whatever the cache store gives, and
     * callers treat an empty result as not cached.
     */
    String getCachePathForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = FileCacheStore.getCacheFilePathByUrl(url);
        return path;
    }

    /**
     * Shows the cached picture for cacheKey; if it is not cached yet, shows the cached
     * picture for url meanwhile and downloads the missing one.
     */
    @SuppressLint("NewApi")
    private void loadImage(String url, String cacheKey, PhotoView view, ProgressBar bar) {
        String cachePath = null;
        Bitmap bitmap = null;
        boolean isDefaultPic = false;
        if (!TextUtils.isEmpty(cacheKey)) {
            cachePath = getCachePathForUrl(cacheKey);
            if (!TextUtils.isEmpty(cachePath)) {
                bitmap = imageLoader.getBitmapByWidth(cachePath, screenWidth, 0, screenHeight);
            } else {
                if (!TextUtils.isEmpty(url)) {
                    cachePath = getCachePathForUrl(url);
                    if (TextUtils.isEmpty(cachePath)) {
                        view.setImageResource(R.drawable.backgroud_loading);
                    } else {
                        isDefaultPic = true;
                        bitmap = imageLoader.getBitmapByWidth(cachePath, screenWidth, 0, screenHeight);
                    }
                } else {
                    view.setImageResource(R.drawable.backgroud_loading);
                }
                // The download starts whether or not the url fallback produced a bitmap.
                downloadPicture(cacheKey, view, bar);
            }
        } else if (!TextUtils.isEmpty(url)) {
            cachePath = getCachePathForUrl(url);
            if (TextUtils.isEmpty(cachePath)) {
                view.setImageResource(R.drawable.backgroud_loading);
                downloadPicture(url, view, bar);
            } else {
                isDefaultPic = true;
                bitmap = imageLoader.getBitmapByWidth(cachePath, screenWidth, 0, screenHeight);
            }
        } else {
            view.setImageResource(R.drawable.backgroud_loading);
        }
        // A null decode result falls back to the loading placeholder.
        if (bitmap != null) {
            showBitmap(bitmap, view, isDefaultPic);
        } else {
            view.setImageResource(R.drawable.backgroud_loading);
        }

    }

    @SuppressLint("NewApi")
    private void showBitmap(Bitmap bm, PhotoView img, boolean isDefaultPic) {
        if (bm != null) {
            // The scale type is chosen from the bitmap size and the pager before the bitmap is
            // set.
            ImageScaleUtil.applyScaleType(bm.getWidth(), bm.getHeight(), pager, img);
            img.setImageBitmap(bm);
        }
    }

    void downloadPicture(final String url, final PhotoView img,
                         final ProgressBar bar) {
        // The bar is shown even when this call only joins a download already running.
        bar.setVisibility(View.VISIBLE);
        // The latest view registered for a url receives the result; later calls for the same url
        // take over the running download and return early.
        if (loadingViews.containsKey(url)) {
            loadingViews.put(url, img);
            loadingBars.put(url, bar);
            return;
        }
        loadingViews.put(url, img);
        loadingBars.put(url, bar);
        new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {
            // failCount belongs to this request object, so a url gets one first attempt plus three
            // retries, four in total, before giving up.
            int failCount = 0;

            // Falls back to the captured bar once the url's entry has been removed.
            private ProgressBar currentBar() {
                ProgressBar b = loadingBars.get(url);
                return b != null ? b : bar;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void launchProgress() {
                currentBar().setVisibility(View.VISIBLE);
            }

            @Override
            public void processCanceled() {
                currentBar().setVisibility(View.GONE);
            }

            @Override
            public void processResult(String resultStr) {
                currentBar().setVisibility(View.GONE);
                // The result goes to the latest view registered for the url. The entries are then
                // cleared, so a later call for the same url starts a new request.
                PhotoView target = loadingViews.containsKey(url) ? loadingViews.get(url) : img;
                loadingViews.remove(url);
                loadingBars.remove(url);
                // resultStr is not used; the picture is read back from the cache path for url, and
                // nothing is shown if that path is empty or decoding returns null.
                String cachePath = getCachePathForUrl(url);
                if (!TextUtils.isEmpty(cachePath)) {
                    Bitmap bm = imageLoader.getBitmapByWidth(cachePath, screenWidth, 0, screenHeight);
                    if (bm != null) {
                        showBitmap(bm, target, false);
                    }
                }
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType eFailType, int code, String errorMsg) {
                // retry up to three times before giving up
                if (failCount < 3) {
                    failCount++;
                    // Reissues the same request object, so failCount carries over between
                    // attempts.
                    this.aGet(null);
                } else {
                    // After the last failure the page keeps its placeholder image.
                    currentBar().setVisibility(View.GONE);
                    loadingViews.remove(url);
                    loadingBars.remove(url);
                }
            }

            @Override
            public void publishProgress(long cur, long total) {

            }

        }.aGet(null);
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        if (imageLoader != null) {
            // Clears the bitmap loader's cache when the activity is cleaned up.
            imageLoader.clearCache();
        }
    }

    /**
     * Wraps each url in a PictureItem with a null title; startIndex is passed as given, without a
     * range check.
     */
    public static void start(Context context, List<String> pictures, int startIndex) {
        List<PictureItem> items = new ArrayList<PictureItem>();
        for (String url : pictures) {
            items.add(new PictureItem(null, url));
        }
        Intent intent = new Intent(context, CustomPictureViewerActivity.class);
        intent.putExtra("index", startIndex);
        intent.putExtra("data", (Serializable) items);
        context.startActivity(intent);
    }
}
