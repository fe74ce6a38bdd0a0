/*
 * Shows an adapter's items side by side in one row and scrolls them sideways by moving the
 * children's layout positions, not by View scrolling. refresh rebuilds every child from the
 * adapter when the adapter is set or reports a change. onMeasure sums the children's widths into
 * contentWidth. scrollContentTo and onLayout clamp scrollOffset against that width minus the
 * padded view width. One GestureDetector, fed from both onInterceptTouchEvent and onTouchEvent,
 * turns drags into offsets and taps into performItemClick calls.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways (the strip of selected contacts). Every item is
 * built when the data changes; the list is meant for short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left, kept from 0 up to contentWidth minus the inner width; 0 puts
     * the first item at the left padding.
     */
    private int scrollOffset;
    /**
     * Set only in onMeasure, so before the first measure pass it is 0 and scrollContentTo clamps
     * any offset to 0.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    /**
     * Both callbacks rebuild all children, so a change to even one item re-creates every view.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is needed for the detector to go on to report scrolls and
                // taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a finger moving left raises
                // the offset; e.g. offset 100 and a 30 px drag left gives 130 before clamping.
                scrollContentTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only x is tested. The child index equals the adapter position because
                    // refresh appends children in adapter order, and children exist only while an
                    // adapter is set.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                // Reached for a tap in the padding or past the last item.
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the observer keeps the old adapter's changes from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        refresh();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // A child's left already includes the minus-offset set in onLayout, so adding
            // scrollOffset back gives paddingLeft plus the widths before the item; using that as
            // the offset puts the item's left edge at the view's left edge, before clamping.
            scrollContentTo(getChildAt(position).getLeft() + scrollOffset);
        }
    }

    /** Builds the items again from the adapter. */
    public void refresh() {
        // The InLayout variants add no layout request per child; the single requestLayout below
        // covers the whole rebuild. Passing null to getView means no view is reused.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params get their natural width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Index -1 appends, so the child index keeps matching the adapter position.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    /** Scrolls to show the last item. */
    public void scrollToEnd() {
        // Deferred with post instead of run at once, so the clamp is not done against the
        // contentWidth of the measure pass before refresh while a requested layout is still
        // pending; Integer.MAX_VALUE then clamps to the largest offset.
        post(new Runnable() {
            @Override
            public void run() {
                scrollContentTo(Integer.MAX_VALUE);
            }
        });
    }

    private void scrollContentTo(int offset) {
        // Scroll range; e.g. content 900, view 400 with padding 20 and 20 gives 900 - 360 = 540,
        // and content narrower than the view gives 0.
        int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(offset, max));
        // Only a layout is requested, because the offset is applied to the child positions in
        // onLayout.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children may be at most the height minus the vertical padding, unless the parent gave no
        // limit.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only positive sizes are fixed, so MATCH_PARENT and WRAP_CONTENT widths both measure
            // unbounded; a MATCH_PARENT height gets the AT_MOST spec, not an exact one.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize caps the width to the parent's limit; any content beyond it becomes the
        // scroll range.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Clamped again with the final width, since a resize or a shorter list can shrink the
        // range. The offset is never negative, so only the upper bound needs checking.
        int max = Math.max(0, contentWidth - (right - left - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.min(scrollOffset, max);
        // Children sit edge to edge. Those scrolled out of view are still laid out, at negative x
        // or past the right edge.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * The detector sees every event even while a child handles it. The gesture is stolen from the
     * children once a scroll or a tap on an item is reported, but never on ACTION_DOWN, which
     * onDown always reports as handled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps and drags on the items are handled here.
        return gestureDetector.onTouchEvent(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gets events after an intercept, or when no child took the down; because the down is
        // always consumed, the rest of the gesture keeps arriving.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Same default that refresh gives to items without params.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
