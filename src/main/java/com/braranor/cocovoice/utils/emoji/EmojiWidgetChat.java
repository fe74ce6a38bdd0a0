/*
 * Builds and runs the chat emoji panel: a row of radio-button tabs inside a tab indicator, kept in
 * step with a view pager whose pages are an optional GIF page, a recents grid, the full emoji grid
 * and one page per custom sticker. Every tab id equals its page position, so checking a tab moves
 * the pager to that index and selecting a page checks the tab with that id. showEmoji and
 * hideEmoji switch the panel's visibility and the window's soft-input mode, and report the mode to
 * an optional change listener. The constructor registers the widget for downloads, and finished
 * sticker downloads rebuild the sticker tabs and pages; reset unregisters it and releases the
 * views and pages.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatBroadcastUtil;
import com.braranor.cocovoice.activity.flurry.FlurryUtil;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.activity.tab.AlphaPageTransformer;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.download.DownLoader;
import com.braranor.cocovoice.download.DownloadHolder;
import com.braranor.cocovoice.uiwidget.CenterRadioButton;
import com.braranor.cocovoice.uiwidget.CustomViewPager;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.SomaEmojiTabPageIndicator;
import com.braranor.cocovoice.utils.HelperFunc;
import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.emoji.EmojiTotal;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements EmojiconRecents so that the emoji grid page can pass picked emoji back through this
 * widget to the recents page.
 */
public class EmojiWidgetChat implements ViewPager.OnPageChangeListener, DownLoader.DownloadCallBack, EmojiconRecents {
	/**
	 * toggle passes a height on only when it is above this scaled minimum; a smaller height leaves
	 * the container's current height as it is.
	 */
	public static final int PLUS_MIN_HEIGHT = HelperFunc.scale(213);
	/**
	 * Width and height of each tab button made by createIconTab and createDrawableTab.
	 */
	public static final int ICON_SIZE = HelperFunc.scale(48);

	private CocoBaseActivity activity;
	private LinearLayout container;
	private LayoutInflater inflater;

	private CustomViewPager viewPager;
	private EmojiPagersAdapter pagersAdapter;

	private RadioGroup tabLayout;
	private RadioGroup.OnCheckedChangeListener tabCheckListener;

	private SomaEmojiTabPageIndicator tabIndicator;

	private EmojiGifFragment gifFragment;
	private EmojiconRecentsManager recentsManager;
	private EmojiconRecentsGridFragment recentsFragment;

	private OnEmojiOrBackClickListener emojiClickListener;
	private EmojiChangeListener changeListener;
	private List<CustomStickerModel> customStickers;
	/**
	 * Set to true at once by showEmoji, but cleared only when the runnable posted by hideEmoji
	 * runs 150 ms later.
	 */
	private boolean emojiMode = false;
	/**
	 * When true there is no GIF page or tab, so the recents and emoji pages sit at indexes 0 and
	 * 1; forced to true when the config does not support GIFs.
	 */
	private boolean hideSticker = true;
	private int currentPage, pageCount;
	/**
	 * Custom sticker tabs start at this index, so sticker i gets tab id i + fixedTabCount, which
	 * is also its page position.
	 */
	private int fixedTabCount; // 固定的TAB数， 不能被删除

	/**
	 * Pages in the order the adapter shows them; checkUpdateStickerList replaces the whole list
	 * and reset sets it to null.
	 */
	private List<SomaBaseFragment> fragments = new ArrayList<SomaBaseFragment>();

	/**
	 * The container is looked up under rootView when one is given, otherwise in the activity's own
	 * layout.
	 */
	public EmojiWidgetChat(CocoBaseActivity activity, View rootView, OnEmojiOrBackClickListener listener, boolean hidesticker) {
		this.activity = activity;
		hideSticker = hidesticker;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The config check overrides the caller's hidesticker flag.
		if (!SomaConfigMgr.getInstance().supportGif()) {
			// hide sticker icon forcely
			hideSticker = true;
		}
		if (rootView != null)
			this.container = (LinearLayout) rootView.findViewById(R.id.emoji_container);
		else
			this.container = (LinearLayout) this.activity.findViewById(R.id.emoji_container);
		this.emojiClickListener = listener;

		setupViews();
		// Only reset removes this registration.
		DownLoadManager.getInstance().addListener(this);
	}

