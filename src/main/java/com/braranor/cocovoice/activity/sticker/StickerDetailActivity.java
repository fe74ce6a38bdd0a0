/*
 * Shows one sticker set's detail page: banner, title, price, a 4-column grid of preview PNGs and a
 * download button for the set's zip. StickerLoader reads the set by the id in the intent, then on
 * the UI thread calls showSticker, updateDownloadState and updateBanner; onResume2 and a
 * detail-fetch broadcast can wake it again. While resumed the page listens to DownloadManager2 and
 * sends finished zip, banner, GIF and PNG downloads to the matching refresh. Holding a finger on a
 * cell, through the touch listener or a long click, opens a popup with that sticker's animated
 * GIF; the popup follows the finger between cells and closes on lift or cancel.
 */
package com.braranor.cocovoice.activity.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.dao.model.blobs.ShareStickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ShareStickerChatMessage;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadManager2.DownloadState;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;

public class StickerDetailActivity extends ActionBarBaseFragment implements DownloadEvents.DownloadListener2 {

	private static final String TAG = "StickerDetailActivity";

	private ImageViewEx bannerView;
	private TextView titleView;
	private TextView feeView;
	private TextView availabilityView;
	private StickerAdapter adapter;
	private StickerModel sticker;

	private View headerView;
	private GridView stickerGrid;
	private Button downloadButton;
	private ProgressBar downloadProgress;
	private ImageButton cancelButton;

	/**
	 * Time in ms after ACTION_DOWN before an ACTION_MOVE opens the GIF popup; the touch listener
	 * consumes events only after a separate 500 ms.
	 */
	private static final long LONG_CLICK_DURATION = 450L;
	/**
	 * Grid position whose GIF the popup shows, or -1 when none; showGifPopup skips a position
	 * equal to it, and onDownloadCompleted adds one to it to match a finished GIF.
	 */
	private int popupPosition = -1;
	/**
	 * Cell under the finger in the current gesture, reset to -1 on ACTION_UP or ACTION_CANCEL.
	 */
	private int lastPosition = -1;
	private View.OnTouchListener touchListener;
	/**
	 * Set by an ACTION_DOWN at or below the grid's top edge; while false the listener ignores the
	 * rest of the gesture.
	 */
	private boolean touchActive = false;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	private long pressTime;
	private PopupWindow gifPopup;
	/**
	 * Screen density from the default display, used by showSticker to turn 80 dp per row into
	 * pixels.
	 */
	private float density;

