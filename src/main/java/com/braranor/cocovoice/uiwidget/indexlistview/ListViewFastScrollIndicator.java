/*
 * Draws a fast-scroll strip along one edge: a track, a thumb and, while a finger moves, a bubble
 * bitmap with section text. The list calls updateScrollPosition with a pixel offset and range,
 * which places the thumb. A change of section index fades the strip in, and a hide is posted to
 * fade it out after one second without updates. Touches take over the thumb, turn the touch height
 * into an item index and ask the SectionTextProvider for its text, while list updates are ignored
 * until the finger lifts. Nothing is drawn unless canScroll and visible are both true.
 */
package com.braranor.cocovoice.uiwidget.indexlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

public class ListViewFastScrollIndicator extends View {

	/**
	 * Supplies the bubble text for an item index computed from the touch height.
	 */
	public interface SectionTextProvider {
		String getSectionText(int position);
	}

	private static final int smallMargin = (int) AppUtils.ScreenSize(8);

	private static final int touchZoneWidth = (int) AppUtils.ScreenSize(30);

	private static final int thumbHeight = (int) AppUtils.ScreenSize(37);

	private static final int trackWidth = AppUtils.dpToPx(5);

	private Paint trackPaint = new Paint();

	private Paint activePaint = new Paint();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Paint inactivePaint = new Paint();

	private int topOffset = (int) AppUtils.ScreenSize(12);;

	private int textSize = (int) AppUtils.ScreenSize(46);

	private Paint.FontMetrics fontMetrics;

	private boolean visible;

	private boolean highlighted = false;

	private boolean dragging = false;

	private int panelWidth = (int) AppUtils.ScreenSize(88);

	private int bubbleOffset = (int) AppUtils.ScreenSize(88);

	private Animation fadeInAnimation;

	private Animation fadeOutAnimation;

	private SectionTextProvider touchPositionListener;

	private boolean canScroll;

	/**
	 * Set through IndexListView.setUnusedHead; when true, one is added to each touch index.
	 */
	boolean headerUnused;

	/**
	 * When false, every touch is left unhandled.
	 */
	private boolean canIndicate = true;

