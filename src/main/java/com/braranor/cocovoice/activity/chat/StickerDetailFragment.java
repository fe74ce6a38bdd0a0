/*
 * Shows one sticker set's detail screen: an animated preview of a single sticker from its local
 * file, the set's cover and title, a forward menu action and a download control for the set's zip.
 * The set is looked up from the launching intent in onCreate2. If it is missing, the fragment
 * destroys itself and createView returns null. refreshDownloadState maps the zip's download state
 * onto the icon, progress bar and button. It runs on resume and from the download listener, which
 * is registered in onResume2 and removed in markPaused.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadManager2.DownloadState;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class StickerDetailFragment extends ActionBarBaseFragment {

    private StickerModel             sticker;
    private ImageViewEx              avatarView;
    private TextView                 titleView;
    private ImageView                downloadedIcon;
    private View                     downloadButton;
    private ProgressBar              progressBar;

    /**
     * Read from the STICKER_URL extra and used only to find the preview's local file.
     */
    private String                   stickerUrl;
    /**
     * The single sticker within the set that the forward action sends; 0 when the extra is
     * missing.
     */
    private long                     stickerId;
    /**
     * Time of the last progress-driven refresh, used only to throttle onProgress.
     */
    private long lastUpdateTime = 0;
    private long currentTime = 0;

    private DownloadEvents.DownloadListener2 downloadListener = new DownloadEvents.DownloadListener2() {

        @Override
        public void onStart(DownloadTask dtask) {
            // Only cover or zip downloads matter here; other downloads reported by the shared
            // manager are ignored.
            if (StickerHelper.isCoverUrl(dtask.url) || StickerHelper.isZipUrl(dtask.url)) {
                refreshDownloadState();
            }
        }

        @Override
        public void onFinish(DownloadTask dtask) {
            // Refreshes on every finished download, whatever its URL, so the completed state shows
            // even though onProgress skips the final update.
            refreshDownloadState();
        }

        @Override
        public void onProgress(DownloadTask dtask) {
            // Only cover or zip downloads drive progress refreshes, at most one every 150 ms.
            if (StickerHelper.isCoverUrl(dtask.url) || StickerHelper.isZipUrl(dtask.url)) {
                currentTime = System.currentTimeMillis();
                if (currentTime - lastUpdateTime > 150) {
                    // Progress is skipped once downloaded equals total, leaving the final display
                    // to onFinish. Example: last refresh at 1000 ms, events at 1100 and 1160 ms;
                    // the first is skipped (100 is not over 150), the second refreshes and becomes
                    // the new mark.
                    if (dtask.totalSize > dtask.downloadedSize) {
                        lastUpdateTime = currentTime;
                        refreshDownloadState();
                    }
                }
            }
        }

        @Override
        public void onFail(DownloadTask dtask, AsyncHttpRequestBase.EFailType type, int httpcode, String msg) {
            if (StickerHelper.isCoverUrl(dtask.url) || StickerHelper.isZipUrl(dtask.url)) {
                // Toasts a network error, then refreshes to whatever state the manager now reports
                // for the zip.
                showShortToast(R.string.network_error);
                refreshDownloadState();
            }
        }

    };

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        loadSticker();
    }

    private void loadSticker() {
        // The set id falls back to -1 when the extra is absent, and the set is looked up by that
        // id rather than by the sticker id.
        long stickerSetId = getIntent2().getLongExtra("KEY_STICKER_SETID", -1);
        this.stickerUrl = getIntent2().getStringExtra("STICKER_URL");
        this.stickerId = getIntent2().getLongExtra("KEY_STICKER_ID", 0);
        sticker = DaoManager.getInstance().getStickerCache().getStickerById(stickerSetId);
        // A missing set ends the fragment here, and createView's isDestroyed check keeps
        // setupViews from dereferencing a null sticker.
        if (sticker == null) {
            destroyFragment();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroyed()) {
            return null;
        }
        View v = super.createView(inflater, container, savedInstanceState);
        setupViews();
        return v;
    }


    private void setupViews() {
        View rootView = addCustomView(R.layout.sticker_clickview);

        setTitleRes2(R.string.sticker_stickercenter_title);
        setNavigationBackVisible(true);
        // The forward action builds a sticker message from the set's sid and the intent's sticker
        // id and opens ForwardActivity with request code 9010.
        addMenuItem(0, new MenuItemInfo(0, R.string.chat_forward, R.drawable.btn_sticker_share, 1, new MenuItemListener() {

            @Override
            public void onActionSelected() {
                Intent it = new Intent();
                StickerChatMessage msg = new StickerChatMessage();
                StickerBlob b = msg.getBlobObj();
                b.setID = sticker.getSid();
                b.stickerID = stickerId;
                it.putExtra("forward_msg", msg);
                it.setClass(activity, ForwardActivity.class);
                startActivityForResult(it, 9010);
            }

        }));
        refreshMenu();
        SimpleDraweeView draweeView = (SimpleDraweeView) rootView.findViewById(R.id.gifContent);
        String path = DownloadManager2.getLocalPath(stickerUrl);
        // Without a local file, the preview view gets no controller and shows nothing from this
        // code.
        if (!TextUtils.isEmpty(path)) {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true) // 设置加载图片完成后是否直接进行播放
                    .setUri(Uri.parse("file://" + path)).build();
            draweeView.setController(controller);
        }
        avatarView = (ImageViewEx) rootView.findViewById(R.id.sticker_avatar);
        titleView = (TextView) rootView.findViewById(R.id.sticker_title);
        downloadedIcon = (ImageView) rootView.findViewById(R.id.sticker_downloaded);
        downloadButton = rootView.findViewById(R.id.btn_sticker_download);
        progressBar = (ProgressBar) rootView.findViewById(R.id.sticker_download_progress);
        EmojiManager.setEmojiText(titleView, sticker.getTitle());
        // The header shows the set's cover image, not the single sticker being previewed.
        String url = StickerHelper.getCoverUrl(sticker.getSid());
        avatarView.loadImage(url);

        rootView.findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = StickerHelper.getZipUrl(sticker.getSid());
                // Opening the set's detail needs the network unless the zip is already downloaded;
                // otherwise only a network error toast is shown.
                if (AppUtils.isNetworkAvailable() || DownloadState.DOWNLOADED == DownloadManager2.getState(url)) {
                    StickerHelper.openStickerDetail(activity, sticker.getSid(), false);
                } else {
                    showShortToast(R.string.network_error);
                }
            }
        });
    }

    /**
     * Uses the sticker and the views assigned in setupViews, so it must run after createView. A
     * DOWNLOADED zip whose local file is invalid and has no custom-sticker entry is shown as
     * UNDOWNLOAD. States other than UNDOWNLOAD, DOWNLOADING and DOWNLOADED leave the views
     * unchanged.
     */
    private void refreshDownloadState() {
        final String zipurl = StickerHelper.getZipUrl(sticker.getSid());
        DownloadState state = DownloadManager2.getState(zipurl);
        if (DownloadState.DOWNLOADED == state) {
            // A DOWNLOADED zip whose local file is not valid is shown as UNDOWNLOAD, unless the
            // custom sticker cache has an entry for this sid.
            if (!DownloadManager2.isLocalFileValid(zipurl)) {
                if (DaoManager.getInstance().getCustomStickerCache().getCustomSticker(sticker.getSid()) == null) {
                    state = DownloadState.UNDOWNLOAD;
                }
            }

        }

        if (DownloadState.UNDOWNLOAD == state) {
            downloadedIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            // The click listener is set again on each refresh in this state. A click starts the
            // zip download and refreshes at once, so the view shows the manager's new state
            // without waiting for onStart.
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DownloadManager2.startDownload(zipurl);
                    refreshDownloadState();
                }
            });
        } else if (DownloadState.DOWNLOADING == state) {
            downloadedIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            DownloadTask task = DownloadManager2.getTask(zipurl);
            if (task != null) {
                // Long sizes are cast to int for the progress bar; a null task leaves the bar at
                // its previous values.
                progressBar.setMax((int) task.totalSize);
                progressBar.setProgress((int) task.downloadedSize);
            }
        } else if (DownloadState.DOWNLOADED == state) {
            downloadedIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getFragmentKey() {
        return 53;
    }


    @Override
    public void onResume2() {
        super.onResume2();
        // Registering before refreshing means changes made while paused are caught by this
        // refresh, and later ones by the listener.
        DownloadManager2.getInstance().addListener(downloadListener);
        refreshDownloadState();
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Removing the listener here stops download callbacks from refreshing this fragment's
        // views while it is paused.
        DownloadManager2.getInstance().removeListener(downloadListener);
    }

    @Override
    protected void addReceiverActions(IntentFilter ift) {
        super.addReceiverActions(ift);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        if (null == intent) {
            return;
        }
    }
}
