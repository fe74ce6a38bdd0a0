/*
 * Fills the nearby-places list: one row per UserLocation with a name, an optional description, an
 * address icon and a check mark on the selected row. Row 0 is a header whose icon, layout and text
 * depend on the flags from setFlag and, outside Sns mode, on the static MapActivity.autoCenter.
 * setData, setFlag and setSelectPosition only change fields, and the next getView calls read them.
 * Selection is kept by index, so it refers to whatever entry sits at that index after setData.
 */
package com.braranor.cocovoice.activity.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapNearByAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int selectPosition = 0;
	/**
	 * A synchronized list, so each single call such as size, get or clear is atomic. A size check
	 * followed by get in getView is still two separate calls.
	 */
	private List<UserLocation> locations = Collections.synchronizedList(new ArrayList<UserLocation>());
	private boolean isSns = false;
	private boolean isSnsSearch = false;
	private boolean hasExtraHeader = false;
	
	
	private static final String TAG =  MapNearByAdapter.class.getSimpleName();
	
	public MapNearByAdapter(Context mContext) {

		inflater = LayoutInflater.from(mContext);
	}
	
	public void setData(List<UserLocation> mExtendLocations){
		if(mExtendLocations !=null)
		{
			locations.clear();
			locations.addAll(mExtendLocations);
		}
	}
	
	/**
	 * A value at or beyond getCount() is ignored, so this must run after setData has filled the
	 * list. A negative value passes the check and then matches no row.
	 */
	public void setSelectPosition(int pos)
	{
		if(pos< getCount())
		{
			selectPosition = pos;
		}
	}
	
	public int getSelectedPosition()
	{
		return selectPosition;
	}
	
	/**
	 * The three flags only take effect in later getView calls.
	 */
	public void setFlag(boolean isSns, boolean hasExtraHeader, boolean isSnsSearch){
		this.isSns = isSns;
		this.hasExtraHeader = hasExtraHeader;
		this.isSnsSearch = isSnsSearch;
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
		// Out-of-range positions and null entries hand back convertView as given, which can be
		// null.
		if(locations == null  || position >= locations.size() || position <0 || locations.get(position) ==null)
		{
			return convertView;
		}
		UserLocation location = locations.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_map_nearby, null, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.map_name);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.map_des);
			holder.addressIcon = (ImageView) convertView.findViewById(R.id.address_icon);
			holder.currentText = (TextView) convertView.findViewById(R.id.map_current_tv);
			holder.nearbyLayout = (LinearLayout) convertView.findViewById(R.id.nearby_map_layout);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 has three looks. In Sns mode with an extra header it shows the hide-location text.
		// In Sns mode without one it shows a plain location row. Outside Sns mode it shows the
		// current-location icon, and autoCenter picks between the current-location text and the
		// name/description layout.
		if (position == 0) {
			if(isSns) {
				if (hasExtraHeader) {
					holder.addressIcon.setBackgroundResource(R.drawable.icon_current_location);
					holder.nearbyLayout.setVisibility(View.GONE);
					holder.currentText.setVisibility(View.VISIBLE);
					holder.currentText.setText(R.string.moments_hide_location);
				} else {
					holder.addressIcon.setBackgroundResource(R.drawable.icon_location);
					holder.nearbyLayout.setVisibility(View.VISIBLE);
					holder.currentText.setVisibility(View.GONE);
				}
			} else {
				holder.addressIcon
						.setBackgroundResource(R.drawable.icon_current_location);
				if (MapActivity.autoCenter) {
					holder.nearbyLayout.setVisibility(View.GONE);
					holder.currentText.setVisibility(View.VISIBLE);
				} else {
					holder.nearbyLayout.setVisibility(View.VISIBLE);
					holder.currentText.setVisibility(View.GONE);
				}
			}
		} else {
			holder.addressIcon
					.setBackgroundResource(R.drawable.icon_location);
			holder.nearbyLayout.setVisibility(View.VISIBLE);
			holder.currentText.setVisibility(View.GONE);
		}
		
		// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether selected or
		// not.
		holder.selectIcon.setVisibility(position==selectPosition?View.VISIBLE:View.INVISIBLE);
		
		//Sns 搜索的时候
		if (isSnsSearch)
			holder.selectIcon.setVisibility(View.INVISIBLE);

		
		
		String string = convertView.getContext().getString(R.string.baba_location_sendthisloc);
		//第一项且不是地图中心（非Sns）时显示“send this location”，其他的时候显示名字
		holder.nameText.setText((position!=0||location.center) || isSns?location.getName():string);
		// Only row 0 with fromSearch shows the combined "name, description" text; every other row
		// shows the description alone.
		holder.descriptionText.setText(position==0&&location.fromSearch?formatLocationText(location):location.getDescription());

		//地图中心的时候描述不显示
		if(location.center)
		{
			holder.descriptionText.setVisibility(View.GONE);
		}
		else
		{
			holder.descriptionText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * 构造name
	 * 格式为name, description
	 * @param location
	 * @return
	 */
	private String formatLocationText(UserLocation location)
	{
		String name = "";
		if(location ==null)
		{
			return name;
		}
		// For example, name "Cafe" and description "Main St" give "Cafe, Main St". An empty name
		// gives just the description, and both empty give "".
		StringBuffer buffer = new StringBuffer();
		if(!TextUtils.isEmpty(location.getName()))
		{
			buffer.append(location.getName());
			if(!TextUtils.isEmpty(location.getDescription()))
			{
				buffer.append(", ");
				buffer.append(location.getDescription());
			}
		}
		else
		{
			if(!TextUtils.isEmpty(location.getDescription()))
			{
				buffer.append(location.getDescription());
			}
		}
		name = buffer.toString();
		return name;
	}
	
	/**
	 * Child views of one inflated row, cached in the row's tag so recycled rows reuse them.
	 */
	class ViewHolder {
		TextView nameText; // 地点名称
		TextView descriptionText;	//地点描述
		ImageView addressIcon;	//地点图标
		TextView currentText; // 当前地点
		LinearLayout nearbyLayout;
		ImageView  selectIcon;
	}
}
