package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.ResourcesHelper;

/**
 * A row of the fonts list: a sample text written in the font.
 */
public class FontView extends TextView {

    public FontView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_medium_spacing);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Writes the text (the font's name when there is no text) in the font, an asset path.
     */
    public void setData(String fontName, String text) {
        try {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
        } catch (RuntimeException e) {
            LogInternal.warn("FontView - Cannot load " + fontName + ": " + e);
            setTypeface(Typeface.DEFAULT);
        }
        setText(text != null && !text.isEmpty() ? text : fontName.substring(fontName.lastIndexOf('/') + 1));
    }
}