	private boolean fromChat = false;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		this.fromChat = this.getIntent2().getBooleanExtra("FROM_CHAT", false);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		// When the fragment is already destroyed no view is built and null is returned.
		if (!this.isDestroyed()) {
			View view = super.createView(inflater, container, savedInstanceState);
			setupViews();
			return view;
		}
		return null;
	}

	private void setupViews() {
		// Inflates the page layout into the base fragment's custom area; every widget below is
		// found in the header view built from it.
		View view = this.addCustomView(R.layout.sticker_detail);
		setNavigationBackVisible(true);

		// Share item: wraps the set's id and title in a ShareStickerChatMessage and hands it to
		// ForwardActivity with request code 9010; does nothing until the loader has set sticker.
		this.addMenuItem(1, new MenuItemInfo(1, R.string.Share, R.drawable.btn_sticker_share, 0, new MenuItemListener() {
			@Override
			public void onActionSelected() {
				if (sticker == null)
					return;
				Intent intent = new Intent();
				ShareStickerChatMessage msg = new ShareStickerChatMessage();
				ShareStickerBlob blob = msg.getBlobObj();
				blob.setID = sticker.getSid();
				blob.stickerTitle = sticker.getTitle();
				intent.putExtra("forward_msg", msg);
				intent.setClass(getContext(), ForwardActivity.class);
				StickerDetailActivity.this.startActivityForResult(intent, 9010);
			}
		}));
		this.refreshMenu();

		headerView = createHeaderView(view);
		stickerGrid = (GridView) headerView.findViewById(R.id.gridview_sticker);
		stickerGrid.setNumColumns(4);
		stickerGrid.setSelector(R.color.transparent);

		// Returns at once while sticker is null; StickerLoader calls it again after reading the
		// set.
		showSticker();

		itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the cell view by child index and opens its GIF popup; returning false
				// leaves the long press unconsumed.
				showGifPopup(stickerGrid.getChildAt(position), position);
				return false;
			}

		};

		stickerGrid.setOnItemLongClickListener(itemLongClickListener);

		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		// Maps each touch to a cell and drives the GIF popup: ACTION_DOWN records time and cell,
		// ACTION_MOVE closes the popup when the finger changes cell and opens one for the current
		// cell once the press has lasted LONG_CLICK_DURATION, and UP or CANCEL closes it and
		// resets both positions.
		touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (adapter == null) {
					return false;
				} else {
					int what = event.getAction();
					// With zero stickers there are no rows, so returning here also keeps the row
					// count below from being zero as a divisor.
					if (adapter.getCount() <= 0) {
						return false;
					} else {
						// map the touch point to a cell of the 4-column grid
						int columnWidth = v.getWidth() / 4;
						// Rows are ceil(count / 4) by integer math; e.g. 10 stickers give (10 + 3)
						// / 4 = 3 rows, so a 480 px tall grid has 160 px rows.
						int rowHeight = v.getHeight() / ((adapter.getCount() + 4 - 1) / 4);
						float x = event.getX();
						// Clamps x into the last column so pixels left over from the integer width
						// division still map to column 3.
						if (x >= columnWidth * 4) {
							x = columnWidth * 4 - 1;
						}

						float y = event.getY();
						// A gesture that starts above the grid is ignored entirely.
						if (y < 0.0F && what == MotionEvent.ACTION_DOWN) {
							touchActive = false;
							return false;
						} else {
							if (what == MotionEvent.ACTION_DOWN) {
								touchActive = true;
							}

							if (!touchActive) {
								return false;
							} else {
								touchActive = true;
								// Example: with 100 px columns and 160 px rows, a touch at x =
								// 250, y = 200 gives row 1, column 2, so position 1 * 4 + 2 = 6.
								int position = (int) (y / rowHeight) * 4 + (int) (x / columnWidth);
								// Values 1 and 3 are ACTION_UP and ACTION_CANCEL, which end the
								// gesture in the else branch.
								if (1 != what && 3 != what) {
									if (what == MotionEvent.ACTION_DOWN) {
										pressTime = System.currentTimeMillis();
										lastPosition = position;
									} else if (MotionEvent.ACTION_MOVE == what) {
										if (gifPopup != null && lastPosition != position) {
											// Lets the grid's parents intercept touches again,
											// undoing the request made in showGifPopup.
											stickerGrid.requestDisallowInterceptTouchEvent(false);
											gifPopup.dismiss();
											popupPosition = -1;
										}

										if (lastPosition != position) {
											lastPosition = position;
										}

										// Checked on every move, but showGifPopup ignores the
										// position already showing, so the same cell's GIF is not
										// reloaded.
										if (System.currentTimeMillis() - pressTime >= LONG_CLICK_DURATION) {
											showGifPopup(stickerGrid.getChildAt(position), position);
										}
									}
								} else {
									if (gifPopup != null) {
										stickerGrid.requestDisallowInterceptTouchEvent(false);
										gifPopup.dismiss();
									}
									popupPosition = -1;
									lastPosition = -1;
								}

								// The event is consumed only once the press has lasted 500 ms, so
								// short taps and early moves still reach the grid and the list
								// around it.
								return System.currentTimeMillis() - pressTime >= 500L;
							}
						}
					}
				}
			}
		};

		stickerGrid.setOnTouchListener(touchListener);

		bannerView = (ImageViewEx) headerView.findViewById(R.id.sticker_banner);
		titleView = (TextView) headerView.findViewById(R.id.sticker_title);
		feeView = (TextView) headerView.findViewById(R.id.sticker_fee);
		availabilityView = (TextView) headerView.findViewById(R.id.sticker_availability);
		// The availability line always shows the permanent status text.
		availabilityView.setText(getString2(R.string.sticker_availability_status) + " "
				+ getString2(R.string.sticker_availability_status_permanent));

		downloadButton = (Button) headerView.findViewById(R.id.download_btn);
		downloadProgress = (ProgressBar) headerView.findViewById(R.id.sticker_download_progress);
		cancelButton = (ImageButton) headerView.findViewById(R.id.download_cancel_btn);

		downloadButton.setOnClickListener(downloadClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
	}

	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		super.addReceiverActions(intentFilter);
		// Registers for the end-of-detail-fetch broadcast handled below.
		intentFilter.addAction("action_getstickerdetail_end");
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
		if ("action_getstickerdetail_end".equals(intent
				.getAction())) {
			int errcode = intent.getIntExtra(
					"action_getstickerdetail_errcode", -1);
			// Code 261 wakes the loader to read the set from cache again and 262 shows a network
			// error toast; any other code, or a missing one (-1), is ignored.
			if (errcode != -1) {
				switch (errcode) {
					case 261:
						loader.wakeUp();
						break;
					case 262:
						showShortToast(R.string.network_error);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Binds a new StickerAdapter for the current set, fills title and price, and sizes the grid so
	 * all rows are laid out at once.
	 */
	public void showSticker() {
		if (sticker == null) {
			return;
		}
		adapter = new StickerAdapter(getContext(), sticker);
		setTitle2(sticker.getTitle());
		titleView.setText(sticker.getTitle());
		// Prices under 0.1 count as free; others show as the raw number.
		if (sticker.getPrice() < 0.1) {
			feeView.setText(R.string.sticker_price_free);
		} else {
			feeView.setText("" + sticker.getPrice());
		}

		stickerGrid.setAdapter(adapter);

		// Rows times 80 dp in pixels; 10 stickers at density 2 give 3 * 160 = 480 px, so every row
		// fits inside the list header.
		float height = (adapter.getCount() + 4 - 1) / 4
				* (density * 80.0F);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) stickerGrid
				.getLayoutParams();
		layout.height = (int) height;
		stickerGrid.setLayoutParams(layout);

	}

	/**
	 * Inflates the head layout and adds it as the header of the page's ListView, whose adapter has
	 * no items, so the list shows only the header and scrolls it as one block.
	 */
	private View createHeaderView(View emptyView) {
		View headerView = View.inflate(getContext(),
				R.layout.sticker_detail_head, null);
		ListView listView = (ListView) emptyView
				.findViewById(R.id.sticker_detail_listview);
		listView.addHeaderView(headerView, null, true);
		// empty adapter, the list only shows the header
		ListAdapter empty = new ListAdapter() {

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getItemViewType(int position) {
				return 1;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
		};
		listView.setAdapter(empty);

		return headerView;
	}

	/**
	 * Starts the zip download for the set: stops when no set is loaded or when PermissionUtils
	 * reports it prompted for file permission, otherwise fetches the zip URL and refreshes the
	 * button and progress bar.
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (sticker == null) {
				return;
			}

			if (PermissionUtils.promptFileReceivePermission(getActivity())) {
				return;
			}

			String url = StickerHelper.getZipUrl(sticker.getSid());
			DownloadManager2.fetch(url);
			updateDownloadState(url);

		}
	};

	/**
	 * Asks for confirmation in a dialog; only the positive button calls cancelDownload, the
	 * negative one just closes it.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDownload();
			}
		};

		@Override
		public void onClick(View v) {
			new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(R.string.confirm_tag)
					.setMessage(R.string.sticker_download_cancel_desc).setPositiveButton(R.string.OK,
					confirmListener).setNegativeButton(R.string.Cancel, null).create().show();
		}

		// Cancels only while the zip is downloading; in any other state the confirmation has no
		// effect.
		private void cancelDownload() {
			if (sticker == null) {
				return;
			}
			String url = StickerHelper.getZipUrl(sticker.getSid());
			DownloadState state = DownloadManager2.getState(url);
			if (DownloadState.DOWNLOADING == state) {
				DownloadManager2.cancel(url);
			}
		}
	};

	/**
	 * Sets the download button and progress bar from DownloadManager2's state for the set's zip.
	 */
	private void updateDownloadState(String url) {
		// Ignores URLs for another set and calls made before the loader has built the adapter;
		// only a missing set disables the button here.
		if (url == null || sticker == null
				|| sticker.getSid() != StickerHelper.getStickerIdFromUrl(url)
				|| adapter == null) {
			if (sticker == null) {
				downloadButton.setEnabled(false);
			}
			return;
		}

		DownloadState state = DownloadManager2.getState(url);
		// A downloaded but not unpacked zip counts as not downloaded, unless getCustomStickerCache
		// holds an entry for this set id.
		if (DownloadState.DOWNLOADED == state && !DownloadManager2.isUnpacked(url)) {
			if (DaoManager.getInstance().getCustomStickerCache().getCustomSticker(sticker.getSid()) == null) {
				state = DownloadState.UNDOWNLOAD;
			}
		}

		// Not downloaded: enabled download button, progress row hidden.
		if (DownloadState.UNDOWNLOAD == state) {
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setEnabled(true);
			downloadButton.setText(R.string.sticker_download_button);
			((View) downloadProgress.getParent()).setVisibility(View.INVISIBLE);
		} else if (DownloadState.DOWNLOADING == state) {
			// Progress uses the task's byte counts cast to int; without a task the views stay as
			// they are.
			DownloadTask task = DownloadManager2.getTask(url);
			if (task != null) {
				downloadProgress.setMax((int) task.totalSize);
				downloadProgress.setProgress((int) task.downloadedSize);
				downloadButton.setVisibility(View.INVISIBLE);
				((View) downloadProgress.getParent())
						.setVisibility(View.VISIBLE);
			}
		} else {
			// Any other state counts as finished: disabled button labelled downloaded, and the
			// grid redraws its images.
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setEnabled(false);
			downloadButton.setText(R.string.sticker_downloaded_button);
			((View) downloadProgress.getParent()).setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
		}

		// A set without download privilege always ends with a disabled button, whatever its state.
		if (!sticker.isDownloadPrivilege()) {
			downloadButton.setEnabled(false);
		}
	}

	/**
	 * Loads the set's banner URL into the banner view; onDownloadCompleted calls it again when a
	 * banner download finishes.
	 */
	private void updateBanner() {
		if (sticker == null) {
			return;
		}
		String url = StickerHelper.getBannerUrl(sticker.getSid());
		bannerView.loadImage(url);
	}

	/**
	 * Wakes the loader and registers for download events before the sticker check, so downloads
	 * are followed even while the set is still loading.
	 */
	@Override
	public void onResume2() {
		super.onResume2();
		if (loader != null) {
			loader.wakeUp();
		}
		DownloadManager2.getInstance().addListener(this);
		if (sticker == null) {
			return;
		}

		updateDownloadState(StickerHelper.getZipUrl(sticker.getSid()));
		updateBanner();
	}

	@Override
	public void markPaused() {
		super.markPaused();
		// Pairs with addListener in onResume2 so download events stop reaching a paused page.
		DownloadManager2.getInstance().removeListener(this);
	}

	/**
	 * Drops the grid adapter and destroys the loader, setting it to null so onResume2 skips its
	 * wake-up.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		stickerGrid.setAdapter(null);
		this.adapter = null;
		if (loader != null) {
			loader.destroy();
			loader = null;
		}
	}

	/**
	 * Per-cell holder stored as the item view's tag; showGifPopup reads the same tag as a
	 * ViewCache.
	 */
	private class ViewHolder extends ViewCache {
		ImageViewEx image;
	}

	/**
	 * Routes a finished download by URL kind: zip refreshes the download state on the UI thread
	 * and redraws the grid, banner reloads the banner, GIF fills the open popup, PNG redraws the
	 * grid.
	 */
	@Override
	public void onDownloadCompleted(DownloadTask task) {
		if (StickerHelper.isZipUrl(task.url)) {
			AppUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateDownloadState(task.url);
				}
			});
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (StickerHelper.isBannerUrl(task.url)) {
			AppUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateBanner();
				}
			});
		} else if (StickerHelper.isGifUrl(task.url)) {
			if (gifPopup != null && gifPopup.isShowing()) {
				// GIF files are numbered from 1, so the popup at position p waits for id p + 1;
				// GIFs for other cells are dropped.
				long id = (long) (this.popupPosition + 1);
				if (id != StickerHelper.getStickerIdFromGifUrl(task.url)) {
					return;
				}

				View contentView = gifPopup.getContentView();
				SimpleDraweeView iconView = (SimpleDraweeView) contentView.findViewById(R.id.emoji_gif_popup_icon);
				iconView.setTag(this.popupPosition);
				String localpath = DownloadManager2.getLocalPath(task.url);
				iconView.setController(Fresco.newDraweeControllerBuilder()
						.setAutoPlayAnimations(true)
						.setUri(Uri.parse("file://" + localpath))
						.build());
				iconView.setVisibility(View.VISIBLE);

				ProgressBar progressBar = (ProgressBar) contentView
						.findViewById(R.id.sticker_progress);
				progressBar.setVisibility(View.INVISIBLE);
			}
		} else if (StickerHelper.isPngUrl(task.url)) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDownloadProgress(DownloadTask dtask) {
		// Each progress tick for a zip refreshes the bar on the UI thread; other URLs are ignored.
		if (StickerHelper.isZipUrl(dtask.url)) {
			AppUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateDownloadState(dtask.url);
				}
			});
		}
	}

	@Override
	public void onDownloadStarted(DownloadTask dtask) {
		// The start of a zip download switches the button to the progress row through
		// updateDownloadState.
		if (StickerHelper.isZipUrl(dtask.url)) {
			AppUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateDownloadState(dtask.url);
				}
			});
		}
	}

	@Override
	public void onDownloadFailed(DownloadTask dtask, AsyncHttpRequestBase.EFailType failtype, int errcode,
				  String errmessage) {
		// The toast comes first, then the refresh puts the button back in whatever state
		// DownloadManager2 now reports.
		if (StickerHelper.isZipUrl(dtask.url)) {
			showShortToast(R.string.network_error);
			AppUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateDownloadState(dtask.url);
				}
			});
		}
	}

	/**
	 * Opens the GIF popup above a grid cell, or moves it there, and returns true; returns false
	 * for a position outside the adapter or the one already showing.
	 */
	private boolean showGifPopup(View view, int position) {
		AZusLog.d(TAG, "showGifWindow position == " + position);
		if (position >= 0 && position < adapter.getCount()
				&& this.popupPosition != position) {
			// Stops the grid's parents from taking over the gesture while the popup follows the
			// finger.
			this.stickerGrid.requestDisallowInterceptTouchEvent(true);
			View contentView;
			// One 136 x 136 dp PopupWindow is built on first use and reused; it takes no focus or
			// touches, so events keep going to the grid.
			if (this.gifPopup == null) {
				contentView = LayoutInflater.from(getContext()).inflate(
						R.layout.emoji_gif_popup, null);
				this.gifPopup = new PopupWindow(contentView,
						AppUtils.dipToPx(BabaApplication
										.getAppContext(),
								136.0F),
						AppUtils.dipToPx(BabaApplication
										.getAppContext(),
								136.0F), true);
				this.gifPopup.setFocusable(false);
				this.gifPopup.setTouchable(false);
				this.gifPopup.setOutsideTouchable(false);
			} else {
				contentView = this.gifPopup.getContentView();
			}

			ViewCache viewCache = (ViewCache) view.getTag();
			this.loadGifPreview(viewCache, position, contentView);

			int[] location = new int[2];
			view.getLocationOnScreen(location);

			// the gif popup shows in the above position
			location[1] = location[1] - AppUtils.dipToPx(BabaApplication
					.getAppContext(), 136.0F);
			// x depends on the column: column 0 sits 10 dp from the left edge, columns 1 and 2 are
			// centred on the cell, column 3 ends 10 dp from the right edge, each with a matching
			// bubble background.
			int x = 0;
			int y = location[1];
			int lean = position % 4;
			switch (lean) {
				case 0:
					x = AppUtils.dipToPx(BabaApplication.getAppContext(),
							10.0F);
					contentView
							.setBackgroundResource(R.drawable.sticker_detail_bubble_left);
					break;
				case 1:
				case 2:
					// e.g. a 200 px cell at x 300 with a 272 px popup gives 300 + (200 - 272) / 2
					// = 264.
					x = location[0]
							+ (view.getWidth() - AppUtils
							.dipToPx(BabaApplication.getAppContext(),
									136.0F)) / 2;
					contentView
							.setBackgroundResource(R.drawable.sticker_detail_bubble_middle);
					break;
				case 3:
					x = getResources2().getDisplayMetrics().widthPixels
							- AppUtils.dipToPx(BabaApplication
									.getAppContext(), 136.0F)
							- AppUtils.dipToPx(BabaApplication
									.getAppContext(), 10.0F);
					contentView
							.setBackgroundResource(R.drawable.sticker_detail_bubble_right);
			}

			this.gifPopup.showAtLocation(view, 0, x, y);
			// The position is recorded only after showing, and it is what makes later calls for
			// the same cell return false.
			this.popupPosition = position;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Points the popup at the cell's GIF, named position + 1 with .gif among the set's files.
	 */
	private void loadGifPreview(ViewCache viewCache, int position, View rootView) {
		if (sticker == null) {
			return;
		}
		SimpleDraweeView iconView = (SimpleDraweeView) rootView.findViewById(R.id.emoji_gif_popup_icon);
		iconView.setTag(new Integer(position));
		ProgressBar progressBar = (ProgressBar) rootView
				.findViewById(R.id.sticker_progress);
		String url = StickerHelper.getFileUrl(sticker.getSid(), (position + 1) +
				".gif");
		// A non-null result from fetch leads to the local copy being shown at once; otherwise the
		// spinner shows until onDownloadCompleted loads the file into this icon.
		if (DownloadManager2.fetch(url) != null) {
			iconView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			String localPath = DownloadManager2.getLocalPath(url);
			iconView.setController(Fresco.newDraweeControllerBuilder()
					.setAutoPlayAnimations(true)
					.setUri(Uri.parse("file://" + localPath))
					.build());

		} else {
			progressBar
					.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Grid adapter over one set: its count comes from getStickerCount, and items are identified by
	 * their position.
	 */
	private class StickerAdapter extends BaseAdapter {

		private StickerModel sticker;

		public StickerAdapter(Context context, StickerModel sticker) {
			this.sticker = sticker;
		}

		@Override
		public int getCount() {
			return sticker.getStickerCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Out-of-range positions get null instead of a view.
			if (position < 0 || position >= getCount()) {
				return null;
			}

			ViewHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.sticker_detail_item, null);
				holder = new ViewHolder();
				holder.image = (ImageViewEx) convertView
						.findViewById(R.id.sticker_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// File names are 1-based, so position 0 loads 1.png.
			int item = position + 1;
			String url = StickerHelper.getFileUrl(sticker.getSid(), item + ".png");

			holder.image.loadImage(url);
			// Clears any background on the cell image after starting the load.
			holder.image.setBackgroundResource(0);
			return convertView;
		}

	}

	/**
	 * Created with the fragment and woken from onResume2 and the broadcast handler; onRestart
	 * destroys it.
	 */
	private StickerLoader loader = new StickerLoader();

	private class StickerLoader extends AsyncLoader {

		@Override
		public void doWork() {
			// Set id from the intent, -1 when absent; only positive ids are looked up in the
			// sticker cache.
			long id = getIntent2().getLongExtra("KEY_STICKER_SETID", -1L);
			if (id > 0) {
				sticker = DaoManager.getInstance().getStickerCache().getStickerById(id);
			}

			// When no set is found, deleteStickerSet is called with the id and the download button
			// is disabled through updateDownloadState(null).
			if (sticker == null) {
				StickerHelper.deleteStickerSet(id);
				AppUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateDownloadState(null);
					}
				});
			} else {
				// UI work runs on the UI thread in order: adapter and header first, then download
				// state, which needs the adapter, then the banner.
				AppUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSticker();
						updateDownloadState(StickerHelper.getZipUrl(sticker.getSid()));
						updateBanner();
					}
				});
			}
		}

	}

	@Override
	public int getFragmentKey() {
		// Key identifying this page to SomaFragmentPageUtil.
		return SomaFragmentPageUtil.FRAGMENT_STICKER_DETAIL;
	}
}
