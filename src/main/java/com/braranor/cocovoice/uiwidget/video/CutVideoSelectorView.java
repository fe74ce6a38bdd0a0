/*
 * Draws a horizontal trim bar with a left and a right handle bitmap, and lets the user drag either
 * handle or the whole selected span. The handle positions are stored as fractions from 0 to 1 of a
 * bar that is the view width minus two handle widths, and onDraw maps each to pixels as
 * fraction*barWidth + handleWidth. A touch-down picks a drag mode. Later move, up and cancel
 * events send pixel deltas to onDragged, which clamps the cursors, enforces the span limits set by
 * setRange, redraws and notifies the listener.
 */
package com.braranor.cocovoice.uiwidget.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

public class CutVideoSelectorView extends View {
	/**
	 * Receives the cursor fraction from the last drag: the left cursor for a left-handle or
	 * whole-span drag, and the right cursor for a right-handle drag.
	 */
	public static interface CursorChangeListener{
		void onCursorChanged(float position);
	}
	
	private Bitmap leftHandle = BitmapFactory.decodeResource(
            this.getResources(), R.drawable.pin_02);
	private Bitmap rightHandle = BitmapFactory.decodeResource(
            this.getResources(), R.drawable.pin_03);
	private float leftCursorPos = 0f;
	private float rightCursorPos = 1.0f;
	/**
	 * The largest and smallest allowed distance between the cursors, as fractions of the bar;
	 * constrainCursors applies both after every drag.
	 */
	private float maxSpan = 1.0f;
	private float minSpan = 0.001f;
	private CursorChangeListener cursorListener;
	/**
	 * This is half of the 30dp that onDraw and onTouchEvent subtract from the width, so the bar
	 * has one handle width of margin on each side.
	 */
	private int handleWidth = AppUtils.dipToPx(15f);
	private Paint barPaint = new Paint();
	private Paint selectedPaint = new Paint();
	private Paint dimPaint = new Paint();
	/**
	 * The touch x in pixels from the previous event; onDragged turns the difference into a
	 * fractional move.
	 */
	int lastTouchX;
	// 1: left handle, 2: right handle, 3: whole selection
	private int dragMode;
	
	public CutVideoSelectorView(Context context) {
		super(context);
		initPaints();
	}
	
	public CutVideoSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public CutVideoSelectorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	@SuppressLint("NewApi")
	public CutVideoSelectorView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initPaints();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int barWidth = this.getMeasuredWidth() - AppUtils.dipToPx(30f);
		canvas.drawRect(handleWidth, AppUtils.dipToPx(53), 
				        this.getMeasuredWidth() - handleWidth, AppUtils.dipToPx(57), barPaint);
		
		canvas.drawRect(barWidth * leftCursorPos + handleWidth, 
				        AppUtils.dipToPx(53), 
				        barWidth * rightCursorPos + handleWidth, 
				        AppUtils.dipToPx(57), selectedPaint);
		
		// Dims the area above the bar that lies outside the selection, first on the left side and
		// then on the right.
		canvas.drawRect(0, 0, barWidth * leftCursorPos + handleWidth, AppUtils.dipToPx(53), dimPaint);
		canvas.drawRect(barWidth * rightCursorPos + handleWidth, 0, 
				        this.getMeasuredWidth(), AppUtils.dipToPx(53), dimPaint);
		// The left handle sits just left of the selection start, and the right handle sits just
		// right of its end.
		canvas.drawBitmap(leftHandle, barWidth * leftCursorPos, 0, null);
		canvas.drawBitmap(rightHandle, barWidth * rightCursorPos + handleWidth, 0, null);
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int barWidth = this.getMeasuredWidth() - AppUtils.dipToPx(30f);
		int x = (int)event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		{
			// The hit slop is a tenth of the selection's pixel width, capped at 10dp. Example with
			// a 300px bar, a 15px handle, left 0.2 and right 0.6: offset is 12, capped to 10. The
			// left zone is 30..85, the right zone is 185..240, and the middle is 85..185. The left
			// zone is tested first, so it wins where zones overlap.
			int offset = (int) ((float)barWidth * (rightCursorPos - leftCursorPos) / 10);
			offset = offset > AppUtils.dipToPx(10f) ? AppUtils.dipToPx(10f) : offset;
			if(x > (barWidth * leftCursorPos - 2*handleWidth) && 
			   x < (barWidth * leftCursorPos + handleWidth + offset)) {
				dragMode = 1;
			}else if(x > (barWidth * rightCursorPos + handleWidth - offset) && 
					 x < (barWidth * rightCursorPos + 4*handleWidth)){
				dragMode = 2;
			}else if(x > (barWidth * leftCursorPos + handleWidth + offset) && 
					 x < (barWidth * rightCursorPos + handleWidth - offset)){
				dragMode = 3;
			}else {
				// Returning false on down means this view receives no further events for the
				// gesture.
				return false;
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			onDragged(x);
			break;
		default:
			break;
		}
		lastTouchX = x;
		return true;
	}
	
