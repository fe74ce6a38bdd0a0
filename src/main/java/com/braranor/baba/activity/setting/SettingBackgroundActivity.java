/*
 * Lets the user pick a chat background, either for all chats or for one user or group chat, as the
 * intent's KEY_TYPE and KEY_UID extras decide. A grid shows a built-in default cell and then every
 * image model from BackgroundImageStore. Tapping a cell applies the image if it is already
 * downloaded; otherwise it starts a download through DownloadManager2 and follows it with a
 * per-cell listener. The photo menu hands off to PictureHelper, which returns a cropped file
 * through onFileReady. Every path ends in setBackgroundPath, which saves the path for the current
 * mode and closes the screen.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadManager2.DownloadState;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.PictureHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingBackgroundActivity extends BaseActivity implements ChatMediaListener {
    private final static String TAG = "SettingBackgroundActivity";

    /**
     * These four arrays are parallel and share one index, chosen by updateImageSizes from the
     * screen density. For example, density 2.0 picks index 2, giving a 237x422 thumbnail and a
     * 720x1280 full image.
     */
    private int[] thumbWidths = {119, 178, 237, 356};
    private int[] thumbHeights = {211, 317, 422, 633};
    private int[] widths = {360, 540, 720, 1080};
    private int[] heights = {640, 960, 1280, 1920};

    /**
     * Filled by updateImageSizes. It must run before BackgroundImageStore.setBackgroundBounds, or
     * zeros would be passed as bounds.
     */
    private int width;
    private int height;

    private int thumbWidth;
    private int thumbHeight;
    private GridView gridView;
    private MultiTypeListAdapter adapter;
    /**
     * Holds only the stored images. The grid adds a default cell at position 0, so grid position n
     * shows dataList element n-1.
     */
    private ArrayList<BackgroundImageModel> dataList = new ArrayList<BackgroundImageModel>();
    private PictureHelper photoHelper = null;

    // 0: default background, 1: chat with a user, 2: group chat
    private int mode;
    /**
     * KEY_UID, or -1 when the extra is missing. It is read only in modes 1 and 2, to look up the
     * user or group whose background changes.
     */
    private long uid;

    /**
     * Guards the downloading flag. The flag is set once a downloaded image is being applied and
     * cleared on a failed download. While it is set, startDownloadIfNeeded ignores taps, so one
     * image can't be applied twice.
     */
    private final Object stateLock = new Object();
    private boolean downloading = false;

    /**
     * The items' download listeners still registered with the download manager. Each leaves when
     * its download ends, and the rest when the screen is destroyed.
     */
    private final List<DownloadEvents.DownloadListener2> downloadListeners = new ArrayList<DownloadEvents.DownloadListener2>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without KEY_TYPE the mode is 0, so the global background is edited.
        uid = getIntent().getLongExtra("KEY_UID", -1L);
        mode = getIntent().getIntExtra("KEY_TYPE", 0);
        setTitle(R.string.baba_chatbackground);
        inflateAndAddView(R.layout.settings_background);
        setBackNavigation(true);

        photoHelper = new PictureHelper(this,this);
        // Menu item 1 has no action view of its own; its PhotoMenuProvider supplies a submenu to
        // choose or take a photo.
        putMenuItem(1, new ActionItem(1, R.string.take_photo, R.drawable.ic_background_camera, 0, new PhotoMenuProvider(this)));
        refreshMenu();

        gridView = (GridView) findViewById(R.id.grid_background);
        // The sizes come from the density and must be ready before the bounds are handed to the
        // store on the next line.
        updateImageSizes();

        BackgroundImageStore.setBackgroundBounds(width, height, thumbWidth, thumbHeight);

        // A null result leaves dataList empty, so only the default cell is shown.
        List<BackgroundImageModel> images = BackgroundImageStore.getBackgroundImages();
        if(images != null) {
            dataList.addAll(images);
        }
        loadUIData();
    }

    /**
     * Rebuilds every grid item from dataList each time. The adapter is made once with the grid and
     * later only gets the new item list.
     */
    private void loadUIData() {
        AZusLog.d(TAG, "loadUIData ");
        List<ListItem> listItems = new ArrayList<ListItem>();

        // first item stands for the default background
        BackgroundImageModel fakeModel = new BackgroundImageModel();
        // Empty URLs mark the default background. startDownloadIfNeeded and updateDownloadState
        // treat an empty URL as already downloaded, and bindView selects this cell when no
        // background is saved.
        fakeModel.setImageUrl("");
        fakeModel.setThumbUrl("");
        listItems.add(new BackgroundItem(fakeModel));

        for(BackgroundImageModel model : dataList) {
            listItems.add(new BackgroundItem(model));
        }
        if(adapter == null) {
            adapter = new MultiTypeListAdapter(gridView, new int[] {R.layout.background_item}, listItems);
        } else {
            adapter.setItems(listItems);
        }

    }


    @Override
    protected void registerExtraActions(IntentFilter filter) {
        // A row-replace broadcast for background image models reaches onLocalBroadcast, which
        // reloads the grid.
        filter.addAction("kDAOAction_BackgroundImageModel");
        filter.addCategory("kDAOCategory_RowReplace");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {

        // The list is replaced, not merged, so a row removed from the store also leaves the grid.
        if("kDAOAction_BackgroundImageModel".equals(intent.getAction())) {
            dataList.clear();
            List<BackgroundImageModel> images = BackgroundImageStore.getBackgroundImages();
            if(images != null) {
                dataList.addAll(images);
            }

            loadUIData();
            AZusLog.d(TAG, "dataList.size() 2 == " + dataList.size());
        }
    }

    private void updateImageSizes() {
        // Every branch below overwrites this start value. Densities of 3 or more use the largest
        // sizes, and anything under 1.5 uses the smallest.
        int sizeIndex = thumbWidths.length - 1;
        if (this.getResources().getDisplayMetrics().density >= 3) {
            sizeIndex = thumbWidths.length - 1;
        } else if (this.getResources().getDisplayMetrics().density >= 2) {
            sizeIndex = thumbWidths.length - 2;
        } else if (this.getResources().getDisplayMetrics().density >= 1.5) {
            sizeIndex = thumbWidths.length - 3;
        } else {
            sizeIndex = thumbWidths.length - 4;
        }
        thumbWidth = thumbWidths[sizeIndex];
        thumbHeight = thumbHeights[sizeIndex];
        width = widths[sizeIndex];
        height = heights[sizeIndex];
        AZusLog.d(TAG, " width :" + width + " height:" + height + " widthThumb:" + thumbWidth + " heightThumb:" + thumbHeight);
    }

    /**
     * Gives the photo menu item a submenu instead of a custom view, because hasSubMenu returns
     * true and onCreateActionView returns null.
     */
    private class PhotoMenuProvider extends ActionProvider {

        public PhotoMenuProvider(Context context) {
            super(context);
        }

        @Override
        public View onCreateActionView() {
            return null;
        }


        @Override
        public boolean hasSubMenu() {
            return true;
        }

        @Override
        public void onPrepareSubMenu(SubMenu subMenu) {
            // The submenu is built again on each prepare, so clearing it first keeps the two
            // entries from being added twice.
            subMenu.clear();

            subMenu.add(BabaApplication.getAppContext().getString(R.string.choose_photo))
                    .setIcon(R.drawable.gallery)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            CocoBaseActivity.updateChecked.set(true);
                            photoHelper.pickPicture();
                            return true;
                        }
                    });

            subMenu.add(BabaApplication.getAppContext().getString(R.string.take_photo))
                    .setIcon(R.drawable.photo)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            CocoBaseActivity.updateChecked.set(true);
                            photoHelper.takePhoto();
                            return true;
                        }
                    });

            super.onPrepareSubMenu(subMenu);
        }
    }


    /**
     * PictureHelper calls this after picking or taking and cropping a photo. The screen closes
     * even if no usable file came back.
     */
    @Override
    public void onFileReady(File file, ChatMessageModel msg) {

        if (file != null && file.exists()) {
            setBackgroundPath(file.getPath());
        }

        finish();

    }

    @Override
    public void onUrlReady(String urls, ChatMessageModel msg) {

    }

    @Override
    public Integer[] getVideoSize(File file) {
        return new Integer[0];
    }

    @Override
    public ChatMessageModel getChatMessage() {
        return null;
    }


    /**
     * Every activity result is passed on to PictureHelper with a CROP_STYLE extra holding the
     * height-to-width ratio of the screen less two toolbar heights. For example, a 1080x1920
     * screen with a 168-pixel toolbar gives (1920-336)/1080, about 1.47.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AZusLog.e(TAG, "onActivityResult");
        if (photoHelper == null) {
            return;
        }
        // A null result intent is replaced so the crop ratio can still be attached.
        if (data == null) {
            data = new Intent();
        }

        float cropStyle = ((ApplicationHelper.getScreenHeight() - toolbar.getHeight()*2)*1.0f) / ApplicationHelper.getScreenWidth();
        data.putExtra("CROP_STYLE", cropStyle);
        photoHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * One grid cell wrapping a background model. It draws its selection mark, thumbnail and
     * download state, and starts or applies the image on tap.
     */
    private final class BackgroundItem extends BaseListItem {
        private BackgroundImageModel model;

        /**
         * Holds the latest listener this cell registered. The screen-wide downloadListeners list
         * is what gets cleaned up.
         */
        private ItemDownloadListener downloader;

        private BackgroundItem(BackgroundImageModel model) {
            this.model = model;
        }


        @Override
        public int getLayoutId() {
            return R.layout.background_item;
        }

        @Override
        public View createView(Context context, ViewCache holder, int position, ViewGroup parent) {
            // Storing the four child views in the holder lets bindView and startDownloadIfNeeded
            // find them later through getView2.
            View view = super.createView(context, holder, position, parent);
            holder.setViewFor(view, R.id.avatar);
            holder.setViewFor(view, R.id.select_on);
            holder.setViewFor(view, R.id.grid_down);
            holder.setViewFor(view, R.id.progressbar);
            return view;
        }

        @Override
        public void bindView(ViewCache holder, int position, View parent, ViewGroup data) {
            final ImageViewEx avatar = (ImageViewEx) holder.getView2(R.id.avatar);
            final ImageView selectOn = (ImageView) holder.getView2(R.id.select_on);
            final String imgURL = model.getImageUrl();
            final String thumbURL = model.getThumbUrl();
            String bg = getCurrentBackground();
            // The default cell is selected when no background is saved. Any other cell is selected
            // when the saved path equals the local download path of its image URL.
            if ((TextUtils.isEmpty(bg) && position == 0) ||
                    (!TextUtils.isEmpty(bg) && (bg.equals(DownloadManager2.getLocalPath(model.getImageUrl()))))) {
                selectOn.setVisibility(View.VISIBLE);
            } else {
                selectOn.setVisibility(View.INVISIBLE);
            }
            // The default cell uses the bundled preview. Other cells load their thumbnail URL with
            // that preview as placeholder.
            if(position ==0 ) {
                avatar.setImageResource(R.drawable.bg1_preview);
                updateDownloadState(parent);
            } else {
                updateDownloadState(parent);
                AZusLog.d(TAG, "thumbURL == " + thumbURL);
                AZusLog.d(TAG, "imageURL == " + imgURL);
                avatar.loadImage(thumbURL, getResources().getDrawable(R.drawable.bg1_preview));
            }
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A false return runs the download check at once; otherwise it runs from the
                    // permission callback's onComplete.
                    if (!PermissionUtils.requestFileSendPermission(SettingBackgroundActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onComplete() {
                            startDownloadIfNeeded(v);
                        }
                    })) {
                        startDownloadIfNeeded(v);
                    }
                }
            });
        }

        /**
         * Decides from the download state what a tap does. An image not yet downloaded starts a
         * download, a downloaded one becomes the background, and one that is still downloading is
         * left alone. All of it runs under stateLock.
         */
        private void startDownloadIfNeeded(View v) {
            synchronized (stateLock) {
                if (downloading) {
                    return;
                }
                final String imageURL = model.getImageUrl();
                DownloadState state = DownloadManager2.getState(imageURL);
                // The default cell has nothing to download, so it goes straight to being applied.
                if(TextUtils.isEmpty(imageURL)) {
                    state = DownloadState.DOWNLOADED;
                }
                if(state == DownloadState.UNDOWNLOAD) {
                    // The weak reference lets the listener outlive the cell view without keeping
                    // that view alive.
                    downloader = new ItemDownloadListener(new WeakReference<View>(v));
                    downloadListeners.add(downloader);
                    DownloadManager2.getInstance().addListener(downloader);
                    DownloadManager2.startDownload(imageURL);

                    // The download icon is updated at once rather than waiting for the first
                    // callback.
                    updateDownloadState(v);

                    ViewCache viewCache = (ViewCache)v.getTag();
                    // A cell with no ViewCache tag skips the progress bar setup; the download
                    // still runs.
                    if(viewCache == null) {
                        return ;
                    }
                    ProgressBar progress = (ProgressBar) viewCache.getView2(R.id.progressbar);
                    progress.setVisibility(View.VISIBLE);
                    progress.setMax(100);
                    // The bar starts at 2 of 100 so it is visible before real byte counts arrive.
                    progress.setProgress(2);


                } else if(state == DownloadState.DOWNLOADED) {
                    // Set before applying so that further taps are ignored while the screen saves
                    // and closes.
                    downloading = true;
                    setBackgroundPath(DownloadManager2.getLocalPath(imageURL));
                }
            }

        }


        /**
         * Tracks one cell's download. Since it hears events for all downloads, each callback
         * ignores any task whose URL differs from this cell's image URL.
         */
        private class ItemDownloadListener implements DownloadEvents.DownloadListener2 {
            private WeakReference<View> viewRef;

            public ItemDownloadListener(WeakReference<View> viewRef) {
                this.viewRef = viewRef;
            }

            /**
             * Unregisters this listener once the download of its item's URL has ended.
             */
            private void releaseIfEnded(DownloadTask downloadTask) {
                // Only the end of this cell's own URL unregisters the listener, from both the
                // manager and the screen's list. onCleanup unregisters the rest when the screen
                // goes away.
                if (model.getImageUrl().equals(downloadTask.url)) {
                    DownloadManager2.getInstance().removeListener(this);
                    downloadListeners.remove(this);
                }
            }

            @Override
            public void onDownloadSuccess(DownloadTask downloadTask) {
                // The listener is released before the view check, so a cell view that was already
                // collected still gets unregistered.
                releaseIfEnded(downloadTask);
                if(viewRef.get() == null || TextUtils.isEmpty(model.getImageUrl()) || !model.getImageUrl().equals(downloadTask.url)) {
                    return;
                }
                // A finished download redraws the whole grid, but only while the screen is active.
                // Rebinding hides the download icon and may move the selection mark.
                if(isActiveState()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            @Override
            public void onDownloadStart(DownloadTask downloadTask) {

                if(viewRef.get() == null || TextUtils.isEmpty(model.getImageUrl()) || !model.getImageUrl().equals(downloadTask.url)) {
                    return;
                }

                // View updates are posted through runOnUiThread so they run on the main thread
                // whatever thread delivers the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(viewRef.get());
                    }
                });
            }

            @Override
            public void onDownloadProgress(DownloadTask downloadTask) {
                if(viewRef.get() == null || TextUtils.isEmpty(model.getImageUrl()) || !model.getImageUrl().equals(downloadTask.url)) {
                    return;
                }
                AZusLog.d(TAG, "publishProgress holder == " + downloadTask.toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(viewRef.get());
                    }
                });
            }

            @Override
            public void onDownloadFailed(DownloadTask downloadTask, AsyncHttpRequestBase.EFailType failType, int errorCode, String errString) {
                releaseIfEnded(downloadTask);
                if(viewRef.get() == null || TextUtils.isEmpty(model.getImageUrl()) || !model.getImageUrl().equals(downloadTask.url)) {
                    return;
                }
                AZusLog.d(TAG, "publishProgress holder == " + downloadTask.toString());

                // A failure shows a network error and clears the flag so the cell can be tapped
                // again. The redraw then brings back the download icon.
                showErrorMessage(getResources().getString(R.string.network_error));
                downloading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(viewRef.get());
                    }
                });
            }
        }

        /**
         * Turns the download state into widgets. A downloaded image, including the empty-URL
         * default, hides both icon and bar; a running download shows only the bar; anything else
         * shows only the download icon.
         */
        private void updateDownloadState(View v) {
            AZusLog.d(TAG, "setDownLoadStateView ");
            DownloadState downloadState = DownloadState.DOWNLOADED;
            if(TextUtils.isEmpty(model.getImageUrl())) {
                downloadState = DownloadState.DOWNLOADED;
            } else {
                downloadState = DownloadManager2.getState(model.getImageUrl());

            }
            ImageView downImg = (ImageView)v.findViewById(R.id.grid_down);
            ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.progressbar);
            if(downloadState == DownloadState.DOWNLOADED) {
                downImg.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else if(downloadState == DownloadState.DOWNLOADING) {
                downImg.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // With no task found, the bar keeps its earlier max and progress.
                DownloadTask downloadTask = DownloadManager2.getTask(model.getImageUrl());
                if (downloadTask!=null) {
                    progressBar.setMax((int) downloadTask.totalSize);
                    int currentByte = (int) downloadTask.downloadedSize;

                    // show at least 2% so the bar is visible
                    if (currentByte<downloadTask.totalSize*0.02f) {
                        currentByte = (int) (downloadTask.totalSize*0.02f);
                    }

                    progressBar.setProgress(currentByte);
                }
            } else {
                downImg.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAttach(Context context) {
        }
    }

    @Override
    protected void onCleanup() {
        for (DownloadEvents.DownloadListener2 listener : downloadListeners) {
            DownloadManager2.getInstance().removeListener(listener);
        }
        downloadListeners.clear();
        super.onCleanup();
    }

    /**
     * Returns the saved background for the current mode. An unknown mode or a missing user or
     * group gives "", which bindView treats as the default background.
     */
    private String getCurrentBackground() {
        String bg = "";
        switch (mode) {
            case 0: {
                bg = UserPrefs.getBackgroundImage();
            }
            break;
            case 1:
                UserModel user = UserDataManager.getUser(uid);
                if(user != null) {
                    bg = user.getBackground();
                }
                break;
            case 2:
                GroupModel group = GroupFacade.getGroup(uid);
                if(group != null) {
                    bg = group.getBackground();
                }
                break;
        }

        return bg;
    }

    /**
     * Writes the path where getCurrentBackground reads it. A missing user or group means nothing
     * is saved.
     */
    private void saveBackground(String path) {
        switch (mode) {
            case 0: {
                UserPrefs.setBackgroundImage(path);
            }
            break;
            case 1:
                UserModel user = UserDataManager.getUser(uid);
                if(user != null) {
                    user.setBackground(path);
                    UserDataManager.saveUser(user);
                }
                break;
            case 2:
                GroupModel group = GroupFacade.getGroup(uid);
                if(group != null) {
                    group.setBackground(path);
                    GroupFacade.saveGroup(group);
                }
                break;
        }

    }

    /**
     * Saves the path, shows a confirmation toast and closes the screen. When the DAO layer is
     * initialized it also reports a change_background invite trigger. The grid is refreshed last
     * because finish does not end this method.
     */
    private void setBackgroundPath(final String imgurl) {
        saveBackground(imgurl);

        AppUtils.makeToast(getApplicationContext(), getResources().getString(R.string.baba_set_chatbackground_toast), Toast.LENGTH_SHORT).show();
        finish();
        if(DaoManager.getInstance().isInitialized()) {
            InviteShareHelper.onInviteTriggered("change_background");
        }
        adapter.notifyDataSetChanged();
    }
}
