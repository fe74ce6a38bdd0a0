/*
 * Stand-in for co.lujun.androidtagview.TagContainerLayout (the androidtagview widget library,
 * which the registry does not serve): a bordered box that lays its tags out in rows, wrapping to a
 * new row when one is full, with the members GroupNearbySearchFragment calls.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int spacing;
    private int theme = -1;
    private int tagBackgroundColor = Color.LTGRAY;
    private int tagBorderColor = Color.GRAY;
    private TagView.OnTagClickListener onTagClickListener;
    private final List<String> tags = new ArrayList<String>();

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spacing = Math.round(6 * density);
        setPadding(spacing, spacing, spacing, spacing);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1, Math.round(density / 2)));
        borderPaint.setColor(Color.TRANSPARENT);
        setWillNotDraw(false);
    }

    /**
     * Only the custom theme (-1) exists here: tags take the colours set with setTagBackgroundColor
     * and setTagBorderColor.
     */
    public void setTheme(int theme) {
        // The value is stored but never read, so no theme changes how the tags look. In
        // androidtagview, a preset theme chooses the tag colours.
        this.theme = theme;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
        rebuildTags();
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
        rebuildTags();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
        rebuildTags();
    }

    /**
     * Shows these tags in their order, replacing the ones shown before; a tag's position is its
     * index in the list.
     */
    public void setTags(List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        rebuildTags();
    }

    private void rebuildTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            // Each rebuild makes fresh views, so colours or a listener set after setTags also
            // reach the tags already shown.
            addView(new TagView(getContext(), i, tags.get(i), tagBackgroundColor, tagBorderColor,
                    onTagClickListener));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxRowWidth = bounded ? widthSize - getPaddingLeft() - getPaddingRight() : Integer.MAX_VALUE;
        int childSpec = MeasureSpec.makeMeasureSpec(bounded ? Math.max(0, maxRowWidth) : 0,
                bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (rowWidth > 0 && rowWidth + spacing + w > maxRowWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                totalHeight += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + w;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        usedWidth = Math.max(usedWidth, rowWidth);
        totalHeight += rowHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
