/*
 * Draws a loading bitmap turned about the view's centre by an amount set from outside.
 * setRotateScale stores the fraction and requests a redraw, and onDraw turns the canvas by the
 * scale times -360 degrees before drawing.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.baba.R;

public class PullToRefreshProgressViewForFriendCircle extends View{
	private Bitmap loadingBitmap;
	private Rect bounds;
	private float rotateScale = 0;
	
	public PullToRefreshProgressViewForFriendCircle(Context context) {
		super(context);
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moments_loading);
	}
	
	public PullToRefreshProgressViewForFriendCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moments_loading);
	}
	
	public PullToRefreshProgressViewForFriendCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moments_loading);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The bounds are fixed at the view's size on the first draw and reused for every later
		// draw.
		if (bounds == null) {
			bounds = new Rect(0, 0, getWidth(), getHeight());
		}
		// Scale 0.25 turns 90 degrees counter-clockwise and scale 1 makes a full turn. The pivot
		// uses integer halves, so a width of 45 gives 22.
		canvas.rotate(rotateScale * -360, bounds.right/2,bounds.bottom/2);
		canvas.drawBitmap(loadingBitmap, bounds, bounds, null);
		
	}

	public void setRotateScale(float scale) {
		rotateScale = scale;
		invalidate();
	}
	
}
