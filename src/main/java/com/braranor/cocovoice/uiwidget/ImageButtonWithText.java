/*
 * A horizontal row of an ImageView and a TextView, both hidden at first. setOnlyText, setOnlyImage
 * and setBack choose which of the two is shown by setting both visibilities. The remaining setters
 * change only the text's look or drop the image.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;

/**
 * A title-bar button that shows an image, a text, or both (the back button: arrow and text).
 */
public class ImageButtonWithText extends LinearLayout {

    /**
     * Both are created in init, so they are non-null after construction.
     */
    private ImageView imageView;
    private TextView textView;

    public ImageButtonWithText(Context context) {
        super(context);
        init(context);
    }

    public ImageButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here; the image is added before the text, so it sits to the left.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With both GONE the button shows nothing and takes no width until a setter runs.
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }

    public void setOnlyText(int resId) {
        // Resolved with getString, so an unknown id throws Resources.NotFoundException.
        setOnlyText(getContext().getString(resId));
    }

    public void setOnlyText(String text) {
        imageView.setVisibility(View.GONE);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    public void setOnlyImage(int resId) {
        textView.setVisibility(View.GONE);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    /** The back arrow followed by the text textResId. */
    public void setBack(int textResId) {
        // Leaves both children visible; a later setOnlyText or setOnlyImage hides the other one
        // again.
        imageView.setImageResource(R.drawable.icon_back);
        imageView.setVisibility(View.VISIBLE);
        textView.setText(textResId);
        textView.setVisibility(View.VISIBLE);
    }

    /** Shows the text as enabled or greyed out. */
    public void setTextEnabled(boolean enabled) {
        // Only the TextView's enabled state changes; the button's own enabled state and its click
        // handling stay as they are.
        textView.setEnabled(enabled);
    }

    public void setTextBold() {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Lets go of the image. */
    public void release() {
        // Only the drawable is dropped and visibility is unchanged, so the image stays blank until
        // setOnlyImage or setBack sets a new one.
        imageView.setImageDrawable(null);
    }
}
