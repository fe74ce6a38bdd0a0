package com.braranor.cocovoice.activity.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

import java.lang.ref.SoftReference;

/** 
 * Item data whose view is a wrapper LinearLayout holding one cached sub view.
 */
public abstract class CacheBaseListItemData extends BaseListItemData {
	
	/**
	 * Cached sub view, tagged with its holder. Soft, so it can be reclaimed under memory pressure,
	 * after which getView inflates it again.
	 */
	private SoftReference<View> viewRef = null;
	
	/**
	 * Only as a LinearLayout(same params(-1,-1)) as wrapper LinearLayout, and add one subView.
	 *
	 */
	@Override
	public final int getItemLayout() {
		return R.layout.list_item_wrapper;
	}

	/**
	 * Get SubItemLayout contain in the wrapper.
	 */
	public abstract int getSubItemLayout();

	/**
	 * Inflates the sub view from getSubItemLayout().
	 */
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
		View view = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate( getSubItemLayout(), parent, false);
		return view;
	}
	

	/**
	 * Detaches the cached sub view from its wrapper and drops the cache, so the next getView
	 * inflates a new one.
	 */
	public void clearView() {
		View view = null;
		if (viewRef != null) {
			view = viewRef.get();
		}
		if (view != null) {
			ListItemViewHolder holder = (ListItemViewHolder) view.getTag();
			if (holder != null) {
				holder.clear();
			}
			view.setTag(null);
			LinearLayout subLayout = (LinearLayout) view.getParent();
			if (subLayout != null) {
				subLayout.removeAllViews();
			}
		}
		viewRef = null;
	}
	
	/**
	 * Get holder from cache.
	 * <br>Used when partly refresh this itemView.
	 * @return null if view has been clear.
	 */
	protected ListItemViewHolder getHolderForPartRefresh() {
		ListItemViewHolder holder = null;
		if (viewRef != null) {
			View cacheView = viewRef.get();
			if(cacheView != null){
				holder = (ListItemViewHolder) cacheView.getTag();
			}
		}
		return holder;
	}
	

	/**
	 * Get a sub view junior (same holder tag) that this itemData contain.
	 * <br>May be null if this been cleared.
	 */
	public View getViewById(int id) {
		if (viewRef == null) {
			return null;
		}
		View wrapperView = viewRef.get();
		if (wrapperView == null) {
			return null;
		}
		ListItemViewHolder subHolder = (ListItemViewHolder) wrapperView.getTag();
		if (subHolder == null) {
			return null;
		}
		return subHolder.get(id);
	}

	
	/**
	 * This implementation build wrapper view and a sub view, then wrapper display sub.
	 */
	@Override
	
	public View getView(Context context, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_wrapper, null);
		}
		LinearLayout contentLayout = (LinearLayout) convertView;

		View view = null;
		if (viewRef != null) {
			view = viewRef.get();
		}
		ListItemViewHolder holder = null;
		if (view != null) {
			holder = (ListItemViewHolder) view.getTag();
		}
		// Rebuild when the cache is gone or this wrapper shows another view, such as a wrapper
		// recycled from a different item.
		if (view == null || contentLayout.getChildAt(0) != view) {
			if (view == null) {
				if (holder != null) {
					holder.clear();
				}
				holder = new ListItemViewHolder();
				view = creatItemView(context, holder, position, parent);
				view.setTag(holder);
			}
			// A view can have only one parent. Adding the cached view to a new wrapper without
			// this detach throws IllegalStateException.
			LinearLayout subLayout = (LinearLayout) view.getParent();
			if (subLayout != null) {
				subLayout.removeAllViews();
			}
			// The wrapper always holds exactly this one child.
			contentLayout.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(view, layoutParams);
			holder.setLayoutType(getSubItemLayout());
			viewRef = new SoftReference<View>(view);
		}
		if (holder != null) {
			// convertView passed here is the wrapper, not the sub view. Subclasses reach sub views
			// through the holder.
			drawItemView(holder, position, convertView, parent);
		}
		return convertView;
	}

}
