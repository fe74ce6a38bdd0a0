/*
 * Draws a bitmap from the canvas origin, stretching each axis to the bounds only when the bounds
 * are larger on that axis. For example a 50x20 bitmap with 100x10 bounds draws at 100x20. A
 * recycled bitmap is skipped.
 */
package com.braranor.cocovoice.activity.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

final class StretchBitmapDrawable extends BitmapDrawable {
	private Bitmap bitmap;
	private Rect srcRect;
	private Rect dstRect;

	StretchBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.srcRect = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
		this.dstRect = new Rect(0,0, this.bitmap.getWidth(), this.bitmap.getHeight());
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// The bounds' left and top are ignored; the destination always starts at 0,0.
		this.dstRect = new Rect(0,0, bounds.width()>srcRect.width()?bounds.width():bitmap.getWidth(), bounds.height()>srcRect.height()?bounds.height():bitmap.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		if(!bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
		canvas.restore();
	}
}
