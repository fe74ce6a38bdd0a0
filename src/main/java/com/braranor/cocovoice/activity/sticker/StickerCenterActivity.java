/*
 * Shows the sticker-pack catalogue as a list with one row per sticker model, and each row shows
 * whether its zip is not downloaded, downloading or downloaded. A LoadStickersTask reads the
 * models from StickerHelper and swaps them into the shared stickers list behind the
 * MultiTypeListAdapter. The loader is woken on resume, on a sync-end broadcast with code 257, and
 * by download-manager callbacks. The fragment registers as a download listener in onResume2 and
 * unregisters in markPaused. onRestart tears down the adapter, list and loader, after which the
 * null checks in the callbacks skip their work.
 */
package com.braranor.cocovoice.activity.sticker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadManager2.DownloadState;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.LinkedList;
import java.util.List;

public class StickerCenterActivity extends ActionBarBaseFragment implements DownloadEvents.DownloadListener2
{
    /**
     * Shared between the loader and the adapter: the loader refills it in place and hands the same
     * instance to the adapter, and onRestart sets it to null.
     */
    private List<ListItem> stickers = new LinkedList<ListItem>();
    private ListView stickerList;
    private MultiTypeListAdapter adapter;
    /**
     * One loader serves the whole page; onRestart destroys it and sets it to null, so every caller
     * checks it before wakeUp.
     */
    private LoadStickersTask loader = new LoadStickersTask();

    /**
     * Time in milliseconds of the last progress-driven adapter refresh; onStickerFinish uses it to
     * space refreshes more than 150 ms apart.
     */
    private long lastNotifyTime = 0;
    private long currentTime = 0;

    public StickerCenterActivity()
    {
    }

