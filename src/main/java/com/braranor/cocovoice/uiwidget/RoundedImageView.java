/*
 * A subclass of the makeramen RoundedImageView that switches on oval mode in each constructor, so
 * images start out drawn as a circle or ellipse.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.rounded.RoundedImageView{

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	setOval(true);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	setOval(true);
    }

    public RoundedImageView(Context context) {
	super(context);
	setOval(true);
    }
}
