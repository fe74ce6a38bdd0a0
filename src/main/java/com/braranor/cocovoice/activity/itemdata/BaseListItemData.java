/*
 * Gives default behaviour for a list row, with only getItemLayout left for subclasses. getView
 * follows the view-holder pattern. A new view is built with creatItemView, and a new holder is
 * attached as its tag; a recycled view gives its holder back from that tag. Then drawItemView
 * fills the view, and the holder is linked to this item. A weak reference to the last holder lets
 * reset clear it later. The bottom-line, foot-line and editable flags are only stored here for
 * callers to read.
 */
package com.braranor.cocovoice.activity.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseListItemData implements ListItemData {

	/**
	 * Weak, so this data object does not keep a recycled row's holder alive. It is null before the
	 * first getView and after reset.
	 */
	private WeakReference<ListItemViewHolder> holderRef = null;
	
	private boolean bottomLineGone =false;
	
	private boolean showFootLine = true;
	
	private boolean editable = false;

	public boolean isShowFootLine() {
		return showFootLine;
	}

	public void setShowFootLine(boolean showFootLine) {
		this.showFootLine = showFootLine;
	}

	/**
	 * Builds a one-element list containing this item, with its own layout as the only layout type,
	 * and wraps it in a new adapter for the given ListView.
	 */
	public CustomListViewAdapter attacthToListView(ListView listview) {
		List<ListItemData> dataList = new LinkedList<ListItemData>();
		dataList.add(this);
		CustomListViewAdapter adapter = null;
		adapter = new CustomListViewAdapter(listview, new int[] { getItemLayout() }, dataList);
		return adapter;
	}
	
	/**
	 * Since row views are recycled, the holder cleared here may be the last one this item drew,
	 * even if another item has since used it.
	 */
	public void reset() {
		if (holderRef != null && holderRef.get() != null) {
			holderRef.get().clear();
		}
		holderRef = null;
	}
	
	/**
	 * Inflates the item view from getItemLayout().
	 */
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
		View view = null;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate( getItemLayout(), parent, false);
		return view;
	}
	
	/**
	 * Fills the item view with data.
	 * This implementation has nothing to do.
	 */ 
	@Override
	public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
	}
	
	@Override
	public boolean filter(String key) {
		return false;
	}

	@Override
	public String getIndex() {
		// Null by default, so getIndexDisplay and getSortKey also return null unless a subclass
		// overrides getIndex.
		return null;
	}
	
	@Override
	public String getIndexDisplay() {
		return getIndex();
	}

	@Override
	public String getSortKey() {
		return getIndex();
	}

	@Override
	public boolean needShowIndex() {
		return false;
	}
	
	@Override
	public void onItemClick(Context context) {
	}
	
	@Override
	public boolean onItemLongClick(Context context) {
		return false;
	}

	@Override
	public View getView(Context context, int position, View convertView, ViewGroup parent) {
		ListItemViewHolder holder = null;
		// The holder is set as the tag only on views made here. The cast at the else branch
		// expects every convertView to come from this path.
		if (convertView == null) {
			holder = new ListItemViewHolder();
			convertView = creatItemView(context,  holder, position, parent);
			convertView.setTag(holder);
		} else {
			holder = (ListItemViewHolder) convertView.getTag();
		}

		if (holder != null) {
			drawItemView(holder, position, convertView, parent);
			// Binding happens after drawing, and the weak reference is replaced each call, so it
			// always points to the holder used most recently.
			holder.setItemData(this);
			holderRef = new WeakReference<ListItemViewHolder>(holder);
		}
		return convertView;
	}

	@Override
    public void setBottomLineGone(boolean flag) {
		bottomLineGone = flag;
    }
    
	@Override
    public boolean isBottomLineGone(){
    	return bottomLineGone;
    }

	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean isEditable) {
		this.editable = isEditable;
	}

	@Override
	public SnsModel getSnsModel() {
		return null;
	}
	
}