	private Bitmap guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_guide);

	private Bitmap leftGuideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_guide_left);

	public ListViewFastScrollIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListViewFastScrollIndicator(Context context) {
		super(context);
		init();
	}

	private Handler handler = new Handler(Looper.getMainLooper());

	private void init() {
		trackPaint.setColor(Color.parseColor("#e0e0e0"));
		activePaint.setColor(Color.parseColor("#008bc8"));
		textPaint.setColor(Color.parseColor("#ffffff"));
		inactivePaint.setColor(Color.parseColor("#828282"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);

		fontMetrics = textPaint.getFontMetrics();
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.indicator_in_anim);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.indicator_out_anim);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				visible = false;
				invalidate();
			}
		});
	}

	private int lastSectionIndex;
	

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		if (canScroll) {
			if (visible) {
				int height = getMeasuredHeight();
				int width = getMeasuredWidth();

				// The distance from the vertical centre to the text baseline, so adding a centre y
				// places the text centred.
				float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

				if (currentText == null) {
					currentText = "";
				}

				// The bubble is a square of side panelWidth whose bottom sits at the thumb's
				// middle; near the top it is pushed down to smallMargin.
				int bubbleY = thumbPosition + thumbHeight / 2 - panelWidth;
				if (bubbleY < smallMargin) {
					bubbleY = smallMargin;
				}
				int stringY = (int) (baseline + bubbleY + panelWidth / 2);

				if (arabic) {
					canvas.drawRect(0, smallMargin, trackWidth, height - smallMargin, trackPaint);
					if (highlighted) {
						// Null text was turned into an empty string above, so in that case only
						// the thumb is drawn.
						if (!TextUtils.isEmpty(currentText)) {
							canvas.drawBitmap(leftGuideBitmap, width-panelWidth, bubbleY, null);
							// bubbleOffset equals panelWidth, so this centres the text on the
							// bitmap drawn at width - panelWidth.
							canvas.drawText(currentText, width + panelWidth / 2 - bubbleOffset+AppUtils.ScreenSize(2), stringY, textPaint);
						}
						canvas.drawRect(0, thumbPosition, trackWidth, thumbPosition + thumbHeight, activePaint);
					}else{
						canvas.drawRect(0, thumbPosition, trackWidth, thumbPosition + thumbHeight, inactivePaint);
					}
				} else {
					canvas.drawRect(width - trackWidth, smallMargin, width, height - smallMargin, trackPaint);
					if (highlighted) {
						if (!TextUtils.isEmpty(currentText)) {
							canvas.drawBitmap(guideBitmap, 0, bubbleY, null);
							canvas.drawText(currentText, panelWidth / 2-AppUtils.ScreenSize(2), stringY, textPaint);
						}
						canvas.drawRect(width - trackWidth, thumbPosition, width, thumbPosition + thumbHeight, activePaint);
					}else{
						canvas.drawRect(width - trackWidth, thumbPosition, width, thumbPosition + thumbHeight, inactivePaint);
					}
				}
			}
		}
	}
	
	private int thumbPosition = smallMargin;

	private int itemCount;

	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (visible) {
				startAnimation(fadeOutAnimation);
			}
		}
	};

	/**
	 * pos is clamped into 0..length first. The thumb top is smallMargin + pos * travel / length,
	 * where travel is the height minus the thumb and both margins. With height 1000, thumb 40,
	 * margin 10 and pos at half of length, this gives 10 + 470 = 480.
	 */
	public void updateScrollPosition(int pos, int length, int itemCount, int sectionIndex) {
		if (pos < 0) {
			pos = 0;
		}
		if (length < 0) {
			length = 0;
		}
		if (pos > length) {
			pos = length;
		}
		// While dragging, the finger owns the thumb, so scroll updates from the list are dropped.
		if (dragging) {
			return;
		}
		// With no scroll range, the strip is disabled and nothing else is updated.
		if (length <= 0) {// no scrollable space
			canScroll = false;
			return;
		}
		canScroll = true;
		this.itemCount = itemCount;
		thumbPosition = smallMargin + (pos ) * (getMeasuredHeight() - thumbHeight - smallMargin * 2) / length;

		if (lastSectionIndex != sectionIndex) {
			lastSectionIndex = sectionIndex;
			showIndicator();
		}
		// Every update restarts the one-second hide timer, even when the section is unchanged.
		scheduleHide();
		invalidate();
	}

	private void showIndicator() {
		// Cancels any pending hide so it cannot fade the strip right after it appears.
		handler.removeCallbacks(hideRunnable);
		if (!visible) {
			visible = true;
			invalidate();
			startAnimation(fadeInAnimation);
		}
	}

	/**
	 * Used for touches, so the strip appears at once, without the fade-in.
	 */
	private void showWithoutAnimation() {
		handler.removeCallbacks(hideRunnable);
		if (!visible) {
			visible = true;
			invalidate();
		}
	}

	private void scheduleHide() {
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 1000);
	}

	public void setCanScroll(boolean canScroll) {
		if (this.canScroll != canScroll) {
			this.canScroll = canScroll;
			invalidate();
		}
	}

	private boolean arabic;

	private int touchY = -1;

	private String currentText;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!canIndicate || !canScroll || itemCount <= 0) {
			return false;
		}
		int action = event.getAction();
		touchY = (int) event.getY();
		int scrollableLength = getMeasuredHeight() - thumbHeight - 2 * smallMargin;
		// Maps the thumb-centre range onto items; with height 1000, thumb 40, margin 10, touchY
		// 490 and 50 items, (490 - 10 - 20) * 50 / 940 = 24. A zero range gives index 0.
		int index = scrollableLength != 0?(touchY - smallMargin - thumbHeight / 2) * itemCount / scrollableLength:0;
		if (index > itemCount - 1) {
			index = itemCount - 1;
		}else if (index < 0) {
			index = 0;
		}
		if (headerUnused) {
			index = index+1;
		}

		// This runs before the hit test, so even a rejected down makes the strip visible.
		showWithoutAnimation();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// In Arabic mode a down must have x at most touchZoneWidth; otherwise x must be at
			// least panelWidth - touchZoneWidth.
			if (arabic) {
				if (event.getX() > touchZoneWidth) {
					return false;
				}
			} else {
				if (event.getX() < panelWidth - touchZoneWidth) {
					return false;
				}
			}
			// A down fetches text but does not set highlighted, so the bubble appears only after
			// the first move.
			dragging = true;
			if (touchPositionListener != null) {
				currentText = touchPositionListener.getSectionText(index);
			}
			moveThumbTo(touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			highlighted = true;
			if (touchPositionListener != null) {
				currentText = touchPositionListener.getSectionText(index);
			}
			moveThumbTo(touchY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After the finger lifts, the thumb stays at its last touch position until the next
			// list update moves it.
			scheduleHide();
			dragging = false;
			highlighted = false;
			moveThumbTo(touchY);
			break;
		}
		return true;
	}

	/**
	 * Centres the thumb on y, clamped between smallMargin and height - smallMargin - thumbHeight.
	 */
	private void moveThumbTo(int y) {
		thumbPosition = y - thumbHeight / 2;
		if (thumbPosition > getMeasuredHeight() - smallMargin - thumbHeight) {
			thumbPosition = getMeasuredHeight() - smallMargin - thumbHeight;
		}else if (thumbPosition < smallMargin) {
			thumbPosition = smallMargin;
		}
		invalidate();
	}

	public void setArabic(boolean flag) {
		this.arabic = flag;
	}

	public void setTouchPositionChangeListener(SectionTextProvider listener) {
		this.touchPositionListener = listener;
	}

	public void setMarginTop(int marginTop) {
		// Requires RelativeLayout params, as set when ListViewWithIndicator adds this view.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
		params.topMargin = marginTop;
	}

	public void setHeaderUnUsed(boolean flag) {
		headerUnused = flag;
	}

	public void setCanIndicator(boolean flag) {
		this.canIndicate = flag;
	}
}
