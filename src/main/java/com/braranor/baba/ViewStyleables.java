package com.braranor.baba;

/**
 * Attribute sets (styleables) of views, read by index with obtainStyledAttributes.
 */
public class ViewStyleables {

    /** 0 the GIF resource, 1 paused. */
    public static final int[] GifMoviewView = R.styleable.GifMoviewView;
}
