/*
 * Shows a message banner in an overlay window at the top of the screen. The user can tap it to
 * start the item's intent or drag it away, and it hides itself about ten seconds after its last
 * refresh. showItem stores the item and wakes a 500 ms BannerRefreshTask, which posts
 * refreshBanner onto a dedicated HandlerThread. That handler builds the view (message 6) or
 * rebinds it and re-lays it out (message 5), and it also runs the left and right slide-outs (1,
 * 2), the snap-back (3) and the auto-hide check (4). A locale-change broadcast marks the view
 * stale, so the next refresh rebuilds it with new resources.
 */
package com.braranor.cocovoice.badge;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.utils.AppUtils;

public class BannerManager {
	/**
	 * Fling speed limit in pixels per second, because the touch handler calls
	 * computeCurrentVelocity(1000).
	 */
	private static final int VELOCITY_THRESHOLD = (int) AppUtils
			.dpToPx(150f);
	/**
	 * A horizontal drag longer than this dismisses the banner; a vertical drag longer than a fifth
	 * of it can dismiss as well.
	 */
	private static final int SWIPE_DISTANCE = (int) AppUtils
			.dpToPx(150f);
	/**
	 * Movement within this many pixels on both axes still counts as a tap.
	 */
	private static final int TOUCH_SLOP = (int) AppUtils
			.dpToPx(10f);
	/**
	 * Pixels moved on each 30 ms tick of the slide-out messages 1 and 2.
	 */
	private static final int SCROLL_STEP = (int) AppUtils
			.dpToPx(40f);
	private static final int BANNER_PADDING = (int) AppUtils
			.dpToPx(20f);
	/**
	 * Only a press that lands within this height from the banner's top can become a tap.
	 */
	private static final int TOP_ZONE_HEIGHT = (int) AppUtils
			.dpToPx(64f);

	/**
	 * Static, but createBanner assigns it again each time the view is rebuilt.
	 */
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;
	private BannerView bannerView;
	/**
	 * True while the root view is in the window; it guards removeView so the view is never removed
	 * twice.
	 */
	private boolean viewAttached;
	private static BannerManager instance;
	private BannerItem currentItem;
	/**
	 * Message 4 compares the current time against this value, so a stale auto-hide message does
	 * nothing after a newer show.
	 */
	private long lastShownTime;

