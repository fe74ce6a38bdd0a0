/*
 * A RelativeLayout whose clickability follows the android:clickable attribute. It defaults to
 * clickable when the attribute is absent, and is clickable when built from code alone.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundCornerRelativeRow extends RelativeLayout {

	public RoundCornerRelativeRow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		boolean clickState = true;
		int[] attr = new int[] { android.R.attr.clickable };
		TypedArray t = context.obtainStyledAttributes(attrs, attr);
		clickState = t.getBoolean(0, true);
		t.recycle();
		setClickableState(clickState);
	}

	public RoundCornerRelativeRow(Context context, AttributeSet attrs) {
		// The three-argument constructor already reads the attribute, so the read below repeats it
		// with the same result.
		this(context, attrs, 0);
		boolean clickState = true;
		int[] attr = new int[] { android.R.attr.clickable };
		TypedArray t = context.obtainStyledAttributes(attrs, attr);
		clickState = t.getBoolean(0, true);
		t.recycle();
		setClickableState(clickState);
	}
	
	public RoundCornerRelativeRow(Context context) {
		super(context);
		setClickableState(true);
	}
	
	private void setClickableState(boolean clickState) {
		this.setClickable(clickState);
	}
}
