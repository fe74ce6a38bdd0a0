/*
 * Draws progress as an arc starting at the top (-90°) and sweeping progress/max of a full turn. It
 * is drawn as a pie when filled or as a ring when stroked, over an optional gray full circle.
 * progress is clamped to [0, max]. setMax also records defaultMax, which reset and the end of an
 * animation restore. An animation step comes from a TimerTask on the timer thread, is posted
 * through handler, and raises animProgress by animStep until it passes max.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class RoundProgressBar extends View {
	
	class ProgressTask extends TimerTask {
		/**
		 * Must be set before the task runs, since run calls it with no null check.
		 */
		RoundProgressBar owner;
		public void run() {
			owner.postAnimationStep();
		}
	};
	
	private RectF bounds; 
	private Paint trackPaint;
	private Paint progressPaint;
	private Paint backgroundPaint;
	
	/**
	 * Progress units added per step. With max 100 the steps give 25, 50, 75, 100, then 125
	 * (clamped to 100 by setProgress), and the next step sees 125 > 100 and stops.
	 */
	private final int animStep = 25;
	
	private long max;
	private long defaultMax;
	private long progress;
	private long startAngle;
	private int color;
	
	private long animProgress;
	private boolean animating;
	private Timer timer;
	private ProgressTask animTask;
	
	private int strokeWidth;
	
	private boolean filled;
	private int inset;
	private boolean drawBackground;
	
	private void initPaints() {
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(0);
		
		strokeWidth = 0;
		color = 0xFFFFCC00;
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);		
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(color);
		
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(Color.GRAY);
		
		startAngle = -90;
		progress = 0;
		
		max = 100;
		defaultMax = 100;
		
		filled = true;
		drawBackground = true;
		inset = 0;
		
		bounds = new RectF(0, 0, 0, 0);
		
		animProgress = 0;
		animating = false;
	}
	
	public RoundProgressBar(Context context) {
		super(context);
		initPaints();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
		
		// Styleable indices: 5 max, 4 filled, 0 inset, 3 drawBackground, 2 stroke width in dp, 1
		// color.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		max = (long)a.getInt(5, 100);
		defaultMax = max;
		
		filled = a.getBoolean(4, true);
		if (!filled) {
			progressPaint.setStyle(Style.STROKE);
			backgroundPaint.setStyle(Style.STROKE);
		}

		inset = a.getInt(0, 0);

		drawBackground = a.getBoolean(3, true);
		
		// Defaults to 3dp converted to pixels. Filled mode forces 0, so onSizeChanged does not
		// shrink the bounds by half a stroke.
		strokeWidth = (int)a.getInt(2, 3);
		strokeWidth = AppUtils.dpToPxInt(strokeWidth);
		if (filled) {
			strokeWidth = 0;
		}
		
		progressPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setStrokeWidth(strokeWidth);
		
		color = a.getColor(1, 0xFFFFCC00);
		progressPaint.setColor(color);
		
		a.recycle();
	}
	
	public synchronized void setProgress(long progress) {
		this.progress = progress;
		// Example with max 100: setProgress(150) stores 100 and setProgress(-5) stores 0.
		if (this.progress < 0) this.progress = 0;
		if (this.progress > max) this.progress = max;
		invalidate();
	}
	
	public synchronized long getProgress() {
		return this.progress;
	}
	
	public synchronized void setMax(long max) {
		// A zero or negative max is ignored, which keeps the division in onDraw away from zero.
		if (max <= 0) return;
		this.max = max;
		if (this.progress > max) {
			this.progress = max;
		}
		this.defaultMax = this.max;
		invalidate();
	}
	
	public synchronized long getMax() {
		return this.max;
	}
	
	public void setPaintColor(int color) {
		// Calls no invalidate, so the new color shows on the next redraw.
		progressPaint.setColor(color);
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)	{
		super.onSizeChanged(w, h, oldw, oldh);

		// A nonzero inset replaces padding. With w=100, a 6px stroke and inset 4, left is 3+4=7
		// and right is 100-3-4=93, keeping the stroke inside the view.
		if (inset != 0) {
			bounds.set(
					strokeWidth/2 + inset, 
					strokeWidth/2 + inset, 
					w - strokeWidth / 2 - inset, 
					h - strokeWidth / 2 - inset);
		}
		else
		{
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			
			bounds.set(
					paddingLeft + strokeWidth/2, 
					paddingTop + strokeWidth/2, 
					w - paddingRight - strokeWidth / 2, 
					h - paddingBottom - strokeWidth / 2);			
		}

	}
	
	/**
	 * Stops any animation, restores max to defaultMax, zeroes progress, and cancels the task and
	 * the timer.
	 */
	public synchronized void reset() {
		animating = false;
		max = defaultMax;
		setProgress(0);
		
		if (animTask != null) {
			animTask.cancel();
			animTask = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {	
		super.onDraw(canvas);

		if (drawBackground) {
			canvas.drawArc(bounds, 0, 360, filled, backgroundPaint);
		}
		
		// Example: progress 25 with max 100 gives 0.25 * 360 = 90°, a quarter turn clockwise from
		// the top.
		float sweepAngle = ((float)progress / max) * 360;
		canvas.drawArc(bounds, startAngle, sweepAngle, filled, progressPaint);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the view, so posted steps run there rather
	 * than on the timer thread.
	 */
	private Handler handler = new Handler();

	private void postAnimationStep() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// Dropping steps once animating is false lets reset stop steps that are
					// already queued.
					if (!animating) return;
					// stop the animation once it has passed max
					if (animProgress > max) {
						animating = false;
						max = defaultMax;
						
						if (animTask != null) {
							animTask.cancel();
							animTask = null;
						}
						return;
					} else {
						animProgress += (long) animStep;
						setProgress(animProgress);
					}
				}					
			});			
		}		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer before detaching so no more steps get posted.
		reset();
		super.onDetachedFromWindow();
	}
}