	private Handler handler;
	private int screenWidth;
	/**
	 * Set by the broadcast receiver and cleared after ensureView rebuilds the banner.
	 */
	private boolean localeChanged = false;
	private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			localeChanged = true;
		}
	};

	private BannerRefreshTask refreshTask = new BannerRefreshTask();

	private BannerManager() {
		HandlerThread t = new HandlerThread("BannerManagerThread");
		t.start();
		handler = new Handler(t.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Slide left: each tick moves x by -SCROLL_STEP until x is no longer above
					// -screenWidth. With width 1080 and a step of 120, x goes 0 → -1080 in 9
					// ticks, and the tenth tick hides the banner.
					if (layoutParams.x > -screenWidth) {
						updateAlpha(layoutParams.x - SCROLL_STEP);
						updateLayout();
						handler.sendEmptyMessageDelayed(1, 30);
					} else {
						handler.removeMessages(1);
						updateAlpha(layoutParams.x - SCROLL_STEP);
						hide();
					}
					break;
				case 2:
					if (layoutParams.x < screenWidth) {
						updateAlpha(layoutParams.x + SCROLL_STEP);
						handler.sendEmptyMessageDelayed(2, 30);
						updateLayout();
					} else {
						handler.removeMessages(2);
						updateAlpha(layoutParams.x - SCROLL_STEP);
						hide();
					}
					break;
				// Snap-back returns x and alpha to restX and starts the ten-second auto-hide
				// again.
				case 3:
					updateAlpha(restX);
					updateLayout();
					scheduleAutoHide();
					break;
				case 4:
					// Hides only when a full 10000 ms has passed since the last show.
					if (System.currentTimeMillis() - lastShownTime >= 10000) {
						hide();
					}
					break;
				case 5:
					updateAlpha(restX);
					updateLayout();
					break;
				// The view is created on the handler thread, like every other window change here.
				case 6:
					ensureView();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Rebuilds when there is no view yet or the locale changed, and detaches the old view first so
	 * only one banner is ever in the window.
	 */
	private void ensureView() {
		if (bannerView == null || localeChanged) {
			if (viewAttached) {
				windowManager.removeView(bannerView.getRootView());
				viewAttached = false;
			}
			createBanner();
			localeChanged = false;
		}
	}

	/**
	 * Creates the instance lazily and registers the locale receiver once, using the application
	 * context.
	 */
	public static BannerManager getInstance() {
		if (instance == null) {
			instance = new BannerManager();
			IntentFilter localeFilter = new IntentFilter(
					Intent.ACTION_LOCALE_CHANGED);
			BabaApplication.getAppContext().registerReceiver(
					instance.localeReceiver, localeFilter);
		}
		return instance;
	}

	/**
	 * Only the latest item is kept; the refresh task reads it when it next runs.
	 */
	public void showItem(BannerItem item) {
		currentItem = item;
		refreshTask.wakeUp();
	}

	// ==================== Refresh & Show ====================

	private void refreshBanner() {
		// Called before showing, so every refresh restarts the ten-second timer and drops any
		// slide or snap in progress.
		scheduleAutoHide();
		// The first show, or a show after a locale change, goes through message 6, where
		// createBanner binds and adds the view. Otherwise the view is rebound in place and message
		// 5 resets its position and alpha, re-adding it if it was hidden.
		if (bannerView == null || localeChanged) {
			handler.sendEmptyMessage(6);

		} else {
			bannerView.bind(currentItem);
			handler.sendEmptyMessage(5);

		}
	}

	private void scheduleAutoHide() {
		lastShownTime = System.currentTimeMillis();
		cancelPendingMessages();
		handler.sendEmptyMessageDelayed(4, 10000);
	}

	public void hide() {
		// Removal is posted to the handler, so it runs after any layout work already queued there.
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (viewAttached) {
					windowManager.removeView(bannerView.getRootView());
					viewAttached = false;
				}
			}
		});

	}

	// ==================== Create View ====================

	private void createBanner() {
		bannerView = new BannerView(BabaApplication.getAppContext());

		windowManager = (WindowManager) BabaApplication.getAppContext()
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();

		// API 19 and later use a toast-type window; older versions use a system-alert window.
		if (Build.VERSION.SDK_INT >= 19) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.windowAnimations = R.style.bannerAnim;
		layoutParams.format = PixelFormat.RGBA_8888;
		// The window is not focusable, so key input stays with the app below, and it is not
		// touch-modal, so touches outside the banner pass through.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.y = 0;
		layoutParams.x = 0;

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// The cached width sets the slide-out limits and the fade rate in updateAlpha.
		screenWidth = dm.widthPixels;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = AppUtils.dpToPx(
				BabaApplication
				.getAppContext(), 128f);

		// Binding before addView means the first frame already shows the item.
		bannerView.bind(currentItem);
		windowManager.addView(bannerView.getRootView(), layoutParams);

		bannerView.getRootView().setOnTouchListener(new View.OnTouchListener() {
			int downX = -1;
			int downY = -1;
			boolean isClick;
			private VelocityTracker velocityTracker;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The window follows the finger, so x is read on the screen, not in the window.
				event.setLocation(event.getRawX(), event.getY());
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(event);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getX();
					downY = (int) event.getY();
					// A press below the top zone can never count as a tap, however little it
					// moves.
					isClick = downY <= TOP_ZONE_HEIGHT;
					// Pending auto-hide and animations stop while the finger is down.
					cancelPendingMessages();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getX() - downX);
					int dy = (int) (event.getY() - downY);
					isClick &= Math.abs(dx) <= TOUCH_SLOP
							&& Math.abs(dy) <= TOUCH_SLOP;
					// During a drag the banner follows the finger horizontally and fades with the
					// distance.
					updateAlpha(dx);
					updateLayoutAsync();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					VelocityTracker vt = velocityTracker;
					vt.computeCurrentVelocity(1000);
					int velocityY = (int) vt.getYVelocity();
					int velocityX = (int) vt.getXVelocity();
					int dX = (int) (event.getX() - downX);
					int dY = (int) (event.getY() - downY);
					isClick &= Math.abs(dX) <= TOUCH_SLOP
							&& Math.abs(dY) <= TOUCH_SLOP;
					// On a tap the banner hides and the current item's intent is passed to
					// startService.
					if (isClick) {
						hide();
						BabaApplication.getAppContext().startService(
								currentItem.intent);
						isClick = false;
						return true;
					} else {
						if (velocityTracker != null) {
							velocityTracker.recycle();
							velocityTracker = null;
						}
						// A mostly vertical drag longer than SWIPE_DISTANCE/5 dismisses the
						// banner.
						if (Math.abs(dY) > (SWIPE_DISTANCE / 5)
								&& Math.abs(dX / dY * 1.0F) < 0.8) {
							dismissBanner();
						} else if (Math.abs(velocityY) > VELOCITY_THRESHOLD
								|| Math.abs(velocityX) > VELOCITY_THRESHOLD) {
							if (dY != 0) {
								float f = dX / dY * 1.0F;
								if (Math.abs(f) < 0.8) {
									dismissBanner();
									break;
								}
							}
							dismissBanner();
						} else if (Math.abs(dX) > SWIPE_DISTANCE) {
							dismissBanner();
						} else {
							snapBack();
						}
					}
					break;
				}
				return true;
			}
		});

		viewAttached = true;
	}

	/**
	 * Dismissing also clears chat notifications through NotificationHelper.
	 */
	private void dismissBanner() {
		cancelPendingMessages();
		hide();
		NotificationHelper.getInstance().clearChatNotifications();
	}

	private void snapBack() {
		cancelPendingMessages();
		handler.sendEmptyMessage(3);
	}

	/**
	 * Removes messages 1 to 4 only; a queued create (6) or re-layout (5) still runs.
	 */
	private void cancelPendingMessages() {
		handler.removeMessages(4);
		handler.removeMessages(3);
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	/**
	 * The rest x position that alpha is measured from; nothing assigns it, so it stays 0.
	 */
	private int restX;

	/**
	 * Touch moves post the window update to the handler thread instead of doing it inline.
	 */
	private void updateLayoutAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateLayout();
			}
		});
	}

	/**
	 * Adds the view again if it was hidden, so a refresh after hide makes the banner visible once
	 * more.
	 */
	private void updateLayout() {
		if (viewAttached) {
			windowManager.updateViewLayout(bannerView.getRootView(),
					layoutParams);
		} else {
			windowManager.addView(bannerView.getRootView(), layoutParams);
		}
		viewAttached = true;
	}

	@SuppressLint("NewApi")
	private void updateAlpha(int x) {
		layoutParams.x = x;
		if (screenWidth == 0 || Build.VERSION.SDK_INT < 11)
			return;
		float ratio = Math.abs(Math.abs(x) - restX) * 2f / (float) screenWidth;
		if (ratio >= 1) {
			layoutParams.alpha = 0;
		} else {
			float a = 1 - Math.abs(Math.abs(x) - restX) * 2f / (float) screenWidth;
			layoutParams.alpha = a;
		}
	}

	/**
	 * Polls every 500 ms and hands each refresh to the handler thread, so refreshBanner never runs
	 * on the loader's own thread.
	 */
	class BannerRefreshTask extends AsyncLoader {
		public BannerRefreshTask() {
			setIntervalMs(500);
		}

		@Override
		protected void doWork() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshBanner();
				}
			});
		}
	}
}
