/*
 * Backs a list view with UserLocation entries, showing each entry's name and description in a
 * two-line row. setData copies the entries into the adapter's own list, and getView reads from
 * that list by position. setData does not notify observers, so the list redraws only after a
 * separate change notification.
 */
package com.braranor.cocovoice.activity.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class MapAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<UserLocation> locations = new ArrayList<UserLocation>();

	public MapAdapter(Context mContext) {

		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * A null argument leaves the current entries untouched. Otherwise the held list is cleared and
	 * refilled from the argument, so later adds or removes on the caller's list do not reach the
	 * adapter.
	 */
	public void setData(List<UserLocation> mExtendLocations){
		if(mExtendLocations !=null)
		{
			locations.clear();
			locations.addAll(mExtendLocations);
		}
	}
	@Override
	public int getCount() {
		
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An out-of-range position hands back convertView as given, which can be null.
		if(locations == null  || position >= locations.size() || position <0)
		{
			return convertView;
		}
		ViewHolder holder;
		// The holder is stored in the row's tag, so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_map, null, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.map_text);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.map_text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(locations.get(position).getName());
		holder.descriptionText.setText(locations.get(position).getDescription());
		return convertView;
	}
	
	class ViewHolder {
		TextView nameText;
		TextView descriptionText;
	}

}
