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

/**
 * Simple list adapter showing the name and description of each UserLocation, in the order given to
 * setData.
 */
public class MapAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<UserLocation> locations = new ArrayList<UserLocation>();

	public MapAdapter(Context mContext) {

		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * A null list is ignored and the current rows stay. Otherwise the items are copied into this
	 * adapter's own list. Observers are not notified here.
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
	public Object getItem(int arg0) {
		
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Out-of-range positions return the recycled view unchanged, which may be null.
		if(locations == null  || arg0 >= locations.size() || arg0 <0)
		{
			return arg1;
		}
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
		// inflated row.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.list_item_map, null, false);
			holder.nameText = (TextView) arg1.findViewById(R.id.map_text);
			holder.descriptionText = (TextView) arg1.findViewById(R.id.map_text1);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.nameText.setText(locations.get(arg0).getName());
		holder.descriptionText.setText(locations.get(arg0).getDescription());
		return arg1;
	}
	
	class ViewHolder {
		TextView nameText;
		TextView descriptionText;
	}

}
