/*
 * Shows one sticker set reached from a chat sticker: it plays the tapped sticker's GIF if that
 * file is already on disk, shows the set's cover and title, and offers a download control for the
 * set's zip. onCreate loads the set model from the intent, onCreateView builds the views, onResume
 * registers the download callback and refreshes, and onPause unregisters it. updateDownloadState
 * is the one place that turns the zip's DownLoadManager state into icon, progress bar and button
 * visibility. It is called on resume, on the download button and from download events. A menu
 * button forwards a sticker message carrying the set id and sticker id.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoadManager.DownloadState;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class StickerClickActivity extends SomaActionbarBaseFragment {
    private StickerModel sticker;
    /**
     * Progress refreshes are throttled against this timestamp, and it starts at 0 so the first
     * progress event always passes the 150 ms check.
     */
    private long lastUpdateTime = 0;
    private long currentTime = 0;
    /**
     * Each event re-reads the state through updateDownloadState rather than using the holder's
     * values directly, so the view shows the same thing it would after a resume.
     */
    private DownLoader.DownloadCallBack downloadCallback = new DownLoader.DownloadCallBack() {

	public void processResult(DownloadHolder holder) {
	    // A finished cover download also triggers a refresh, not only the zip.
	    if (StickerHelper.isStickerZipUrl(holder.urlString) || StickerHelper.isStickerCoverUrl(holder.urlString)) {
		updateDownloadState();
	    }
	}

	public void processCanceled(DownloadHolder holder) {
	    // Cancellation refreshes for any URL, unlike the other events.
	    updateDownloadState();
	}

	public void publishProgress(DownloadHolder holder) {
	    if (StickerHelper.isStickerZipUrl(holder.urlString)) {
		currentTime = System.currentTimeMillis();
		// throttle progress refreshes to at most one every 150 ms
		if (currentTime - lastUpdateTime > 150 && holder.fileSize > holder.downedSize) {
		    // After a refresh at t=0, events at 100 ms are dropped and one at 200 ms refreshes.
		    // The downedSize check skips the final event at full size, leaving processResult to
		    // show the finished state.
		    lastUpdateTime = currentTime;
		    updateDownloadState();
		}
	    }
	}

	public void processFailed(DownloadHolder holder, AsyncHttpRequestBase.EFailType failtype, int resultCode, String errMsg) {
	    // Only zip failures toast, so a failed cover load stays silent.
	    if (StickerHelper.isStickerZipUrl(holder.urlString)) {
		toast(R.string.network_error);
		updateDownloadState();
	    }
	}
    };

    private ImageViewEx avatarView;
    private TextView titleView;
    private ImageView downloadedIcon;
    private View downloadButton;
    private ProgressBar progressBar;
    private String stickerUrl;
    private long stickerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSticker();
    }

    private void loadSticker() {
        // A missing set id reads as -1, and a missing sticker id reads as 0.
        long sid = getIntent().getLongExtra("KEY_STICKER_SETID", -1);
        stickerUrl = getIntent().getStringExtra("STICKER_URL");
        stickerId =getIntent().getLongExtra("KEY_STICKER_ID", 0);
        sticker = CocoDBFactory.getInstance().getStickerDao().getStickerModel(sid);
        // finish() does not stop onCreate's callers, and initViews dereferences sticker, so any
        // later setup depends on it being non-null.
        if (sticker == null) {
            finish();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroy()) {
            return null;
        }
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        return mainView;
    }

    private void initViews() {
        View v = setSubContentView(R.layout.sticker_clickview);
        setTitle(R.string.sticker_stickercenter_title);
	setLeftButtonBack(true);

	// Request code 9010 is what onActivityResult handlers would match when ForwardActivity
	// returns.
	MenuItemData item = new MenuItemData(0, R.string.chat_forward, R.drawable.btn_sticker_share, 1, new RightBtnClickListener() {

	    public void onClick() {
		Intent intent = new Intent();
		StickerChatMessage message = new StickerChatMessage();
		StickerBlob blob = message.getBlobObj();
		// The forwarded blob carries both the set id from the model and the individual sticker id
		// from the intent.
		blob.setID = sticker.getSid();
                blob.stickerID = stickerId;

		intent.putExtra("forward_msg", message);
		intent.setClass(context, ForwardActivity.class);
		startActivityForResult(intent, 9010);
	    }
	});
	this.addRightButton(0, item);
	onMenuItemDataChanged();

        SimpleDraweeView downloadGif = (SimpleDraweeView)v.findViewById(R.id.gifContent);
        // An empty path means the sticker file is not available locally, and the GIF view is left
        // without a controller.
        String filePath = DownLoadManager.getDownloadFilePathByUrl(stickerUrl);
        if(!TextUtils.isEmpty(filePath)) {
            downloadGif.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("file://" + filePath)).build());
        }

        avatarView = (ImageViewEx) v.findViewById(R.id.sticker_avatar);
        titleView = (TextView) v.findViewById(R.id.sticker_title);
        downloadedIcon = (ImageView) v.findViewById(R.id.sticker_downloaded);
        downloadButton = v.findViewById(R.id.btn_sticker_download);
        progressBar = (ProgressBar) v.findViewById(R.id.sticker_download_progress);

        EmojiFactory.setText(titleView, sticker.getTitle());

        String coverUrl = StickerHelper.getCoverUrl(sticker.getSid());
	avatarView.loadImage(coverUrl);

        v.findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String downLoadUrl = StickerHelper.getZipUrl(sticker.getSid());
                // Navigation is blocked only when there is no connection and the zip is not
                // already downloaded. With the zip on disk, the detail screen opens offline.
                if(!HelperFunc.hasInternet() && DownLoadManager.DownloadState.DOWNLOADED != DownLoadManager.getDownloadState(downLoadUrl)){
                    toast(R.string.network_error);
                    return;
                }
                StickerHelper.startStickerDetailActivity(context, sticker.getSid(), false);
            }
        });
    }

    private void updateDownloadState() {
        final String url = StickerHelper.getZipUrl(sticker.getSid());
        DownloadState state = DownLoadManager.getDownloadState(url);

        // a downloaded file that is neither tracked nor a custom sticker counts as not downloaded
        if (DownloadState.DOWNLOADED == state && !DownLoadManager.hasURL(url)
                && CocoDBFactory.getInstance().getCustomStickerDao().getCustomStickerModel(sticker.getSid()) == null) {
            state = DownloadState.UNDOWNLOAD;
        }

        if (DownloadState.UNDOWNLOAD == state) {
            downloadedIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            // The listener is set again on every refresh. After starting the download it refreshes
            // at once, so the view shows whatever state the manager now reports.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DownLoadManager.downloadFile(url);
                    updateDownloadState();
                }
            });
        } else if (DownloadState.DOWNLOADING == state) {
            downloadedIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
            DownloadHolder holder = DownLoadManager.getHolder(url);
            if (holder != null) {
                // Sizes are cast to int, and the bar shows downedSize as a fraction of fileSize:
                // for example, 500000 of 2000000 fills a quarter. With no holder, the bar keeps
                // its previous values.
                progressBar.setMax((int) holder.fileSize);
                progressBar.setProgress((int) holder.downedSize);
            }
        } else if (DownloadState.DOWNLOADED == state) {
            downloadedIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }
    }

    public void onResume() {
        super.onResume();
        // The callback is registered only while the screen is resumed. The refresh here catches
        // any download changes that happened while it was paused.
        DownLoadManager.getInstance().addListener(downloadCallback);
        updateDownloadState();
    }

    public void onPause() {
        super.onPause();
        // Removing the listener here keeps download events from touching views of a paused screen.
        DownLoadManager.getInstance().removeListener(downloadCallback);
    }

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter filter) {
	super.wrapLocalBroadcastFilter(filter);
    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
	super.dealLocalBroadcast(context, intent);
    }

    @Override
    public int getFragmentIndex() {
        // Identifies this screen to the fragment page utilities.
        return SomaFragmentPageUtil.FRAGMENT_STICKER_CLICKVIEW;
    }
}
