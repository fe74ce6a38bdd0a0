/*
 * Shows an incoming-message banner as a floating window over other apps, lets the user drag it,
 * and removes it on a tap, swipe or fling, or after ten idle seconds. ShowBanner stores the model
 * and starts the refresh thread, whose loadUIData posts updateBanner to a private handler thread.
 * That thread builds the window on first use or after a locale change; otherwise it refills the
 * existing view and moves it back to rest. Every addView, updateViewLayout and removeView call
 * runs on that handler thread, through messages or posted runnables. The touch listener only
 * writes the shared static layoutParams and queues a layout update.
 */
package com.braranor.cocovoice.notification;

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
import android.view.WindowManager.LayoutParams;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.utils.HelperFunc;

public class BannerManager {
	/**
	 * Message codes for the handler thread. Both slide-out codes resend themselves every 30 ms
	 * until the banner is off screen. BACK_TO_POS also restarts the dismiss timer, and
	 * DELAY_BACK_TO_POS does not.
	 */
	private interface MsgType {
		int ANIMATION_OUT = 1;
		int ANIMATION_OUT_RIGHT = 2;
		int BACK_TO_POS = 3;
		int AUTO_DISMISS = 4;
		int DELAY_BACK_TO_POS = 5;
		int DELAY_RECREATE = 6;
	}

	/**
	 * Set by restartDismissTimer. AUTO_DISMISS hides the banner only if at least 10 000 ms have
	 * passed since this time.
	 */
	private long lastActiveTime;
	
	//the position the banner stays if not scroll out of the screen
	private int restPosition;
	private NewMsgBanner banner;
	private BannerModel model;
	
	/**
	 * True while the banner view is in the window manager. It guards removeView and decides
	 * between updateViewLayout and addView.
	 */
	private boolean attached;
	private static WindowManager windowManager;
	/**
	 * Created in showBannerWindow. Every position and alpha change is written here first and then
	 * pushed to the window.
	 */
	private static LayoutParams layoutParams;
	private static BannerManager instance;
	/**
	 * Speed threshold in pixels per second, because the tracker is computed over 1000 ms. Above it
	 * a release counts as a fling.
	 */
	private static final int flingVelocityLimit = (int) HelperFunc.dip2px(150);
	/**
	 * Horizontal travel that dismisses without a fling. One fifth of it, 30 dp, is the vertical
	 * travel that dismisses.
	 */
	private static final int swipeDistanceLimit = (int) HelperFunc.dip2px(150);
	
	/**
	 * Movement beyond this on either axis turns a possible tap into a drag.
	 */
	private static final int touchSlop = (int) HelperFunc.dip2px(10);
	/**
	 * Pixels moved in each 30 ms frame of a slide-out.
	 */
	private static final int swipeStep = (int) HelperFunc.dip2px(40);
	private static final int bannerPadding = (int) HelperFunc.dip2px(20);
	/**
	 * A touch that starts below this y can never count as a tap.
	 */
	private static final int tapZoneHeight = (int) HelperFunc.dip2px(64);
	/**
	 * Zero until showBannerWindow reads the display width. While it is zero, updateAlpha does not
	 * fade.
	 */
	private int screenWidth;
	
