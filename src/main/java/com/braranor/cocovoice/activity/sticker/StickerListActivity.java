/*
 * Lists the sticker packages as rows with a cover image, a title and one of three download
 * indicators: a download button, a progress bar or a downloaded mark. setupPage clears the sync
 * flag and starts an asynchronous sticker-list sync. Several events call queryThread.startQuery: a
 * sync-end broadcast with code 257, every onResume, each finished sticker zip or cover download,
 * and any cancelled download. Its loadUIData reads models through StickerHelper and posts a swap
 * into itemList. Download callbacks arrive only between onResume and onPause, while the fragment
 * is registered with DownLoadManager, and each callback checks for null first because
 * onDestroyView nulls adapter, itemList and queryThread.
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
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoadManager.DownloadState;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * Sticker列表页
 * 
 */
public class StickerListActivity extends SomaActionbarBaseFragment implements DownLoader.DownloadCallBack{
	private ListView listView;
	private CustomListViewAdapter adapter;
	/**
	 * Row list shared with the adapter; it is cleared and refilled in place rather than replaced,
	 * and set to null once the view is destroyed.
	 */
	private List<ListItemData> itemList = new LinkedList<ListItemData>();
	private StickerQueryThread queryThread = new StickerQueryThread();
	
	/**
	 * Time of the last progress-driven redraw; publishProgress compares against it to throttle
	 * notifyDataSetChanged.
	 */
	private long lastNotifyTime = 0;
	private long currentTime = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A destroyed fragment returns no view and skips setupPage, so listView and adapter stay
		// null.
		if(isDestroy()){
			return null;
		}
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		setupPage();
		return contentView;
	}

	private void setupPage() {
		View contentView = setSubContentView(R.layout.sticker_list_all);
		setTitle(R.string.sticker_stickercenter_title);
		setLeftButtonBack(true);
		
		this.listView = (ListView)contentView.findViewById(R.id.sticker_list);
		// The loading view stays up while itemList is empty, and because loadUIData leaves the
		// list alone when no models come back, an empty store keeps showing it.
		listView.setEmptyView(contentView.findViewById(R.id.sticker_loading));
		// The adapter keeps the itemList reference, so the later clear and addAll in the posted
		// runnable are what it displays.
		adapter = new CustomListViewAdapter(listView, new int[]{R.layout.list_item_sticker}, itemList);
		
		addRightButton(1, new MenuItemData(1, R.string.Settings, R.drawable.ic_settings, 0, new RightBtnClickListener() {
			
			@Override
			public void onClick() {
				// Index 52 maps to CustomStickerListActivity in
				// SomaFragmentPageUtil.getFragmentClass.
				SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_STICKER_FAVLIST);
			}
		}));
		onMenuItemDataChanged();
		
		// The success flag is reset before the new sync starts; the outcome comes back as the
		// action registered in wrapLocalBroadcastFilter.
		CocoBizServiceMgr.getDataSyncService().setSyncStickSuccess(false);
		CocoBizServiceMgr.getDataSyncService().asyncSyncStickerList();
	}
	
	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter ifilter) {
		super.wrapLocalBroadcastFilter(ifilter);
		ifilter.addAction("action_synstickerlist_end");
	}
	
	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		super.dealLocalBroadcast(context, intent);
		if("action_synstickerlist_end".equals(intent.getAction())){
			// A missing extra yields -1, which lands in the default branch and does nothing.
			int errCode = intent.getIntExtra(
					"action_synstickerlist_errcode", -1);
			switch (errCode) {
			// Code 257 reloads rows from the local store and 258 only shows a network-error toast;
			// any other code is ignored.
			case 257:
				queryThread.startQuery();
				break;
			case 258:
				toast(R.string.network_error);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so progress and result callbacks only reach a
		// visible page.
		DownLoadManager.getInstance().addListener(this);
		
		// Reloads each time the page comes back, picking up download state that changed while it
		// was hidden.
		if(queryThread != null) queryThread.startQuery();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DownLoadManager.getInstance().removeListener(this);
		SettingHelper.saveNewSticker(false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching first means the list view no longer reads from the adapter or the itemList
		// that are nulled next.
		listView.setAdapter(null);
		this.adapter = null;
		
		if(itemList != null){
			itemList.clear();
			this.itemList = null;
		}
		
		if(queryThread != null){
			queryThread.destroy();
			this.queryThread = null;
		}
	}

	@Override
	public void processResult(DownloadHolder d) {
		// Other downloads in the shared manager are ignored; only sticker zip or cover completions
		// trigger a reload.
		if (StickerHelper.isStickerZipUrl(d.urlString) || StickerHelper.isStickerCoverUrl(d.urlString)) {
			 if(queryThread != null) queryThread.startQuery();
		}
	}

	@Override
	public void processCanceled(DownloadHolder d) {
		// Any cancellation reloads, whatever its URL.
		if(queryThread != null) queryThread.startQuery();
	}

	@Override
	public void publishProgress(DownloadHolder d) {
		if (StickerHelper.isStickerZipUrl(d.urlString)) {
			currentTime = System.currentTimeMillis();
			// Redraws at most once per 150 ms and only while the file is incomplete: after a
			// redraw at t=1000, progress at t=1100 is skipped (100 is not over 150) and progress
			// at t=1200 redraws. Completion itself is handled by processResult.
			if(currentTime - lastNotifyTime > 150){
				if(d.fileSize > d.downedSize){
					lastNotifyTime = currentTime;
					if(adapter != null)adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void processFailed(DownloadHolder d, AsyncHttpRequestBase.EFailType type, int code,
			String errMsg) {
		if (StickerHelper.isStickerZipUrl(d.urlString)) {
			toast(R.string.network_error);
			// Redrawing makes every row re-read its download state after the failure.
			if(adapter != null)adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_STICKER_LIST;
	}
	
	/**
	 * Loads sticker models and swaps them into itemList; startQuery is how the fragment requests a
	 * run.
	 */
	private class StickerQueryThread extends AbstractRefreshUIThread{
		@Override
		public void loadUIData() {
			List<StickerModel> list = StickerHelper.loadSticker();
			// Null or empty results keep the current rows, and a null itemList means the view is
			// already destroyed.
			if(list == null || list.size() == 0 || itemList == null)return;
			final List<ListItemData> newList = new LinkedList<ListItemData>();
			for(StickerModel sticker : list){
				newList.add(new StickerListItemData(sticker));
			}
			// Rows are built before the post, and the runnable re-checks itemList because the view
			// may be destroyed before it runs.
			StickerListActivity.this.post(new Runnable() {
				
				@Override
				public void run() {
					if(itemList == null)return;
					itemList.clear();
					itemList.addAll(newList);
					if(adapter != null)adapter.setData(itemList);
				}
			});
		}
	}
	
	private class StickerListItemData extends BaseListItemData{
		private StickerModel sticker;
		private StickerListItemData(StickerModel sticker){
			super();
			this.sticker = sticker;
		}
		@Override
		public int getItemLayout() {
			return R.layout.list_item_sticker;
		}
		
		@Override
		public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
			View resultView = super.creatItemView(context, viewHolder, position, parent);
			// Registers the five child views by id so drawItemView can fetch them from the holder.
			viewHolder.set(resultView, R.id.sticker_avatar);
			viewHolder.set(resultView, R.id.sticker_title);
			viewHolder.set(resultView, R.id.sticker_downloaded);
			viewHolder.set(resultView, R.id.btn_sticker_download);
			viewHolder.set(resultView, R.id.sticker_download_progress);
			return resultView;
		}
		
		@Override
		public void drawItemView(ListItemViewHolder viewHolder, int position, View view, ViewGroup parent) {
			ImageViewEx imageView = (ImageViewEx) viewHolder.get(R.id.sticker_avatar);
			TextView nameView = (TextView) viewHolder.get(R.id.sticker_title);
			ImageView downloadedView = (ImageView) viewHolder.get(R.id.sticker_downloaded);
			View downloadBtnView = viewHolder.get(R.id.btn_sticker_download);
			ProgressBar downloadPgBar = (ProgressBar) viewHolder.get(R.id.sticker_download_progress);
			EmojiFactory.setText(nameView, sticker.getTitle());
			
			final long sid = sticker.getSid();
			String coverUrl = StickerHelper.getCoverUrl(sid);
			String urlString = StickerHelper.getZipUrl(sid);
			
			imageView.loadImage(coverUrl);
			
			// State is keyed by the zip URL derived from the sticker id, the same URL the download
			// button fetches.
			DownloadState state = DownLoadManager.getDownloadState(urlString);
			if(DownloadState.DOWNLOADED == state && !DownLoadManager.hasURL(urlString)){
				// 已下载，但不在下载列表里
				if(CocoDBFactory.getInstance().getCustomStickerDao().getCustomStickerModel(sid) == null){
					// 如果该贴图没有属于自己的贴图，将下载按钮显示
					state = DownloadState.UNDOWNLOAD;
				}
			}
			// Only UNDOWNLOAD, DOWNLOADING and DOWNLOADED change the views; for any other state
			// the row keeps whatever visibility it had.
			updateDownloadView(downloadedView, downloadBtnView, downloadPgBar, state, urlString);
		}
		
		/**
		 * Each handled state shows exactly one of the mark, the progress bar and the button and
		 * hides the other two.
		 */
		private void updateDownloadView(final ImageView downloaded, final View downloadBtn,
                                        final ProgressBar downloadPb, DownloadState state, final String urlString) {
			
			if(DownloadState.UNDOWNLOAD == state){
				downloaded.setVisibility(View.INVISIBLE);
				downloadPb.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                    	// After starting the download, the row is redrawn at once from whatever
                    	// state the manager now reports, without waiting for a list refresh.
                    	DownLoadManager.downloadFile(urlString);
                        DownloadState state = DownLoadManager.getDownloadState(urlString);
                        updateDownloadView(downloaded, downloadBtn, downloadPb, state, urlString);
                    }
                });
			}else if(DownloadState.DOWNLOADING == state){
				downloaded.setVisibility(View.INVISIBLE);
				downloadPb.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.INVISIBLE);
				
				DownloadHolder d = DownLoadManager.getHolder(urlString);
				// Without a holder the bar keeps its previous max and progress; the long sizes are
				// cast to int for ProgressBar.
				if(d != null){
					downloadPb.setMax((int) d.fileSize);
					downloadPb.setProgress((int) d.downedSize);
				}
			}else if(DownloadState.DOWNLOADED == state){
				downloaded.setVisibility(View.VISIBLE);
				downloadPb.setVisibility(View.INVISIBLE);
				downloadBtn.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onItemClick(Context context) {
			final long sid = sticker.getSid();
			String urlString = StickerHelper.getZipUrl(sid);
			// Offline, the detail page still opens for a sticker whose zip is already downloaded;
			// otherwise a network-error toast is shown.
			if(HelperFunc.hasInternet() || DownloadState.DOWNLOADED == DownLoadManager.getDownloadState(urlString)){
				StickerHelper.startStickerDetailActivity(context, sticker.getSid(), false);
			}else{
				StickerListActivity.this.toast(R.string.network_error);
			}
		}
	}
}