	private void onDragged(int x){
		// Converts the pixel delta into a fraction of the bar: on a 300px bar, a 30px move gives
		// 0.1.
		float move = (x - lastTouchX) * 1f / (getMeasuredWidth() - AppUtils.dipToPx(30f));
		float trigger = 0f;
		switch (dragMode) {
		case 1:
			if(leftCursorPos + move < 0)
				leftCursorPos = 0f;
			else if(leftCursorPos + move > 1)
				leftCursorPos = 1f;
			else
				leftCursorPos += move;
			
			if(leftCursorPos > rightCursorPos) leftCursorPos = rightCursorPos;
			trigger = leftCursorPos;
			break;
		case 2:
			if(rightCursorPos + move < 0)
				rightCursorPos = 0f;
			else if(rightCursorPos + move > 1)
				rightCursorPos = 1f;
			else
				rightCursorPos += move;
			
			if(leftCursorPos > rightCursorPos) rightCursorPos = leftCursorPos;
			trigger = rightCursorPos;
			break;
		case 3:
			// For a whole-span drag, move is shrunk so that both cursors stay within 0..1 and the
			// span width is unchanged.
			if(rightCursorPos + move < 0)
				move = -rightCursorPos;
			else if(rightCursorPos + move > 1)
				move = 1f - rightCursorPos;
			
			if(leftCursorPos + move < 0)
				move = -leftCursorPos;
			else if(leftCursorPos + move > 1)
				move = 1f - leftCursorPos;
			
			leftCursorPos += move;
			rightCursorPos += move;
			trigger = leftCursorPos;
			break;
		default:
			break;
		}
		
		// Span limits are applied after the per-mode clamping, so they take priority over it.
		constrainCursors();
		invalidate();
		if(cursorListener != null){
			cursorListener.onCursorChanged(trigger);
		}
	}
	
	private void constrainCursors(){
		// Over maxSpan, a left drag moves the right cursor and other modes move the left one. For
		// example, with maxSpan 0.5 and the left cursor dragged to 0, the right cursor becomes
		// 0.5. Under minSpan, a left drag pulls the left cursor back and other modes push the
		// right one.
		if(rightCursorPos - leftCursorPos > maxSpan + 0f){
			if(dragMode == 1)
				rightCursorPos = leftCursorPos + maxSpan;
			else
				leftCursorPos = rightCursorPos - maxSpan;
		}else if(rightCursorPos - leftCursorPos < minSpan + 0f){
			if(dragMode == 1)
				leftCursorPos = rightCursorPos - minSpan;
			else
				rightCursorPos = leftCursorPos + minSpan;
		}
	}
	
	private void initPaints(){
		barPaint.setColor(Color.parseColor("#959595"));
		selectedPaint.setColor(this.getResources().getColor(R.color.color_009bdf));
		dimPaint.setColor(Color.parseColor("#80000000"));
	}
	
	/**
	 * Keeps the current minSpan and, like setRange, resets the selection.
	 */
	public void setMaxWidth(float width){
		setRange(width, minSpan);
	}
	
	/**
	 * Stores the span limits and resets the selection to start at 0 and span max, capped to 1. For
	 * example, setRange(1.5, 0.1) keeps maxSpan at 1.5 and selects 0..1.
	 */
	public void setRange(float max, float min){
		maxSpan = max;
		minSpan = min;
		if(max > 1)
			max = 1;
		
		leftCursorPos = 0;
		rightCursorPos = leftCursorPos + max;
        invalidate();
	}
	
	public void setCursorChangeListener(CursorChangeListener listener){
		cursorListener = listener;
	}
	
	public float getLeftCursorpos() {
		return leftCursorPos;
	}

	public float getRightCursorpos() {
		return rightCursorPos;
	}
}
