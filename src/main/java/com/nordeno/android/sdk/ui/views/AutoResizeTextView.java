package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.nordeno.android.sdk.models.FrameItem;

/**
 * The text of a text item. While auto-resize is on, the text size is the largest one (from 8 px to
 * the item's size) at which the text fits the view; sizes found can be remembered per text length.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8f;
    private static final float MAX_TEXT_SIZE = 500f;

    private FrameItem item;
    private boolean autoResize;
    private boolean sizeCacheEnabled;
    private final SparseArray<Float> sizeCache = new SparseArray<>();
    private final TextPaint paint = new TextPaint();

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(FrameItem item) {
        this.item = item;
    }

    public void setAutoResizeEnabled(boolean enabled) {
        this.autoResize = enabled;
    }

    /**
     * Remembers (or, when off, forgets) the sizes found per text length.
     */
    public void enableSizeCache(boolean enabled) {
        this.sizeCacheEnabled = enabled;
        sizeCache.clear();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight) {
            sizeCache.clear();
            adjustTextSize(getText().toString());
        }
    }

    /**
     * Sets the largest text size at which the text fits the view; nothing changes while
     * auto-resize is off or before the view has a size.
     */
    public void adjustTextSize(String text) {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (!autoResize || width <= 0 || height <= 0) {
            return;
        }
        Float cached = sizeCacheEnabled ? sizeCache.get(text.length()) : null;
        float size = cached != null ? cached : findSize(text, width, height);
        if (sizeCacheEnabled) {
            sizeCache.put(text.length(), size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (item != null) {
            item.setTextSize(size);
        }
    }

    private float findSize(String text, int width, int height) {
        float low = MIN_TEXT_SIZE;
        float high = MAX_TEXT_SIZE;
        RectF available = new RectF(0, 0, width, height);
        while (high - low > 0.5f) {
            float middle = (low + high) / 2f;
            if (fits(text, middle, available)) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return low;
    }

    private boolean fits(String text, float size, RectF available) {
        paint.set(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, (int) available.width(), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        if (layout.getHeight() > available.height()) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > available.width()) {
                return false;
            }
        }
        return true;
    }
}
