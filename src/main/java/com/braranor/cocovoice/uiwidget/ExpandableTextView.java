/*
 * Shows a block of possibly long text cut to a set number of lines, with a toggle label that opens
 * it to full height or closes it again, animating this view's own height between the two. Whenever
 * new text arrives, measuring decides whether the toggle is needed and records the heights that
 * the click handler and ExpandAnimation use. In list rows, the open or closed state for each
 * position is kept in a caller-owned SparseBooleanArray so that a recycled row gets it back. The
 * flag named expanded is true while the text is cut short and false while it is shown in full.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class ExpandableTextView extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "ExpandableTextView";
	protected TextView contentText;
	protected TextView expandCollapseText;
	private Drawable expandDrawable;
	private Drawable collapseDrawable;
	private int animDuration;
	private float minAlpha;
	private int collapsedLines;

	/**
	 * Full height of the text layout plus its compound padding, recorded when the text is
	 * measured.
	 */
	private int extraHeight;
	private int collapsedHeight;
	private SparseBooleanArray expandStates;
	private int position;
	private boolean textChanged;
	private boolean animating;
	/**
	 * Height of this view not taken by the text, such as the toggle label; it is subtracted from
	 * the animated height to get the text's max height.
	 */
	private int heightOffset;
	private boolean expanded = true;
	private FriendCircleTopicItem.ContentLongClickListener longClickCallBack;

	/**
	 * Skips readAttributes, so collapsedLines, animDuration and minAlpha stay 0.
	 */
	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.readAttributes(attributeSet);
	}

	@TargetApi(11)
	public ExpandableTextView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		this.readAttributes(attributeSet);
	}

	/**
	 * Ignored while the toggle is hidden, which happens when the text fits within collapsedLines.
	 */
	public void onClick(View v) {
		if (this.expandCollapseText.getVisibility() != View.VISIBLE)
			return;
		expanded = !expanded;
		int resid = expanded ? R.string.coco_team_view_all : R.string.moments_collapse;
		expandCollapseText.setText(resid);
		if (expandStates != null) {
			expandStates.put(position, expanded);
		}
		// While set, onInterceptTouchEvent keeps taps away from the children until the animation
		// ends.
		animating = true;
		Animation animation = null;
		if (expanded) {
			// The view currently shows the full text; derive the collapsed target from its layout.
			heightOffset = getHeight() - contentText.getHeight();
			collapsedHeight = heightOffset
					+ contentText.getLayout().getLineTop(collapsedLines)
					+ contentText.getCompoundPaddingTop()
					+ contentText.getCompoundPaddingBottom();
			animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
		} else {
			// Opening keeps everything except the text and adds the text's full height. For
			// example, a 370px view with 330px of text and extraHeight 600 grows to 640px.
			animation = new ExpandAnimation(this, getHeight(), getHeight()
					+ extraHeight - contentText.getHeight());
		}
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Drops the filled end frame; the final height stays in the layout params written
				// by the last transformation.
				clearAnimation();
				animating = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				// Dims the text to minAlpha; ExpandAnimation brings it back to full opacity by the
				// end.
				setViewAlpha(contentText, minAlpha);
			}
		});
		clearAnimation();
		startAnimation(animation);
	}

	public void setOnLongClickCallBack(
			FriendCircleTopicItem.ContentLongClickListener callBack) {
		longClickCallBack = callBack;
	}

	/**
	 * Returning true consumes the long press, so no click follows; the callback must have been set
	 * before this runs.
	 */
	public boolean onLongClick(View v) {
		longClickCallBack.onContentLongClick();
		return true;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return animating;
	}

	@Override
	protected void onFinishInflate() {
		bindViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If this TextView isn't dirty or gone, skip the initial "expand/contract" measuring
		if (textChanged && getVisibility() != View.GONE) {
			textChanged = false;
			// Hidden first so the full-height measure below leaves the toggle out.
			this.expandCollapseText.setVisibility(View.GONE);

			// Lifts any cap left from an earlier collapse or animation, so the line count covers
			// the whole text.
			contentText.setMaxLines(Integer.MAX_VALUE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Text that fits keeps the toggle hidden and the measurement just taken.
			if (contentText.getLineCount() <= collapsedLines)
				return;

			// Relies on the layout built by the measure above.
			this.extraHeight = measureTextHeight(contentText);
			if (expanded)
				contentText.setMaxLines(collapsedLines);
			this.expandCollapseText.setVisibility(View.VISIBLE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Record the height offset
			if (expanded) {
				// Real heights exist only after layout, so the offset is taken in a posted task.
				contentText.post(new Runnable() {
					public void run() {
						heightOffset = getHeight()
								- contentText.getHeight();
					}
				});
				// Measured while capped, so this is the collapsed height.
				collapsedHeight = getMeasuredHeight();
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Values are read by their position in the ExpandableTextView styleable and so follow its
	 * attribute order. Defaults are 8 lines, 300 ms and alpha 0.7; the drawables are null when not
	 * given.
	 */
	private void readAttributes(AttributeSet attributeSet) {
		TypedArray attr = getContext().obtainStyledAttributes(attributeSet,
				R.styleable.ExpandableTextView);
		this.collapsedLines = attr.getInt(4, 8);
		this.animDuration = attr.getInt(1, 300);
		this.minAlpha = attr.getFloat(0, 0.7F);
		this.expandDrawable = attr.getDrawable(3);
		this.collapseDrawable = attr.getDrawable(2);
		attr.recycle();
	}

	private static boolean supportsAlpha() {
		return Build.VERSION.SDK_INT >= 11;
	}

	private void bindViews() {
		contentText = (TextView) findViewById(R.id.expandable_text);
		contentText.setOnClickListener(this);
		contentText.setOnLongClickListener(this);
		expandCollapseText = (TextView) findViewById(R.id.expand_collapse);
		int resid = expanded ? R.string.coco_team_view_all : R.string.moments_collapse;
		expandCollapseText.setText(resid);
		expandCollapseText.setOnClickListener(this);
	}

	@TargetApi(11)
	private static void setViewAlpha(View view, float pos) {
		if (supportsAlpha()) {
			view.setAlpha(pos);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(pos, pos);
			alpha.setDuration(0L);
			alpha.setFillAfter(true);
			view.startAnimation(alpha);
		}
	}

	/**
	 * Marks the text dirty so the next measure decides the toggle again. Null or empty text hides
	 * the whole view, and that check waits until the view is visible again.
	 */
	public void setText(CharSequence text) {
		textChanged = true;
		EmojiManager.setEmojiText(contentText, text);
		setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Restores state for a reused row. Positions never seen default to true, the collapsed form,
	 * and states must not be null. The height goes back to WRAP_CONTENT because ExpandAnimation
	 * leaves a fixed height in the layout params.
	 */
	public void setTextWithState(CharSequence text, SparseBooleanArray states, int position) {
		expandStates = states;
		this.position = position;
		boolean isExpanded = states.get(position, true);
		clearAnimation();
		expanded = isExpanded;
		int resid = expanded ? R.string.coco_team_view_all : R.string.moments_collapse;
		expandCollapseText.setText(resid);
		setText(text);
		getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		requestLayout();
	}

	public CharSequence getText() {
		if (contentText == null)
			return "";
		return contentText.getText();
	}

	/**
	 * Returns the bottom of the last line plus compound padding. The TextView must already have a
	 * layout, which is null until it is first measured.
	 */
	private static int measureTextHeight(TextView textView) {
		Layout layout = textView.getLayout();
		int height = layout.getLineTop(textView.getLineCount())
				+ textView.getCompoundPaddingTop()
				+ textView.getCompoundPaddingBottom();
		return height;
	}

	/**
	 * Moves targetView's height, always this view here, from startHeight to endHeight and shrinks
	 * the text's max height along with it.
	 */
	protected class ExpandAnimation extends Animation {
		private final int endHeight;
		private final int startHeight;
		private final View targetView;

		public ExpandAnimation(View targetView, int startHeight, int endHeight) {
			this.targetView = targetView;
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			setDuration(animDuration);
		}

		protected void applyTransformation(float pos,
				Transformation transformation) {
			// Example: going from 370 to 640 at pos 0.5 gives 505, so with heightOffset 40 the
			// text may be 465px high.
			int i = (int) ((this.endHeight - this.startHeight) * pos + this.startHeight);
			contentText.setMaxHeight(i - heightOffset);

			// Skipped when minAlpha is exactly 1, since there is nothing to fade.
			if (Float.compare(minAlpha, 1.0F) != 0) {
				float alpha = minAlpha + (1.0F - minAlpha) * pos;
				setViewAlpha(contentText, alpha);
			}
			ViewGroup.LayoutParams params = this.targetView.getLayoutParams();
			params.height = i;
			this.targetView.requestLayout();
		}

		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		public boolean willChangeBounds() {
			return true;
		}
	}
}
