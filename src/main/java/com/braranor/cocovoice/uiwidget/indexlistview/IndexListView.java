/*
 * Turns a list's scroll state into pixel offsets for a ListViewFastScrollIndicator. The view sets
 * itself as its own scroll listener and passes every event on to any outside listener. It then
 * estimates the total content height and the current offset from a row height, a map of rows with
 * other heights, an extra header height and an unused head height, all supplied by callers. Layout
 * passes and adapter data changes re-check whether there is anything to scroll. The adapter
 * observer is registered only while the view is attached to a window.
 */
package com.braranor.cocovoice.uiwidget.indexlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.braranor.cocovoice.uiwidget.observablelistview.ObservableListView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IndexListView extends ObservableListView implements AbsListView.OnScrollListener {

	/**
	 * The outside listener; setOnScrollListener stores it here instead of replacing this view as
	 * the real scroll listener.
	 */
	private OnScrollListener scrollListener;

	private int lastFirstVisible = -1;

	private ListViewFastScrollIndicator indicator;

	private int totalHeight;

	/**
	 * Maps an adapter position to its own pixel height; these rows are taken out of the
	 * normal-height count and their heights are added instead.
	 */
	private HashMap<Integer, Integer> unNormalHeightItems = new HashMap<Integer, Integer>();
	/**
	 * Stays -1 until set; whenever header views exist, it is added to both the total and the
	 * offset.
	 */
	private int headerExtraHeight = -1;
	/**
	 * A negative value means the measured height of child 1 is used as every normal row's height.
	 */
	private int fixedItemHeight=-1;

	/**
	 * Pixels subtracted from both sums; when positive, position 0 reports zero distance and the
	 * indicator shifts its touch index by one.
	 */
	private int unusedHeadHeight;

	private ListAdapter observedAdapter;
	private DataSetObserver dataObserver;
	private boolean observerRegistered;

	public IndexListView(Context context) {
		super(context);
		init();
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Calls the superclass directly because the override below only stores the outside
		// listener.
		super.setOnScrollListener(this);

	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateIndicatorScrollable();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		// Child 1 must exist, because getItemHeight may measure it.
		if (indicator == null || totalItemCount <= 0 || getChildCount() <= 0 || getChildAt(1) == null) {
			return;
		}
		// The first child's top is zero or negative once it is partly scrolled off, so subtracting
		// it adds the hidden part to the offset.
		int offsetTop = getChildAt(0).getTop();
		int headCount = getHeaderViewsCount();
		int scrollableDistance = getTotalHeight() - getMeasuredHeight();
		int distance = computeItemsOffset(headCount, firstVisibleItem, offsetTop);
		if (unusedHeadHeight > 0 && firstVisibleItem == 0) {
			distance = 0;
		}
		if (indicator != null) {
			// One fewer than the adapter count, or two fewer with an unused head; the indicator
			// maps touch heights onto this many items.
			indicator.updateScrollPosition(distance, scrollableDistance, totalItemCount
									- (unusedHeadHeight > 0 ? 2 : 1), firstVisibleItem);
		}
	}

	public void setIndicator(ListViewFastScrollIndicator indicator) {
		this.indicator = indicator;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Re-checks whether the indicator can scroll after each data change. Each call to
		// setAdapter replaces the previous observer.
		if (observedAdapter != null && observerRegistered) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
			observerRegistered = false;
		}
		observedAdapter = adapter;
		dataObserver = new DataSetObserver() {

			@Override
			public void onChanged() {

				updateIndicatorScrollable();

			}

			@Override
			public void onInvalidated() {
				super.onInvalidated();
			}

		};
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
			observerRegistered = true;
		}
		super.setAdapter(adapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (observedAdapter != null && dataObserver != null && !observerRegistered) {
			observedAdapter.registerDataSetObserver(dataObserver);
			observerRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (observedAdapter != null && observerRegistered) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
			observerRegistered = false;
		}
	}

	private int getItemHeight() {
		return fixedItemHeight<0?getChildAt(1).getMeasuredHeight():fixedItemHeight;
	}

	private void updateIndicatorScrollable() {
		if (indicator != null) {
			if (getChildCount() > 0 && getChildAt(1) != null) {
				boolean canScroll = getTotalHeight() - getMeasuredHeight() > 0;
				indicator.setCanScroll(canScroll);
			} else {
				indicator.setCanScroll(false);
			}
		}
	}

	public void setUnNormalHeightItemMap(HashMap<Integer, Integer> unNormalHeightItems) {
		this.unNormalHeightItems = unNormalHeightItems;
	}

	private int getUnNormalHeightItemHeight() {
		int result = 0;
		Collection<Integer> itemsHeight = unNormalHeightItems.values();
		Iterator<Integer> iterator = itemsHeight.iterator();
		while (iterator.hasNext()) {
			result = result + iterator.next().intValue();
		}
		return result;
	}

	/**
	 * Example with one header, getCount 20, no special rows, item height 100, extra 300 and no
	 * unused head: (20 - 2) * 100 + 300 = 2100.
	 */
	private int getTotalHeight() {
		if (getHeaderViewsCount() > 0) {
			totalHeight = (getCount() - 2 - unNormalHeightItems.size()) * getItemHeight() + getUnNormalHeightItemHeight()+headerExtraHeight;
		}else{
			totalHeight = (getCount() - 1- unNormalHeightItems.size()) * getItemHeight() + getUnNormalHeightItemHeight();
		}
		totalHeight = totalHeight - unusedHeadHeight;
		return totalHeight;
	}

	/**
	 * Sums everything above the first visible row: special rows with smaller keys at their own
	 * heights, the rest at item height, and the header as headerExtraHeight once past position 0.
	 * Example: first 5, a header, item height 100, extra 300, offsetTop -40 gives 100 * 4 + 300 +
	 * 40 = 740.
	 */
	private int computeItemsOffset(int headCount, int firstVisibleItem, int offsetTop) {
		
		int additionalHeight = 0;
		int additionalCount=0;
		if (!unNormalHeightItems.isEmpty()) {
			Set<Map.Entry<Integer, Integer>> set = unNormalHeightItems.entrySet();
			Iterator<Map.Entry<Integer, Integer>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Integer> entry = iterator.next();
				int key = entry.getKey();
				int value = entry.getValue();
				if (key < firstVisibleItem) {
					additionalCount++;
					additionalHeight = additionalHeight + value;
				}
			}
		}
		if (headCount > 0 && firstVisibleItem > 0) {
			return additionalHeight+getItemHeight() * (firstVisibleItem - 1-additionalCount) + headerExtraHeight - offsetTop-unusedHeadHeight;
		}else{
			return additionalHeight+getItemHeight() * (firstVisibleItem-additionalCount) - offsetTop-unusedHeadHeight;
		}
	}
	
	public void setHeaderExtraHeight(int extraHeight){
		this.headerExtraHeight =extraHeight;
	}

	public void setItemHeight(int itemHeight){
		this.fixedItemHeight=itemHeight;
	}
	
	/**
	 * The indicator must be set before this call, since it is used without a null check.
	 */
	public void setUnusedHead(int headHeight){
		this.unusedHeadHeight=headHeight;
		if (headHeight>0) {
			indicator.setHeaderUnUsed(true);
		}else{
			indicator.setHeaderUnUsed(false);
		}
	}
	
	public ListViewFastScrollIndicator getIndicator(){
		return indicator;
	}
	
}
