/*
 * Picks the scale type from the image size: below 120 on both sides it uses CENTER_INSIDE,
 * otherwise FIT_CENTER. A side of 2048 or more switches the view to software rendering.
 */
package com.braranor.cocovoice.uiwidget;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class ImageScaleUtil {
	
	public static void applyScaleType(float w, float h,View v, ImageView imageView) {
		if ((w >= 2048 || h >= 2048) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (w < 120 && h < 120) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
}