	/**
	 * Tabs must exist before the check listener is attached, and pages before the adapter is built
	 * from them.
	 */
	private void setupViews() {
		viewPager = (CustomViewPager) container.findViewById(R.id.main_tab_content);
		viewPager.setDisAllowSuperInterceptTouchEvent(true);
		tabIndicator = (SomaEmojiTabPageIndicator) container.findViewById(R.id.emoji_indicator);
		setupTabs();
		setupFragments();

		tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This works because each tab's id is set to its page index; passing false jumps
				// straight to the page without a smooth scroll.
				viewPager.setCurrentItem(checkedId, false);
			}
		};
		tabLayout.setOnCheckedChangeListener(tabCheckListener);
		// Called by hand once so the pager starts on page 0 before any tab is checked.
		tabCheckListener.onCheckedChanged(tabLayout, 0);

		// Backspace fires once on touch-down, then after a 1000 ms hold fires again every 50 ms
		// until the finger lifts.
		container.findViewById(R.id.emojis_backspace).setOnTouchListener(
				new RepeatListener(1000, 50, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (emojiClickListener != null) {
							emojiClickListener.onEmojiconBackspaceClicked(v);
						}
					}
				})
		);

		container.findViewById(R.id.sticker_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SomaFragmentPageUtil.startPage(activity, SomaFragmentPageUtil.FRAGMENT_STICKER_LIST);
			}
		});

		// onPageSelected accepts only positions up to this count.
		pageCount = fragments.size();
		pagersAdapter = new EmojiPagersAdapter(fragments);
		viewPager.setAdapter(pagersAdapter);
		viewPager.setPageTransformer(true, new AlphaPageTransformer());

		tabIndicator.setViewPager(viewPager);
		// The indicator forwards page changes to onPageSelected here.
		tabIndicator.setOnPageChangeListener(this);

		recentsManager = EmojiconRecentsManager.getInstance(container.getContext());
		int startPage;
		if(recentsManager.getRecentPage()==0&&recentsManager.size()==0)
		{
		}
		// Opens on the emoji grid page: index 1 without the GIF page (recents 0, emoji 1), index 2
		// with it (GIF 0, recents 1, emoji 2).
		startPage = hideSticker ? 1 : 2;
		if(startPage==0)
		{
			onPageSelected(startPage);
		}
		else
		viewPager.setCurrentItem(startPage, false);
	}

	/**
	 * The id becomes the page index that tabCheckListener passes to the pager.
	 */
	private RadioButton createIconTab(int resId, int id) {
		RadioButton arrow = new CenterRadioButton(activity);
		arrow.setLayoutParams(new RadioGroup.LayoutParams(ICON_SIZE, ICON_SIZE));
		arrow.setButtonDrawable(resId);
		arrow.setBackgroundResource(R.drawable.selector_btn_emoji);
		arrow.setId(id);
		return arrow;
	}

	private RadioButton createDrawableTab(BitmapDrawable bitmapDrawable, int id) {
		RadioButton arrow = new CenterRadioButton(activity);
		arrow.setLayoutParams(new RadioGroup.LayoutParams(ICON_SIZE, ICON_SIZE));
		arrow.setButtonDrawable(bitmapDrawable);
		arrow.setBackgroundResource(R.drawable.selector_btn_emoji);
		arrow.setId(id);
		return arrow;
	}

	/**
	 * Clears the tabs, adds the fixed ones and records how many there are, then appends one tab
	 * per sticker through updateGroupViewItem.
	 */
	private void setupTabs() {
		tabLayout = tabIndicator.getmTabLayout();
		if (tabLayout.getChildCount() > 0) {
			tabLayout.removeAllViews();
		}
		if (hideSticker) {
			tabLayout.addView(createIconTab(R.drawable.selector_emoji_recent, 0));
			tabLayout.addView(createIconTab(R.drawable.selector_emoji_smile, 1));
			fixedTabCount = 2;
		} else {
			tabLayout.addView(createIconTab(R.drawable.selector_emoji_gif, 0));
			tabLayout.addView(createIconTab(R.drawable.selector_emoji_recent, 1));
			tabLayout.addView(createIconTab(R.drawable.selector_emoji_smile, 2));
			fixedTabCount = 3;
		}

		updateGroupViewItem();
	}

	/**
	 * Page order must match setupTabs. customStickers is filled by updateGroupViewItem during
	 * setupTabs, so setupTabs has to run first or no sticker pages are made.
	 */
	private void setupFragments() {
		if (!hideSticker) {
			gifFragment = new EmojiGifFragment(emojiClickListener);
			fragments.add(gifFragment);
		}
		recentsFragment = EmojiconRecentsGridFragment.newInstance();
		recentsFragment.setmOnEmojiOrBackClickListener(emojiClickListener);
		fragments.add(recentsFragment);

		fragments.add(EmojiconGridFragment.newInstance(EmojiTotal.DATA, recentsTarget, emojiClickListener));

		if (customStickers != null && !customStickers.isEmpty()) {
			for (CustomStickerModel customStickerModel : customStickers) {
				fragments.add(new EmojiStickerFragment(emojiClickListener, loadSticker(customStickerModel.getSid())));
			}
		}
	}

	/**
	 * Reloads the sticker tabs, keeps the fixed pages in their current order, and appends newly
	 * built sticker pages from the reloaded list, so tab ids and page positions stay aligned
	 * before the adapter gets the new list.
	 */
	public void checkUpdateStickerList() {
		updateGroupViewItem();
		List<SomaBaseFragment> newFragments = new ArrayList<SomaBaseFragment>();
		Iterator<SomaBaseFragment> it = fragments.iterator();
		while(it.hasNext()){
			SomaBaseFragment fragment = it.next();
			if(fragment instanceof EmojiGifFragment || fragment instanceof EmojiconRecentsGridFragment 
					|| fragment instanceof EmojiconGridFragment){
				newFragments.add(fragment);
			}
		}
		if (customStickers != null && !customStickers.isEmpty()) {
			for (CustomStickerModel customStickerModel : customStickers) {
				newFragments.add(new EmojiStickerFragment(emojiClickListener, loadSticker(customStickerModel.getSid())));
			}
		}
		fragments = newFragments;
		pageCount = fragments.size();
		pagersAdapter.setCustomData(newFragments);
	}

	/**
	 * updateGroupViewItem treats a null result as a deleted sticker.
	 */
	private StickerModel loadSticker(long stickerId) {
		return CocoDBFactory.getInstance().getStickerDao().getStickerModel(stickerId);
	}

	/**
	 * Drops every tab after the fixed ones, reloads the custom sticker list, deletes entries whose
	 * sticker is gone from the database, and adds one tab for each remaining sticker.
	 */
	public void updateGroupViewItem() {
		// For example, with 3 fixed tabs and 5 children this removes the last 2.
		tabLayout.removeViews(fixedTabCount, tabLayout.getChildCount() - fixedTabCount);

		customStickers = StickerHelper.loadCustomSticker();

		if (customStickers != null && !customStickers.isEmpty()) {
			for (int i = 0; i < customStickers.size(); i++) {
				int sid = (int) customStickers.get(i).getSid();
				if(CocoDBFactory.getInstance().getStickerDao().getStickerModel(customStickers.get(i).getSid())==null){//贴图可能被删掉,贴图被删掉直接移除
					StickerHelper.deleteCustomSticker(customStickers.get(i));
					// remove(i--) keeps i on the entry that slides into the freed slot: deleting b
					// from [a,b,c] at i=1 leaves i at 1 for c on the next pass.
					customStickers.remove(i--);
				}else{
					String url = StickerHelper.getTabUrl(sid);
					BitmapDrawable bpd = null;
					// The tab image is used only when downloadFile gives a non-null result; it is
					// decoded from the cache path for the URL and scaled to a STICKER_TAB_SIZE
					// square. With no file, or a decode error, the drawable stays null.
					if (DownLoadManager.downloadFile(url) != null) {
						try {
							Bitmap tempBm = ImageUtil.decodeFile(FileCacheStore.getCacheFilePathByUrl(url));
							tempBm = ImageUtil.createScaledBitmap(tempBm, StickerHelper.STICKER_TAB_SIZE,
									StickerHelper.STICKER_TAB_SIZE, true);
							bpd = new BitmapDrawable(tabLayout.getResources(), tempBm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// i + fixedTabCount matches the page position because deleted stickers are
					// already gone from the list when i is used.
					RadioButton arrow = createDrawableTab(bpd, i + fixedTabCount);
					tabLayout.addView(arrow);
				}
			}
		}
	}

	public boolean inEmojiMode() {
		return emojiMode;
	}

	/**
	 * Hides the panel if it is showing; otherwise resizes it first when height is above
	 * PLUS_MIN_HEIGHT, then shows it.
	 */
	public void toggle(EditText et, int height) {
		if (emojiMode) {
			hideEmoji();
		} else {
			if (height > PLUS_MIN_HEIGHT) {
				updateHeight(height);
			}
			showEmoji(et);
		}
	}

	/**
	 * Writes the height into the existing layout params without requesting a layout.
	 */
	public void updateHeight(int height) {
		if (container != null) {
			container.getLayoutParams().height = height;
		}
	}

	/**
	 * Returns 0 while the panel is not visible, otherwise its last measured height.
	 */
	public int getMeasuredHeightForMention() {
		return container.getVisibility() == View.VISIBLE ? container.getMeasuredHeight() : 0;
	}

	/**
	 * With a negative selection start (no cursor) the emoji is appended; otherwise it replaces the
	 * selection. Min and max handle a backwards selection: start 7, end 3 replaces 3..7.
	 */
	public static void input(EditText et, Emojicon emojicon) {
		if (et == null || emojicon == null) {
			return;
		}
		int start = et.getSelectionStart();
		int end = et.getSelectionEnd();
		if (start < 0) {
			et.append(emojicon.getEmoji());
		} else {
			et.getText().replace(Math.min(start, end), Math.max(start, end),
					emojicon.getEmoji(), 0, emojicon.getEmoji().length());
		}
	}
	
	/**
	 * Sends only a DEL key-down event, flagged as coming from the soft keyboard, so the field
	 * deletes as if the delete key were pressed.
	 */
	public static void backspace(EditText et)
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		et.dispatchKeyEvent(event);
		
	}

	/**
	 * Turns a held touch into repeated clicks: one click at once, another after initialInterval,
	 * then one every normalInterval until the gesture ends.
	 */
	public static class RepeatListener implements View.OnTouchListener {

		/**
		 * Bound to the thread that creates the listener, which must have a Looper.
		 */
		private Handler handler = new Handler();

		private int initialInterval;
		private final int normalInterval;
		private final View.OnClickListener clickListener;

		private View touchedView;

		/**
		 * Reschedules itself before each click, using touchedView as the token so that the end of
		 * the gesture can cancel it by that token.
		 */
		private Runnable repeatRunnable = new Runnable() {
			@Override
			public void run() {

				if (touchedView != null) {
					// Clearing by token first stops two repeat chains from running at once.
					handler.removeCallbacksAndMessages(touchedView);
					handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + normalInterval);
					clickListener.onClick(touchedView);
				}
			}
		};

		/**
		 * @param initialInterval 按下后开始重复点击前的延迟
		 * @param normalInterval 重复点击的时间间隔
		 * @param clickListener  点击事件
		 */
		public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
			if (clickListener == null) {
				throw new IllegalArgumentException("null runnable");
			}
			// Zero is allowed; a zero normalInterval reposts at once on every run.
			if (initialInterval < 0 || normalInterval < 0) {
				throw new IllegalArgumentException("negative interval");
			}

			this.initialInterval = initialInterval;
			this.normalInterval = normalInterval;
			this.clickListener = clickListener;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			// Cancels any pending repeat, schedules the first repeat tagged with the view, and
			// clicks right away; returning true keeps the rest of the gesture coming here.
			case MotionEvent.ACTION_DOWN:
				touchedView = view;
				handler.removeCallbacks(repeatRunnable);
				handler.postAtTime(repeatRunnable, touchedView, SystemClock.uptimeMillis()+ initialInterval);
				clickListener.onClick(view);
				return true;
			// Any end of the gesture drops all posts tagged with the view and clears touchedView,
			// so a repeat that is already queued does nothing.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handler.removeCallbacksAndMessages(touchedView);
				touchedView = null;
				return true;
			}
			// Moves and other actions are not consumed.
			return false;
		}
	}

	@Override
	public void addRecentEmoji(Context context, Emojicon emojicon) {
		recentsFragment.addRecentEmoji(context, emojicon);
	}

	/**
	 * Does nothing when already shown or when the container or field is null. Hides the IME, puts
	 * the window in pan mode instead of resize, shows the panel and refreshes the GIF page if it
	 * is the current one.
	 */
	public void showEmoji(EditText et) {
		if (emojiMode || container == null || et == null) {
			return;
		}

		emojiMode = true;
		if (changeListener != null) {
			changeListener.onEmojiModeChange(true);
		}
		CocoBaseActivity.hideIMEAndMaybeClearFocus(et,false);

		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		container.setVisibility(View.VISIBLE);
		
		checkCurrentPosAndUpdateGifTab();
	}

	public void hideEmoji() {
		if (!emojiMode || container == null) {
			return;
		}

		// The hide runs 150 ms later; the runnable checks container and activity again because
		// reset may set them to null in the meantime.
		activity.postDelayedSafely(new Runnable() {
			@Override
			public void run() {
				if (container == null || activity == null) {
					return;
				}
				container.setVisibility(View.GONE);
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				emojiMode = false;
				if (changeListener != null) {
					changeListener.onEmojiModeChange(false);
				}
			}
		}, 150);
	}

	/**
	 * Unregisters from downloads, calls onDestroy on every page, empties and drops the container,
	 * detaches the adapter and drops the activity.
	 */
	public void reset() {
		DownLoadManager.getInstance().removeListener(this);
		if(fragments!=null){
			for(SomaBaseFragment fragment:fragments){
				fragment.onDestroy();
			}
		}
		fragments = null;
		if(container!=null){
			container.removeAllViews();
			container = null;
		}
		if(viewPager!=null){
			viewPager.setAdapter(null);
			viewPager = null;
		}
		pagersAdapter = null;
		emojiMode = false;
		activity = null;
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when
	 * setupFragments hands it to the emoji grid page.
	 */
	private EmojiconRecents recentsTarget = this;

	@Override
	public void onPageScrolled(int position, float offset, int pixel) {
	}

	@Override
	public void onPageSelected(int position) {
		// Acts only on a change to a new position from 0 to pageCount: stores it as the recent
		// page, checks the matching tab, notifies the listener and updates GIF state.
		if (currentPage != position && position <= pageCount && position >= 0) {
			currentPage = position;
			recentsManager.setRecentPage(position);
			((RadioButton) tabLayout.findViewById(currentPage)).setChecked(true);
			if (changeListener != null) {
				changeListener.onPageChange(position);
			}
			checkCurrentPosAndUpdateGifTab();
			checkAndNotifyGifTabClicked();
		}
	}

	/**
	 * Refreshes GIF content and logs the visit only when page 0 is showing and a GIF page exists.
	 */
	public void checkCurrentPosAndUpdateGifTab() {
		// updateGif In Gif page
		if (viewPager != null && viewPager.getCurrentItem() == 0 && gifFragment != null) {
			gifFragment.updateEmojiGif(false);
			FlurryUtil.logGifEmojiClick();
		}
	}

	/**
	 * Tells the listener whether the GIF page is the current one; does nothing without a listener.
	 */
	public void checkAndNotifyGifTabClicked() {
		if (viewPager != null && changeListener != null) {
			if (viewPager.getCurrentItem() == 0 && gifFragment != null) {
				changeListener.onGifTabSelected(true);
			} else {
				changeListener.onGifTabSelected(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * for processing emoji（gif、emotion、sticker）mode and page change
	 */
	public interface EmojiChangeListener {
		public void onPageChange(int position);

		public void onGifTabSelected(boolean selected);

		/**
		 * Called with true as soon as showEmoji runs, but with false only when hideEmoji's delayed
		 * step runs.
		 */
		public void onEmojiModeChange(boolean emoji);
	}

	public void setOnPageChangeListener(EmojiChangeListener lsr) {
		this.changeListener = lsr;
	}

	@Override
	public void processResult(DownloadHolder holder) {
		// Sticker zip or tab downloads rebuild the tabs and sticker pages; content or cover
		// downloads refresh the chat instead.
		if (StickerHelper.isStickerZipUrl(holder.urlString) || StickerHelper.isStickerTabUrl(holder.urlString))
			checkUpdateStickerList();
		else if (StickerHelper.isStickerContentUrl(holder.urlString) || StickerHelper.isStickerCoverUrl(holder.urlString)) {
			ChatBroadcastUtil.broadcastChatRefresh();
		}
	}

	/**
	 * Progress, failure and cancel events are ignored.
	 */
	@Override
	public void publishProgress(DownloadHolder holder) {
	}

	@Override
	public void processFailed(DownloadHolder holder, AsyncHttpRequestBase.EFailType failtype, int status, String errorinfo) {
	}

	@Override
	public void processCanceled(DownloadHolder holder) {
	}

}
