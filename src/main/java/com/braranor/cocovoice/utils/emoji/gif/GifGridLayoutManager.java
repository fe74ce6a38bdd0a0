package com.braranor.cocovoice.utils.emoji.gif;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.braranor.cocovoice.utils.emoji.ItemSize;

/**
 * Lays GIFs out in rows of equal height, each GIF as wide as its aspect ratio asks. The row width
 * is split into spanCount spans; a full row is stretched so that its GIFs fill it, the last row
 * keeps its natural widths.
 */
public class GifGridLayoutManager extends GridLayoutManager {

    /** Height of a row, in dp; the adapters give their cells this height. */
    public static final int ROW_HEIGHT_DP = 80;

    /** Size of one GIF. */
    public static class GifSize extends ItemSize {
    }

    private final int rowHeight;
    /** Row width before the first layout. */
    private final int screenWidth;
    private int[] spans;
    private int spansWidth;

    public GifGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        rowHeight = (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Size of the GIF at position. By default the size from getItemSize.
     */
    protected GifSize getSizeForItem(int position) {
        ItemSize itemSize = getItemSize(position);
        GifSize size = new GifSize();
        if (itemSize != null) {
            size.setWidth(itemSize.getWidth());
            size.setHeight(itemSize.getHeight());
        }
        return size;
    }

    /** Size of the GIF at position; unknown (0 x 0) by default. */
    protected ItemSize getItemSize(int position) {
        return new ItemSize();
    }

    public int getSpanSizeForItem(int position) {
        return getSpanSize(position);
    }

    /** Spans of the GIF at position. */
    public int getSpanSize(int position) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = screenWidth;
        }
        if (spans == null || spans.length != getItemCount() || spansWidth != width) {
            computeSpans(width);
        }
        return position >= 0 && position < spans.length ? spans[position] : getSpanCount();
    }

    private void computeSpans(int width) {
        int count = getItemCount();
        int spanCount = getSpanCount();
        spans = new int[count];
        spansWidth = width;
        int rowStart = 0;
        float rowWidth = 0;
        for (int i = 0; i < count; i++) {
            float itemWidth = naturalWidth(i);
            if (i > rowStart && rowWidth + itemWidth > width) {
                fillRow(rowStart, i, rowWidth, spanCount, true);
                rowStart = i;
                rowWidth = 0;
            }
            rowWidth += itemWidth;
        }
        if (rowStart < count) {
            // The last row keeps its widths, in spans of the full row width.
            fillRow(rowStart, count, Math.max(rowWidth, width), spanCount, false);
        }
    }

    /** Width of the GIF at position when shown rowHeight high; a square when its size is unknown. */
    private float naturalWidth(int position) {
        GifSize size = getSizeForItem(position);
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            return rowHeight;
        }
        return rowHeight * size.getWidth() / (float) size.getHeight();
    }

    private void fillRow(int start, int end, float rowWidth, int spanCount, boolean stretch) {
        int used = 0;
        for (int i = start; i < end; i++) {
            int span = Math.max(1, Math.round(naturalWidth(i) / rowWidth * spanCount));
            span = Math.min(span, spanCount - used - (end - i - 1));
            spans[i] = Math.max(1, span);
            used += spans[i];
        }
        if (stretch && used < spanCount) {
            // Rounding leaves some spans over: the last GIF of the row takes them.
            spans[end - 1] += spanCount - used;
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        spans = null;
    }
}