	//set when the system locale changes, so the banner is recreated on the next show
	private boolean needsRefresh = false;
	/**
	 * Registered once in getInstance. It only sets the flag; the rebuild happens on the next
	 * updateBanner.
	 */
	private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			needsRefresh  = true;
		}
	};
	
	/**
	 * Carries ShowBanner requests to the handler thread. Its constructor sets a 500 ms sleep time.
	 */
	private RefreshThread refreshThread = new RefreshThread();
	
	private Handler handler;
	
	/**
	 * The handler runs on its own HandlerThread looper, so all message handling and window changes
	 * are done one at a time on that thread.
	 */
	private BannerManager() {
		HandlerThread handlerThread = new HandlerThread("BannerManagerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
		    public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgType.ANIMATION_OUT:
					// Each frame moves the banner one step further left and fades it. With a width
					// of 1080 px and a step of 120 px, x reaches -1080 after nine frames, and the
					// tenth message removes the window.
					if (layoutParams.x > -screenWidth) {
						updateAlpha(layoutParams.x - swipeStep);
						updateBannerLayout();
						handler.sendEmptyMessageDelayed(MsgType.ANIMATION_OUT, 30);
					} else {
						handler.removeMessages(MsgType.ANIMATION_OUT);
						updateAlpha(layoutParams.x - swipeStep);
						hideBanner();
					}
					break;
				case MsgType.ANIMATION_OUT_RIGHT:
					if (layoutParams.x < screenWidth) {
						updateAlpha(layoutParams.x + swipeStep);
						handler.sendEmptyMessageDelayed(MsgType.ANIMATION_OUT_RIGHT, 30);
						updateBannerLayout();
					} else {
						handler.removeMessages(MsgType.ANIMATION_OUT_RIGHT);
						updateAlpha(layoutParams.x - swipeStep);
						hideBanner();
					}
					break;
				case MsgType.BACK_TO_POS:
					updateAlpha(restPosition);
					updateBannerLayout();
					restartDismissTimer();
					break;
				case MsgType.AUTO_DISMISS:
					long time = System.currentTimeMillis();
					// A newer restartDismissTimer moves lastActiveTime forward, so an earlier
					// AUTO_DISMISS message that still arrives does nothing.
					if (time - lastActiveTime >= 10 * 1000) {
						hideBanner();
					}
					break;
				case MsgType.DELAY_BACK_TO_POS:
					updateAlpha(restPosition);
					updateBannerLayout();
					break;
				case MsgType.DELAY_RECREATE:
					recreateBannerIfNeeded();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Removes any attached old view before showBannerWindow adds a new one, so two banner windows
	 * are never left on screen.
	 */
	private void recreateBannerIfNeeded() {
		//recreate will be called when recreated after system locale changed or banner hasn't been initiated
		if (banner == null || needsRefresh) {
			if (attached) {
				windowManager.removeView(banner.getView());
				attached = false;
			}
			showBannerWindow();
			needsRefresh = false;
		}
	}

	/**
	 * Creates the singleton lazily. The locale receiver is registered with the application context
	 * only when the instance is first created.
	 */
	public static BannerManager getInstance() {
		if (instance == null) {
			instance = new BannerManager();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
			BabaApplication.getAppContext().registerReceiver(instance.localeChangedReceiver, intentFilter);
		}
		return instance;
	}
	
	/**
	 * Only stores the model. The view is filled later on the handler thread from whatever model is
	 * current at that moment.
	 */
	public void ShowBanner(BannerModel m) {
		this.model = m;
		refreshThread.startQuery();
	}
	
	/**
	 * Runs on the handler thread. It restarts the timer first, so every new message gets a full
	 * ten seconds. It then either rebuilds the window or refills the view and moves it back to
	 * rest.
	 */
	private void updateBanner() {
		restartDismissTimer();
		if (banner == null || needsRefresh) {
			handler.sendEmptyMessage(MsgType.DELAY_RECREATE);
		} else {
			banner.resetView(model);
			handler.sendEmptyMessage(MsgType.DELAY_BACK_TO_POS);
		}
	}
	
	/**
	 * loadUIData hands the work to the handler thread, so the refresh thread never touches the
	 * views itself.
	 */
	class RefreshThread extends AbstractRefreshUIThread {
		public RefreshThread() {
			setSleepTime(500);
		}

		@Override
		protected void loadUIData() {
			//banner updates run on the handler thread
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					updateBanner();
				}
			});
		}
	}
	
	
	/**
	 * Also removes any pending slide-out and snap-back messages, so a new message stops a
	 * slide-out that is already running.
	 */
	private void restartDismissTimer() {
		lastActiveTime = System.currentTimeMillis();
		
		cancelPendingMessages();
		handler.sendEmptyMessageDelayed(MsgType.AUTO_DISMISS, 10 * 1000);
	}

	/**
	 * The attached check means a second call, or a call while the banner is hidden, does nothing.
	 */
	public void hideBanner() {
		//the window is removed on the handler thread
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (attached) {
					windowManager.removeView(banner.getView());
					attached = false;
				}
			}
		});
	}
	
	private void showBannerWindow() {
		banner = new NewMsgBanner(BabaApplication.getAppContext());
		windowManager = (WindowManager)BabaApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();
		// Uses a toast window from API 19 and a system alert window on older releases.
		if (Build.VERSION.SDK_INT >= 19) {
			layoutParams.type = LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.windowAnimations = R.style.bannerAnim;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so keys and touches outside the banner reach the app
		// underneath. No-limits layout lets x move past the screen edges.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		layoutParams.gravity = Gravity.TOP;
		
		layoutParams.y = 0;
		layoutParams.x = 0;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = HelperFunc.dip2pixel(BabaApplication.getAppContext(), 128);
		
		banner.resetView(model);
		windowManager.addView(banner.getView(), layoutParams);
		banner.getView().setOnTouchListener(new View.OnTouchListener() {
			int downX = -1;
			int downY = -1;
			
			boolean isTapCandidate;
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
					if (downY > tapZoneHeight) {
						isTapCandidate = false;
					} else {
						isTapCandidate = true;
					}
					// Pressing down stops auto-dismiss and any running animation while the finger
					// is on the banner.
					cancelPendingMessages();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					velocityTracker.computeCurrentVelocity(1000);
					int yVelocity = (int)velocityTracker.getYVelocity();
					int xVelocity = (int)velocityTracker.getXVelocity();
					int xMove = (int) (event.getX() - downX);
					int yMove = (int) (event.getY() - downY);
					
					if (Math.abs(xMove) > touchSlop || Math.abs(yMove) > touchSlop) {
						isTapCandidate = false;
					}
					// A tap removes the banner and starts the model's intent as a service.
					if (isTapCandidate) {
						hideBanner();
						BabaApplication.getAppContext().startService(model.intent);
						isTapCandidate = false;
						break;
					}
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					
					//swipe is vertical
					if (Math.abs(yMove) > swipeDistanceLimit / 5 && Math.abs((float)xMove / (float)yMove) < 0.8) {
						dismissAndClearNotification();
					//fling
					} else if (Math.abs(yVelocity) > flingVelocityLimit || Math.abs(xVelocity) > flingVelocityLimit) {
						if (yMove != 0 && Math.abs((float)xMove / (float)yMove) < 0.8) {
							dismissAndClearNotification();
						} else {
							dismissAndClearNotification();
						}
					} else if (Math.abs(xMove) > swipeDistanceLimit) {
						dismissAndClearNotification();
					} else {
						// Anything smaller snaps the banner back and restarts the ten-second
						// timer.
						restoreBannerPosition();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					xMove = (int) (event.getX() - downX);
					yMove = (int) (event.getY() - downY);
					if (Math.abs(xMove) > touchSlop || Math.abs(yMove) > touchSlop) {
						isTapCandidate = false;
					}
					// A drag moves and fades the banner. The layout is pushed later on the
					// handler thread.
					updateAlpha(xMove);
					updateLayoutLater();
					break;

				default:
					break;
				}
				
				return true;
			}
		});
		attached = true;
	}

	/**
	 * Stops any animation, removes the window and clears the matching system notification.
	 */
	private void dismissAndClearNotification() {
		cancelPendingMessages();
		hideBanner();
		NotificationBuilder.getInstance().clearNotification();
	}

	private void restoreBannerPosition() {
		cancelPendingMessages();
		handler.sendEmptyMessage(MsgType.BACK_TO_POS);
	}
	

	/**
	 * The DELAY_BACK_TO_POS and DELAY_RECREATE messages are left in the queue.
	 */
	private void cancelPendingMessages() {
		handler.removeMessages(MsgType.AUTO_DISMISS);
		handler.removeMessages(MsgType.BACK_TO_POS);
		handler.removeMessages(MsgType.ANIMATION_OUT);
		handler.removeMessages(MsgType.ANIMATION_OUT_RIGHT);
	}
	
	private void updateLayoutLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateBannerLayout();
			}
		});
		
	}
	
	/**
	 * If the view is not attached, it is added again. A position message that arrives after a hide
	 * therefore puts the window back on screen.
	 */
	private void updateBannerLayout() {
		if (attached) {
			windowManager.updateViewLayout(banner.getView(), layoutParams);
		} else {
			windowManager.addView(banner.getView(), layoutParams);
		}
		attached = true;
	}
	
	@SuppressLint("NewApi")
	private void updateAlpha(int xMove) {
		layoutParams.x = xMove;
		if (screenWidth == 0 || Build.VERSION.SDK_INT < 11) {
			return;
		}
		if (Math.abs(Math.abs(xMove) - restPosition) * 2.0f / screenWidth >= 1) {
			layoutParams.alpha = 0.0f;
		} else {
			float alpha = 1 - Math.abs(Math.abs(xMove) - restPosition) * 2.0f / screenWidth;
			layoutParams.alpha = alpha;
		}
	}
	
}