    @Override
    public View createView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        // A destroyed fragment builds no view and returns null, so setupPage never runs against a
        // dead page.
        if (isDestroyed())
        {
            return null;
        }
        // The base view must exist before setupPage runs, because addCustomView attaches the page
        // layout to it.
        View ret = super.createView(inflator, container, savedInstanceState);
        setupPage();
        return ret;
    }

    private void setupPage()
    {
        View parent = addCustomView(R.layout.sticker_list_all);
        setTitleRes2(R.string.sticker_stickercenter_title);
        setNavigationBackVisible(true);

        stickerList = (ListView) parent.findViewById(R.id.sticker_list);
        // The loading view stands in while the list is empty, so it stays visible until the loader
        // posts its first non-empty model list.
        stickerList.setEmptyView(parent.findViewById(R.id.sticker_loading));
        // The single layout id here must match the one StickerItem.getLayoutId returns.
        adapter = new MultiTypeListAdapter(stickerList, new int[] { R.layout.list_item_sticker }, stickers);

        addMenuItem(1, new ActionBarBaseFragment.MenuItemInfo(
                1, R.string.Settings, R.drawable.ic_settings, 0,
                new ActionBarBaseFragment.MenuItemListener()
                {
                    @Override
                    public void onActionSelected()
                    {
                    	// The settings action opens tab-navigator page 52.
                    	MainTabNavigator.open(StickerCenterActivity.this.activity, 52);
                    }
                }));
        // Rebuilds the action bar so the settings item just added appears.
        refreshMenu();

        // Asks the chat state service to refresh and reload stickers; the handler below reacts to
        // the action_synstickerlist_end broadcast.
        ServiceLocator.getChatStateService().refreshStickers(false);
        ServiceLocator.getChatStateService().reloadStickers();
    }

	@Override
	protected void addReceiverActions(IntentFilter intentFilter)
	{
		super.addReceiverActions(intentFilter);
		// Subscribes to the broadcast that reports the result of the sticker-list sync.
		intentFilter.addAction("action_synstickerlist_end");
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent)
	{
		super.handleBroadcast(context, intent);
        if ("action_synstickerlist_end".equals(intent.getAction()))
        {
            // A missing code reads as -1 and is ignored. Code 258 shows a network-error toast, 257
            // wakes the loader to re-read the models, and any other code does nothing.
            int ret = intent.getIntExtra("action_synstickerlist_errcode", -1);
            if(ret != -1)
            {
            	switch(ret)
            	{
            	case 258:
            		showShortToast(R.string.network_error);
            		break;
                case 257:
                	if (loader != null)
                	{
                		loader.wakeUp();
                	}
                	break;
                default:
                	break;
            	}
            }
        }
	}

    @Override
    public void onResume2()
    {
        super.onResume2();
        // Download callbacks reach this page only between onResume2 and markPaused.
        DownloadManager2.getInstance().addListener(this);
        if (loader != null)
        {
            // Re-reads the sticker models each time the page returns, so changes made while it was
            // away appear.
            loader.wakeUp();
        }
    }

    @Override
    public void markPaused()
    {
        super.markPaused();
        DownloadManager2.getInstance().removeListener(this);
        // Leaving the page clears the new-sticker flag in user prefs.
        UserPrefs.setHasNewSticker(false);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Detaches and drops the adapter, list and loader; later callbacks find them null and skip
        // their work, and setupPage is not rerun here.
        stickerList.setAdapter(null);
        adapter = null;
        if (stickers != null)
        {
            stickers.clear();
            stickers = null;
        }
        if (loader != null)
        {
            loader.destroy();
            loader = null;
        }
    }

    /**
     * Builds list items from the current sticker models and publishes them through post.
     */
    private class LoadStickersTask extends AsyncLoader
    {
        @Override
        public void doWork()
        {
            List<StickerModel> models = StickerHelper.getStickerModels();

            // A null or empty model list, or a torn-down page, leaves the current rows untouched,
            // so the loading view stays while no models exist.
            if (models != null && models.size() != 0 && stickers != null)
            {
                // The items go into a fresh list first, so the shared list is changed only inside
                // the posted runnable.
                final List<ListItem> items = new LinkedList<ListItem>();
                for (StickerModel model : models)
                {
                    items.add(new StickerItem(model));
                }

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again because onRestart may run between doWork and this
                        // runnable.
                        if (stickers != null)
                        {
                            stickers.clear();
                            stickers.addAll(items);
                        }
                        if (adapter != null)
                        {
                            // Passes the same shared list instance back to the adapter, which then
                            // shows the replaced contents.
                            adapter.setItems(stickers);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStickerChanged(DownloadTask task)
    {
        // Only zip or cover downloads change what a row shows, so downloads of other URLs don't
        // trigger a reload.
        if (StickerHelper.isZipUrl(task.url) || StickerHelper.isCoverUrl(task.url))
        {
            if (loader != null)
            {
                loader.wakeUp();
            }
        }
    }

    @Override
    public void onStickerStart(DownloadTask task)
    {
        // Any download start wakes the loader, whatever its URL.
        if (loader != null)
        {
            loader.wakeUp();
        }
    }

    @Override
    public void onStickerFinish(DownloadTask task)
    {
        if (StickerHelper.isZipUrl(task.url))
        {
            currentTime = System.currentTimeMillis();

            // Throttle list refreshes while a download is in progress
            if (currentTime - lastNotifyTime > 150)
            {
                // Refreshes only while bytes remain; when totalSize equals downloadedSize the rows
                // are not redrawn here and lastNotifyTime stays unchanged.
                if (task.totalSize > task.downloadedSize)
                {
                    // Moving the timestamp only when a refresh happens gives the spacing: with
                    // lastNotifyTime 1000, a call at 1100 is skipped (100 is not over 150), and
                    // one at 1200 refreshes and sets it to 1200.
                    lastNotifyTime = currentTime;
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onStickerFailed(DownloadTask task, AsyncHttpRequestBase.EFailType failType, int statusCode, String message)
    {
        // Only zip failures are reported; the toast shows and the rows are redrawn, so each item
        // rebinds to its current download state.
        if (StickerHelper.isZipUrl(task.url))
        {
            showShortToast(R.string.network_error);
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One list row for a sticker model: it binds the cover, title and download controls, and opens
     * the detail page when attached.
     */
    private class StickerItem extends BaseListItem
    {
        private StickerModel sticker;

        private StickerItem(StickerModel sticker)
        {
            super();
            this.sticker = sticker;
        }

        @Override
        public void bindView(final ViewCache cache, int position, View view, ViewGroup parent)
        {
            // These lookups rely on createView having registered each id in the cache.
            final ImageViewEx avatar = (ImageViewEx) cache.getView2(R.id.sticker_avatar);
            TextView title = (TextView) cache.getView2(R.id.sticker_title);
            final ImageView downloaded = (ImageView) cache.getView2(R.id.sticker_downloaded);
            final View download = cache.getView2(R.id.btn_sticker_download);
            final ProgressBar progress = (ProgressBar) cache.getView2(R.id.sticker_download_progress);

            EmojiManager.setEmojiText(title, sticker.getTitle());

            // The cover and zip URLs both come from the sticker id, so this row's state lookups
            // and the URL tests in the download callbacks refer to the same URLs.
            final long sid = sticker.getSid();
            final String coverUrl = StickerHelper.getCoverUrl(sid);
            final String zipUrl = StickerHelper.getZipUrl(sid);

            avatar.loadImage(coverUrl);
            DownloadState state = DownloadManager2.getDownloadState(zipUrl);

            // A finished but incomplete download with no stored record counts as not downloaded
            if (DownloadState.DOWNLOADED == state)
            {
                // A DOWNLOADED state stands if the manager reports the file complete or the
                // custom-sticker cache holds a record for this sid; only when both checks fail
                // does the row show the download button.
                if (!DownloadManager2.isComplete(zipUrl))
                {
                    if (DaoManager.getInstance().getCustomStickerCache().getCustomSticker(sid) == null)
                    {
                        state = DownloadState.UNDOWNLOAD;
                    }
                }
            }
            bindDownloadState(downloaded, download, progress, state, zipUrl);
        }

        /**
         * Sets the three controls for one state: UNDOWNLOAD shows only the download button,
         * DOWNLOADING only the progress bar, and DOWNLOADED only the check image. Any other state
         * leaves the views as they were.
         */
        private void bindDownloadState(final ImageView downloaded, final View download, final ProgressBar progress, DownloadState state, final String zipUrl)
        {
            if (DownloadState.UNDOWNLOAD == state)
            {
                downloaded.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.INVISIBLE);
                download.setVisibility(View.VISIBLE);
                // The click starts the download and at once rebinds with the state the manager now
                // reports, so the row changes without waiting for a list refresh.
                download.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DownloadManager2.startDownload(zipUrl);
                        bindDownloadState(downloaded, download, progress, DownloadManager2.getDownloadState(zipUrl), zipUrl);
                    }
                });
            }
            else if (DownloadState.DOWNLOADING == state)
            {
                downloaded.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                download.setVisibility(View.INVISIBLE);
                // The sizes are cast to int for the ProgressBar; when no task is found, the bar
                // keeps its previous max and progress.
                DownloadTask task = DownloadManager2.getTask(zipUrl);
                if (task != null)
                {
                    progress.setMax((int) task.totalSize);
                    progress.setProgress((int) task.downloadedSize);
                }
            }
            else if (DownloadState.DOWNLOADED == state)
            {
                downloaded.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                download.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public View createView(Context context, ViewCache cache, int position, ViewGroup parent)
        {
            // Registers each child id when the row view is created, so bindView can fetch them
            // from the cache.
            View view = super.createView(context, cache, position, parent);
            cache.setViewFor(view, R.id.sticker_avatar);
            cache.setViewFor(view, R.id.sticker_title);
            cache.setViewFor(view, R.id.sticker_downloaded);
            cache.setViewFor(view, R.id.btn_sticker_download);
            cache.setViewFor(view, R.id.sticker_download_progress);
            return view;
        }

        @Override
        public void onAttach(Context context)
        {
            String zipUrl = StickerHelper.getZipUrl(sticker.getSid());
            // Offline, only downloaded packs can be opened; for the others a network-error toast
            // shows instead.
            if (!AppUtils.isNetworkAvailable() && DownloadState.DOWNLOADED != DownloadManager2.getDownloadState(zipUrl))
            {
                StickerCenterActivity.this.showShortToast(R.string.network_error);
                return;
            }
            StickerHelper.openStickerDetail(context, sticker.getSid(), false);
        }

        @Override
        public int getLayoutId()
        {
            // Must match the layout id given to the adapter in setupPage.
            return R.layout.list_item_sticker;
        }
    }

    @Override
    public int getFragmentKey()
    {
        // Fragment key 50 identifies this page.
        return 50;
    }
}
