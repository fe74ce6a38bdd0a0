/*
 * Shows a full-screen pager of local photos before sending: the user adds or removes each photo
 * from the shared selection in PicCache.paths, up to a capacity, turns the full-size option on or
 * off, opens non-GIF photos in an external editor, and confirms with a send or Done button.
 * readIntent chooses the path list and the start page, and the pager adapter builds its pages from
 * that same list. After every change, refreshUi rebuilds the menu check state, title, button text
 * and toggle look from PicCache. An edited photo is copied next to its original, put at the front
 * of the list and swapped into the selection. Send sets RESULT_OK and finishActivity2 sets
 * RESULT_CANCELED.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.util.NordenoIntentFactory;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ViewHolder;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PictureHelper;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.models.SDKResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

public class SendPicViewActivity extends BaseActivity {
    private HackyViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private int screenWidth;
    private TextView sendText;
    private TextView maxToast;
    private ImageView picImage;
    private TextView fullSizeText;
    private LinearLayout fullView;
    /** 预览的图片路径 **/
    private ArrayList<String> picPaths = new ArrayList<String>();
    /**
     * Position of the page shown, used to index picPaths; it starts from the "pic_path" extra and
     * follows page swipes.
     */
    private int currentIndex;
    private LayoutInflater inflater;
    private View editView;

    /**
     * Message 3 shows the limit notice when the selection is full and schedules message 4 after
     * 2000 ms. Message 4 runs refreshUi, which hides the notice again once the count is within
     * capacity. Removing any pending 4 first means repeated taps restart the 2 s window instead of
     * stacking refreshes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    removeMessages(4);
                    if (PicCache.paths.size() == capacity) {
                        maxToast.setVisibility(View.VISIBLE);
                    }
                    sendEmptyMessageDelayed(4, 2000);
                    break;
                case 4:
                    refreshUi();
                    break;
                default:
                    break;
            }
        }
    };

    private int capacity; // 可以选择的总共图片数

    /**
     * Path of the photo sent to the editor; the result intent does not carry it, so
     * onActivityResult reads it here to place the copy and swap the selection.
     */
    private String editingPath;

    private BitmapLoader thumbnailLoader;
    /**
     * Both screen sizes are read in readIntent and passed to the loader to size page bitmaps.
     */
    private int screenHeight;

    private int fromIndex;// 是Chat/Topic传过来的

    @SuppressLint("NewApi")
    private BitmapLoader.BitmapCallback thumbLoadListener = new BitmapLoader.BitmapCallback() {
        @Override
        public void onBitmapLoaded(ViewHolder holder, final Bitmap bitmap, final String path) {
            if (path == null) {
                return;
            }
            if (path.equals(holder.path)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.imageView.setImageBitmap(bitmap);
                        if(null != bitmap){
                            float widthGif = bitmap.getWidth();
                            float heightGif = bitmap.getHeight();
                            if (android.os.Build.VERSION.SDK_INT >= 11) {
                                if (widthGif >= 2048 || heightGif >= 2048) {
                                    //关闭硬件加速
                                    holder.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                } else {
                                    holder.imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.send_pic_view_main);
        bindViews();

        readIntent();

        setupViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews() {
        viewPager = (HackyViewPager) findViewById(R.id.HackyViewPager);
        fullView = (LinearLayout) findViewById(R.id.full_view);
        editView = findViewById(R.id.edit);
        picImage = (ImageView) findViewById(R.id.image_pic);
        fullSizeText = (TextView) findViewById(R.id.full_size);
        sendText = (TextView) findViewById(R.id.send_text);
        maxToast = (TextView) findViewById(R.id.max_toast);
    }

    private void readIntent() {
        // view_type 1 takes the list serialized in the extras. Any other value, with a default of
        // 2, uses the selector's list.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            int view_type = getIntent().getIntExtra("view_type", 2);
            if (view_type == 1) {
                if (extras.getSerializable("pic_paths") != null) {
                    picPaths = (ArrayList<String>) extras.getSerializable("pic_paths");
                }
            } else {
                // This shares the selector's own list object rather than a copy, so inserting an
                // edited photo below also inserts it into PicMultiSelectActivity.picPaths.
                picPaths = PicMultiSelectActivity.picPaths;
            }
        }

        currentIndex = getIntent().getIntExtra("pic_path", -1);
        // capacity defaults to 9 when the caller gives no "pic_capacity".
        capacity = getIntent().getIntExtra("pic_capacity", 9);
        fromIndex = extras.getInt("pic_from_index");
        // fromIndex 2 is the topic mode that setupTopicMode applies.
        if (2 == fromIndex) {
            setupTopicMode();
            SnsHelper.initToolbar(getToolbar());
        }
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Topic mode: the full-size toggle is hidden and the button reads Done instead of send.
     */
    private void setupTopicMode() {
        fullView.setVisibility(View.INVISIBLE);
        sendText.setText(getString(R.string.Done) + "(" + PicCache.paths.size() + ")");
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        setBackNavigation(true);

        // The adapter gets the picPaths reference itself, so a later insert into picPaths shows up
        // in the pager after notifyDataSetChanged.
        pagerAdapter = new PhotoPagerAdapter(picPaths);
        viewPager.setAdapter(pagerAdapter);
        thumbnailLoader = new BitmapLoader(getApplicationContext(), null, null);
        viewPager.setCurrentItem(currentIndex,true);

        // Both branches format the same string with the "select_max_picture" value, which defaults
        // to 9.
        int selectMax = getIntent().getIntExtra("select_max_picture", 9);
        if (9 == selectMax) {
            maxToast.setText(getString(R.string.max_photos, 9));
        } else {
            maxToast.setText(getString(R.string.max_photos, getIntent().getIntExtra("select_max_picture", 9)));
        }
        if (fromIndex == 2) {
            fullView.setVisibility(View.INVISIBLE);
            sendText.setText(getString(R.string.Done) + "(" + PicCache.paths.size() + ")");
        }
        refreshUi();
    }

    /** 刷新UI **/
    private void refreshUi() {
        // This throws unless currentIndex is a valid index into picPaths.
        String path = picPaths.get(currentIndex);

        // Menu item 0 is the select toggle. It shows Cancel with a checked icon when the current
        // photo is already selected, and select with an empty box otherwise.
        removeMenuItem(0);
        if (PicCache.paths.contains(path)) {
            putMenuItem(0, new ActionItem(0, R.string.Cancel, R.drawable.icon_nav_checkbox_on, 0, selectListener));
        } else {
            putMenuItem(0, new ActionItem(0, R.string.select, R.drawable.icon_nav_checkbox, 0, selectListener));
        }
        refreshMenu();

        // GIFs cannot be edited, so the edit button is hidden for them.
        editView.setVisibility(AppUtils.isGif(path) ? View.GONE : View.VISIBLE);

        // The title is one-based, so the second of five photos reads "2/5".
        setTitle((viewPager.getCurrentItem() + 1) + "/" + picPaths.size());
        if ((maxToast == null) || (sendText == null) || (picImage == null) || (fullSizeText == null)) {
            return;
        }
        // When the count equals capacity this also hides the notice, which is how message 4 clears
        // the notice that message 3 showed.
        if (PicCache.paths.size() <= capacity) {
            maxToast.setVisibility(View.GONE);
        }
        // Send is disabled while nothing is selected.
        if (PicCache.paths.size() == 0) {
            sendText.setEnabled(false);
        } else {
            sendText.setEnabled(true);
        }

        // PicCache.loading holds the full-size toggle state. When it is on, the label gets the
        // current photo's file size added.
        if (PicCache.loading) {
            picImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_pressed));
            fullSizeText.setTextColor(getResources().getColor(R.color.text_black));
            fullSizeText.setText(getString(R.string.pic_fullimage) + " (" + PicCache.getFileSize(picPaths.get(currentIndex)) + ")");
        } else {
            picImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_normal));
            fullSizeText.setTextColor(Color.parseColor("#767676"));
            fullSizeText.setText(getString(R.string.pic_fullimage));
        }
        // With three photos selected, topic mode shows the Done string followed by "(3)", and chat
        // mode shows the send string followed by "(3)".
        if (fromIndex == 2) {
            sendText.setText(getString(R.string.Done) + "(" + PicCache.paths.size() + ")");
        } else {
            sendText.setText(getString(R.string.send) + "(" + PicCache.paths.size() + ")");
        }
    }

    /**
     * 返回键不commit照片
     */
    @Override
    public void finishActivity2() {
        setResult(RESULT_CANCELED);
        super.finishActivity2();
    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                refreshUi();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch tests the flag's old value, and the flag is flipped only after the UI
                // is updated. Turning full size on with nothing selected adds the current photo
                // first, so the option always applies to at least one picture.
                if (PicCache.loading) {
                    picImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_normal));
                    fullSizeText.setTextColor(Color.parseColor("#767676"));
                    fullSizeText.setText(getString(R.string.pic_fullimage));
                } else {
                    if (PicCache.paths.size() == 0) {//如果没有选择图片，默认选当前图片
                        PicCache.paths.add(picPaths.get(currentIndex));
                        refreshUi();
                    }
                    picImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_pressed));
                    fullSizeText.setTextColor(getResources().getColor(R.color.text_black));
                    fullSizeText.setText(getString(R.string.pic_fullimage) + " (" + PicCache.getFileSize(picPaths.get(currentIndex)) + ")");
                }
                PicCache.loading = !PicCache.loading;
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending with nothing selected sends the current photo, so the result is never
                // empty.
                if (PicCache.paths.size() == 0) {//如果没有选择图片，默认选当前图片
                    PicCache.paths.add(picPaths.get(currentIndex));
                }
                CallUtil.startSyncIfIdle();
                // The dirty flag and RESULT_OK together tell the caller that PicCache.paths holds
                // the selection to send.
                PicCache.dirty = true;
                SendPicViewActivity.this.setResult(RESULT_OK);
                finish();
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the GIF check that refreshUi makes when it hides the button.
                if (AppUtils.isGif(picPaths.get(currentIndex))) {
                    return;
                }
                CocoBaseActivity.updateChecked.set(true);
                SendPicViewActivity.this.editingPath = picPaths.get(currentIndex);
                // Request code 8001 is matched in onActivityResult to take the edited image back.
                SendPicViewActivity.this.startActivityForResult(NordenoIntentFactory.createEditIntentForPath(
                        BabaApplication.getAppContext(), editingPath), 8001);
            }
        });
    }

    private BaseActivity.ActionCallback selectListener = new BaseActivity.ActionCallback() {
        @Override
        public void onAction() {

            // Removing a photo is always allowed. Adding one when the selection is full posts
            // message 3 and changes nothing; with capacity 9 and nine selected, a tap on an
            // unselected photo only shows the notice.
            if (!PicCache.paths.contains(picPaths.get(currentIndex))) {
                if (PicCache.paths.size() >= capacity) {
                    handler.sendEmptyMessage(3);
                    return;
                }
                PicCache.paths.add(picPaths.get(currentIndex));
            } else {
                PicCache.paths.remove(picPaths.get(currentIndex));
            }
            refreshUi();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (8001 == requestCode) {
            if (RESULT_OK == resultCode) {
                // A null response leaves the list and selection unchanged.
                SDKResponse response = (SDKResponse) BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.sdkResponse");

                if (response == null) {
                    return;
                }

                try {
                    String modifiedPhotoPath = response.getPath();
                    File modifiedPhotoFile = new File(modifiedPhotoPath);
                    // The name joins a local timestamp of the form yyyyMMdd_HHmmss_ with
                    // milliseconds since boot. The copy goes in the original's folder with a .jpg
                    // extension, and the edited file itself is left where the editor wrote it.
                    String newDstName = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US).format(new Date()) + String.valueOf(SystemClock.elapsedRealtime());
                    File editOutputFile = new File(new File(editingPath).getParentFile(), newDstName + ".jpg");
                    FileUtil.copyFile(modifiedPhotoFile, editOutputFile);

                    final String newPath = editOutputFile.getAbsolutePath();

                    FileUtil.addMediaToGallery(newPath);
                    //添加filepaths/imageLocalIds/fileTypes
                    int newImageId = PictureHelper.queryImageId(BabaApplication.getAppContext(), newPath);
                    // Inserting at index 0 here and in picTypes and picNames keeps the three
                    // lists aligned by index when picPaths is the selector's list.
                    picPaths.add(0, newPath);
                    PicMultiSelectActivity.picTypes.add(0, newImageId);
                    PicMultiSelectActivity.picNames.add(0, "image/jpeg");
                    // After 1000 ms the image id is looked up again for the same path, and that
                    // value replaces entry 0 of picTypes.
                    postDelayedSafely(new Runnable() {
                        @Override
                        public void run() {
                            int nid = PictureHelper.queryImageId(BabaApplication.getAppContext(), newPath);
                            PicMultiSelectActivity.picTypes.remove(0);
                            PicMultiSelectActivity.picTypes.add(0, nid);
                        }
                    }, 1000);
                    // A selected original is replaced by its edited copy, which is added at the
                    // end of the selection. An unselected original leaves the selection unchanged.
                    if (PicCache.paths.contains(editingPath)) {
                        PicCache.paths.remove(editingPath);
                        PicCache.paths.add(newPath);
                    }
                    setTitle((viewPager.getCurrentItem() + 1) + "/" + picPaths.size());
                    // Every index has shifted by one, so the pages must be rebuilt;
                    // getItemPosition returning POSITION_NONE makes that happen. The pager then
                    // moves to page 0, the new photo.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                } catch (Throwable e) {
                    Log.e("SendPicViewActivity", "Could not apply edited photo", e);
                    Toast.makeText(this, R.string.baba_common_savefailed, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
    }

    /**
     * Builds one page per path in the shared list. instantiateItem returns the page's root view,
     * which is why isViewFromObject compares by identity and destroyItem removes the object as a
     * view.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<String> items;

        public PhotoPagerAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @SuppressLint("NewApi")
        public View createPageView(ViewGroup container, int position) {
            // The inflater is created on first use and reused for all later pages.
            if (inflater == null) {
                inflater = LayoutInflater.from(SendPicViewActivity.this);
            }
            View root = inflater.inflate(R.layout.photo_view_item, null);
            PhotoHolder holder = new PhotoHolder();
            holder.photoView = (PhotoView) root.findViewById(R.id.photo_view);

            ViewHolder vh = new ViewHolder();
            vh.imageView = holder.photoView;
            vh.path = items.get(position);
            Bitmap bitmap;
            String path = items.get(position);
            // GIFs are shown as an animated GifDrawable read from the file. If decoding fails, the
            // page stays blank.
            if (AppUtils.isGif(path)) {
                try {
                    GifDrawable g = new GifDrawable(path);
                    holder.photoView.setImageDrawable(g);
                } catch (Throwable ignore) {
                }

            } else {

                // The target width is the screen width minus 30 dp of margin. On a 1080 px screen
                // at density 3, that is 1080 − 90 = 990 px.
                bitmap = thumbnailLoader.loadBitmapSized(items.get(position), thumbLoadListener, vh,
                        (int) (screenWidth - AppUtils.dpToPx(15 * 2)), 1,
                        screenHeight);
                if (bitmap == null) {// memcache中没有，或者是快速滚动
                    // The placeholder is decoded at width 100. The callback replaces it with the
                    // full-size bitmap once that loads, if the path still matches.
                    bitmap = BitmapLoader.decodeBitmapByWidth(items.get(position), 100,
                            1);
                }
                holder.photoView.setImageBitmap(bitmap);
            }

            holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return root;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Holds only the page's PhotoView; the loader is given the separate ViewHolder instead.
     */
    class PhotoHolder {
        ImageView photoView;
    }
}
