/*
 * Fades ViewPager pages by their offset from the centre: pages fully on or off screen stay opaque,
 * and a page partly scrolled gets alpha that falls linearly toward minAlpha.
 */
package com.braranor.cocovoice.activity.tab;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class AlphaPageTransformer implements ViewPager.PageTransformer {
	private static float minAlpha = 0f;
	@Override
	@SuppressLint("NewApi")  
	public void transformPage(View page, float position) {  
		if (Build.VERSION.SDK_INT >= 11) {
			if (position <= -1.0F) { // [-Infinity,-1]  
				// 这页在屏幕左方外  
				page.setAlpha(1.0f);
			} else if (position < 1.0F) { // (-1,1)  
				// With minAlpha 0, position 0.25 gives 0 + 0.75 * 1 = 0.75; exactly -1 or 1 falls
				// to the other branches and stays 1.
				page.setAlpha(minAlpha + (1.0F - Math.abs(position))
						* (1.0f - minAlpha));
			} else { // [1,+Infinity]  
				page.setAlpha(1.0f);
			}
		}
	}
}
