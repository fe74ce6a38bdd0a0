/*
 * Shows up to three full-screen ads as pages of a vertical pager, chosen by the ad key and the
 * click source passed in the launch intent. onCreate resolves the main ad and calls updateContent,
 * which either builds the pager through setupPager or shows a loading or failure text. Local
 * broadcasts for the watched ad keys call updateContent again, so the page list grows as more ads
 * become ready. pageViews caches one view per ad key, pageKeys holds the pager order, and
 * viewedKeys collects selected pages so onCleanup can remove them from AdManager.
 */
package com.braranor.cocovoice.activity.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseActivity;
import com.braranor.cocovoice.dao.SettingsDao;
import com.braranor.cocovoice.uiwidget.AdHtmlView;
import com.braranor.cocovoice.uiwidget.AdImageView;
import com.braranor.cocovoice.uiwidget.VerticalHideLayout;
import com.braranor.cocovoice.utils.AppUtils;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutiFullscreenAdsActivity extends ActionBarBaseActivity  implements
		VerticalHideLayout.OnHideListener {
	/**
	 * Makes the first updateContent pass show the loading text even when the ad is neither ready
	 * nor loading; updateContent clears it at the end of every call, so later passes in that state
	 * show the failure text.
	 */
	private boolean initialLoad = true;
	private String adsKey;
	private com.braranor.cocovoice.activity.ad.AdItem adItem;
	private VerticalViewPager viewPager;
	private AdPagerAdapter adapter;
	private List<String> pageKeys = new ArrayList<String>();
	/**
	 * Keyed by ad key and reused across setupPager calls, so each ad view is built once by
	 * addPageView and then only re-attached by the adapter.
	 */
	private Map<String, View> pageViews = new HashMap<String, View>();
	/**
	 * Keys of pages the user selected, kept without duplicates; onCleanup removes these ads from
	 * AdManager.
	 */
	private List<String> viewedKeys = new ArrayList<String>();
	private String clickFrom;

	/**
	 * The tag is the page index that setupPager stores on each next button, so a click moves to
	 * the following page; a missing or non-Integer tag throws inside the try and the click does
	 * nothing.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int position = (Integer) v.getTag();
				viewPager.setCurrentItem(position + 1);
			} catch (Throwable e) {
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate so that registerExtraActions and
		// onLocalBroadcast, which use them, already have values if the base class reaches them
		// during its own onCreate.
		adsKey = getIntent().getStringExtra("KEY_ADSKEY");
		clickFrom = getIntent().getStringExtra("KEY_CLICK_FROM");
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(adsKey)) {
			finish();
		} else {
			// The start ad is only looked up, never requested; if it is not cached, the launch
			// flow is told it was handled and the screen closes at once. Every other key goes
			// through requestAd, which may return an item that is not ready yet.
			if ("ads.app.start".equals(adsKey)) {
				adItem = com.braranor.cocovoice.activity.ad.AdManager.getInstance()
						.getAd(adsKey);
				if (adItem == null) {
					com.braranor.cocovoice.activity.ad.launch.LaunchAdManager.getInstance().onLaunchAdHandled();
					finish();
					return;
				}
			} else {
				adItem = com.braranor.cocovoice.activity.ad.AdManager.getInstance()
						.requestAd(adsKey);
			}

			updateContent();

			// Only the two list sources get a back button and a title, from settings or a string
			// resource when that setting is empty; any other source hides the action bar.
			if ("ads.app.today".equals(clickFrom)) {
				String title = SettingsDao.getInstance().getString("ads.app.today.name");
				if (TextUtils.isEmpty(title)) {
					title = ApplicationHelper.getContext().getString(
							R.string.common_app_rec_title);
				}
				setLeftButtonBack(true);
				setTitle(title);
			} else if ("ads.app.featured".equals(clickFrom)) {
				String title = SettingsDao.getInstance().getString("ads.app.featured.name");
				if (TextUtils.isEmpty(title)) {
					title = ApplicationHelper.getContext().getString(
							R.string.baba_calls_featureapp_ads);
				}
				setLeftButtonBack(true);
				setTitle(title);
			} else {
				hideActionBar();
			}
			if ("ads.app.start".equals(adsKey)) {
				com.braranor.cocovoice.activity.ad.launch.LaunchAdManager.getInstance().onLaunchAdHandled();
			}
			AppUtils.onAdShown(adsKey);
			// Requests the two extra ads of the same section so their broadcasts can add pages to
			// the pager later.
			preloadAds();
		}

	}

	/**
	 * Picks one of three screens: the pager when the main ad is ready, otherwise a text view. With
	 * network available, the text reads loading while the ad loads or on the first pass, and load
	 * failed afterwards. Without network it fails at once. Both failure paths stop listening for
	 * broadcasts.
	 */
	private void updateContent() {
		if (adItem != null && adItem.isReady()) {
			setupPager();
		} else {
			if (AppUtils.isNetworkAvailable()) {

				TextView tv = new TextView(this);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
				if (adItem != null && adItem.isLoading()) {
					tv.setText(R.string.Loading);
				} else if (initialLoad) {
					tv.setText(R.string.Loading);
				} else {
					tv.setText(R.string.common_load_failed);
					unregisterReceiver();
				}

				setSubContentView(tv);
			} else {
				TextView tv = new TextView(this);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
				tv.setText(R.string.common_load_failed);
				setSubContentView(tv);
				unregisterReceiver();
			}
		}
		initialLoad = false;
	}

	private void preloadAds() {
		if ("ads.app.today".equals(clickFrom)) {
			AdManager.getInstance().requestAd("ads.app.today1");
			AdManager.getInstance().requestAd("ads.app.today2");
		} else if ("ads.app.featured".equals(clickFrom)) {
			AdManager.getInstance().requestAd("ads.app.featured1");
			AdManager.getInstance().requestAd("ads.app.featured2");
		}
	}

	/**
	 * Runs on every updateContent call that finds the main ad ready. It creates the pager and
	 * adapter only once, then rebuilds the key list from scratch: the main key first, followed by
	 * whichever extra ads are ready.
	 */
	private void setupPager() {
		if (viewPager == null) {
			viewPager = new VerticalViewPager(getActivityContext());
			VerticalViewPager.LayoutParams lp = new VerticalViewPager.LayoutParams();

			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			viewPager.setLayoutParams(lp);
			applyScrollSpeed();
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int selectedIndex) {
					try {
						String key = pageKeys.get(selectedIndex);
						if (!viewedKeys.contains(key)) {
							viewedKeys.add(key);
						}
					} catch (Exception e) {
					}
				}
			});
			

		}

		if (adapter == null) {
			adapter = new AdPagerAdapter();
			viewPager.setAdapter(adapter);
		}
		setSubContentView(viewPager);

		List<String> newKeys = new ArrayList<String>();
		newKeys.add(adsKey);
		addPageView(adsKey);
		// Ready extras keep their earlier positions. For example, if only today2 was ready before,
		// pageKeys is [key, today2]; when today1 arrives, the check sees today2 and builds [key,
		// today2, today1] rather than inserting today1 ahead of it.
		if ("ads.app.today".equals(clickFrom)) {
			if (pageKeys.contains("ads.app.today2")) {
				com.braranor.cocovoice.activity.ad.AdItem adItem = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.today2");
				if (adItem != null && adItem.isReady()) {
					newKeys.add("ads.app.today2");
					addPageView("ads.app.today2");
				}

				com.braranor.cocovoice.activity.ad.AdItem adItem2 = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.today1");
				if (adItem2 != null && adItem2.isReady()) {
					newKeys.add("ads.app.today1");
					addPageView("ads.app.today1");
				}
			} else {
				com.braranor.cocovoice.activity.ad.AdItem adItem = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.today1");
				if (adItem != null && adItem.isReady()) {
					newKeys.add("ads.app.today1");
					addPageView("ads.app.today1");
				}

				com.braranor.cocovoice.activity.ad.AdItem adItem2 = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.today2");
				if (adItem2 != null && adItem2.isReady()) {
					newKeys.add("ads.app.today2");
					addPageView("ads.app.today2");
				}
			}
		} else if ("ads.app.featured".equals(clickFrom)) {
			if (pageKeys.contains("ads.app.featured2")) {
				com.braranor.cocovoice.activity.ad.AdItem adItem = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.featured2");
				if (adItem != null && adItem.isReady()) {
					newKeys.add("ads.app.featured2");
					addPageView("ads.app.featured2");
				}

				com.braranor.cocovoice.activity.ad.AdItem adItem2 = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.featured1");
				if (adItem2 != null && adItem2.isReady()) {
					newKeys.add("ads.app.featured1");
					addPageView("ads.app.featured1");
				}
			} else {
				com.braranor.cocovoice.activity.ad.AdItem adItem = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.featured1");
				if (adItem != null && adItem.isReady()) {
					newKeys.add("ads.app.featured1");
					addPageView("ads.app.featured1");
				}

				com.braranor.cocovoice.activity.ad.AdItem adItem2 = com.braranor.cocovoice.activity.ad.AdManager
						.getInstance().getAd("ads.app.featured2");
				if (adItem2 != null && adItem2.isReady()) {
					newKeys.add("ads.app.featured2");
					addPageView("ads.app.featured2");
				}
			}

		}

		// Three keys means the main ad and both extras are ready, so no broadcast can add another
		// page.
		if (newKeys.size() == 3) {
			unregisterReceiver();
		}

		// The adapter reads pageKeys directly, so the list is swapped before notifyDataSetChanged;
		// because getItemPosition returns POSITION_NONE, every page is rebuilt from the new order.
		pageKeys = newKeys;
		adapter.notifyDataSetChanged();

		// Each next button gets its page index and is hidden on the last page. With three pages,
		// indices 0 and 1 show the button and index 2 hides it.
		for (int i = 0; i < newKeys.size(); i++) {
			String key = newKeys.get(i);
			View pageView = pageViews.get(key);
			if (pageView != null) {
				View nextView = pageView.findViewById(R.id.ads_next);
				if (nextView != null) {
					nextView.setTag(i);
					nextView.setVisibility(i == newKeys.size() - 1 ? View.GONE
							: View.VISIBLE);
					nextView.setOnClickListener(nextClickListener);
				}
			}
		}
	}

	@Override
	protected View setSubContentView(View view) {
		// Clears the root first so that the text view and the pager replace each other instead of
		// stacking up.
		rootView.removeAllViews();
		return super.setSubContentView(view);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resets the count of the section the ad belongs to. For the start ad that section comes
		// from clickFrom instead.
		if ("ads.app.today".equals(adsKey)) {
			com.braranor.cocovoice.activity.ad.AdManager.getInstance().setTodayCount(0);
		} else if ("ads.app.featured".equals(adsKey)) {
			com.braranor.cocovoice.activity.ad.AdManager.getInstance().setFeaturedCount(0);
		} else if ("ads.app.start".equals(adsKey)) {
			if ("ads.app.today".equals(clickFrom)) {
				com.braranor.cocovoice.activity.ad.AdManager.getInstance().setTodayCount(0);
			} else if ("ads.app.featured".equals(clickFrom)) {
				com.braranor.cocovoice.activity.ad.AdManager.getInstance().setFeaturedCount(0);
			}
		}
	}

	/**
	 * Builds the launch intent with the two extras that onCreate reads.
	 */
	public static void start(Context context, String adsKey, String clickFrom) {

		Intent intent = new Intent(context, MutiFullscreenAdsActivity.class);
		intent.putExtra("KEY_ADSKEY", adsKey);
		intent.putExtra("KEY_CLICK_FROM", clickFrom);
		context.startActivity(intent);
	}

	@Override
	public void onHideRequested() {
		finish();
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		// The start ad is dropped from AdManager once shown; any other ready ad is only marked as
		// shown.
		if ("ads.app.start".equals(adsKey)) {
			if (adItem != null && adItem.isReady()) {
				com.braranor.cocovoice.activity.ad.AdManager.getInstance().removeAd(adsKey);
			}
		} else {
			if (adItem != null && adItem.isReady()) {
				adItem.markShown();
			}
		}

		// Extra ads the user actually viewed are removed so they are not shown again. The three
		// main keys are skipped, since the branch above already handles them.
		for (String key : viewedKeys) {
			if ("ads.app.start".equals(key)
					|| "ads.app.featured".equals(key)
					|| "ads.app.today".equals(key)) {
				continue;
			}

			com.braranor.cocovoice.activity.ad.AdManager.getInstance().removeAd(key);
		}
	}
	
	@Override
	public void finish() {
		// onClosed fires only for an ad that reached the ready state; an ad that never loaded is
		// closed silently.
		super.finish();
		if (adItem != null && adItem.isReady()) {
			adItem.onClosed();
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		super.registerExtraActions(filter);
		// Watches the failure action, the screen's own key and, for the two list sources, the two
		// extra keys that preloadAds requested.
		filter.addAction("AD_ACTION_FAIL");
		filter.addAction(adsKey);

		if ("ads.app.today".equals(clickFrom)) {
			filter.addAction("ads.app.today1");
			filter.addAction("ads.app.today2");
		} else if ("ads.app.featured".equals(clickFrom)) {
			filter.addAction("ads.app.featured1");
			filter.addAction("ads.app.featured2");
		}
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		if ("AD_ACTION_FAIL".equals(intent.getAction())) {
			// Failures for other keys, such as an extra ad, are ignored here; only a failure of
			// the main ad ends listening, after updateContent has shown the resulting screen.
			if (adsKey.equals(intent.getStringExtra("AD_KEY"))) {
				updateContent();
				unregisterReceiver();

			}
		} else {
			// A refresh is needed for this screen's own key and for the two extra keys that match
			// clickFrom, the same set added in registerExtraActions.
			boolean update = adsKey.equals(intent.getAction());
			if ("ads.app.today".equals(clickFrom)) {
				if ("ads.app.today1".equals(intent
						.getAction())
						|| "ads.app.today2".equals(intent
								.getAction())) {
					update = true;
				}
			} else if ("ads.app.featured".equals(clickFrom)) {
				if ("ads.app.featured1".equals(intent
						.getAction())
						|| "ads.app.featured2".equals(intent
								.getAction())) {
					update = true;
				}
			}
			if (update) {
				updateContent();
			}
		}

	}

	/**
	 * Does nothing when a view for the key is already cached or the ad is missing. It builds an
	 * image view or an HTML view depending on the ad type, but only when that type's data is
	 * present. Without data nothing is cached, and the adapter then shows the failure text for
	 * that page.
	 */
	private void addPageView(String key) {
		View pageView = pageViews.get(key);
		if (pageView == null) {
			com.braranor.cocovoice.activity.ad.AdItem adItem = com.braranor.cocovoice.activity.ad.AdManager.getInstance().getAd(key);
			if (adItem != null) {
				if (adItem.isImageAd() && adItem.getImageData() != null) {
					AdImageView imgView = new AdImageView(this, true, this);
					imgView.setAdData(adItem.getImageData());
					pageViews.put(key, imgView);
				} else if (!adItem.isImageAd() && adItem.getHtmlData() != null) {
					AdHtmlView htmlView = new AdHtmlView(this, true, this);
					htmlView.setAdData(adItem.getHtmlData());
					pageViews.put(key, htmlView);
				}
			}
		}
	}

	private class AdPagerAdapter extends PagerAdapter {

		/**
		 * 判断参数view和object是否有关联
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 返回页面的总个数
		 */
		@Override
		public int getCount() {
			return pageKeys.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so each notifyDataSetChanged makes the pager destroy
			// and re-instantiate all pages against the new pageKeys.
			return POSITION_NONE;
		}

		/**
		 * 初始化一个页面，将这个页面添加到Collection中，并把这个页面返回
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View adv = null;
			if (pageKeys.size() > position) {
				adv = pageViews.get(pageKeys.get(position));
				if (adv != null) {
					// A cached view may still be attached to a parent from an earlier pass; it is
					// detached first because a view can have only one parent.
					ViewParent parent = adv.getParent();
					if (parent != null) {
						((ViewGroup) parent).removeView(adv);
					}

					container.addView(adv, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					return adv;
				}

			}

			// Used for a position past the end of pageKeys or for a key without a cached view.
			TextView tv = new TextView(MutiFullscreenAdsActivity.this);
			adv = tv;
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.common_load_failed);
			container.addView(adv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return adv;
		}

		/**
		 * 从Collection中删除该页面
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Only removes the view from the container; the cached view stays in pageViews for
			// reuse.
			if (object instanceof View) {
				container.removeView((View) object);
			}

		}
	}

	// Replaces the pager's private scroller field so page changes use a fixed duration
	private void applyScrollSpeed() {
		try {
			Field mScroller;
			// The field is looked up by the name "m". If that name does not exist or cannot be
			// set, the error is logged and the pager keeps its default scroller. viewPager must
			// already exist when this runs.
			mScroller = VerticalViewPager.class.getDeclaredField("m");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
			AZusLog.e("yangke", "set speed error");
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class FixedSpeedScroller extends Scroller {
		private int scrollDuration = 800;
		
		public FixedSpeedScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		
	}
}
