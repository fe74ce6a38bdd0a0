/*
 * A drawer menu row that shows an icon and a title from resource ids and always hides the update
 * badge; the about flag is only stored and logged.
 */
package com.braranor.cocovoice.activity.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class DrawerMenuItemData extends BaseListItemData{
	public DrawerMenuItemData(int id, int title) {
		super();
		iconResId = id;
		titleResId = title;
		isAboutItem = false;
	}

	public DrawerMenuItemData(int id, int title, boolean isAbout) {
		super();
		iconResId = id;
		titleResId = title;
		isAboutItem = isAbout;
	}

	/**
	 * The title resource id is the only field with a getter.
	 */
	public int getResTitleId() {
		return this.titleResId;
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
		View resultView = super.creatItemView(context, viewHolder, position, parent);
		// Registers the three child views so drawItemView can fetch them by id.
		viewHolder.set(resultView, R.id.menu_icon);
		viewHolder.set(resultView, R.id.menu_title);
		viewHolder.set(resultView, R.id.menu_update_new);
		return resultView;
	}

	@Override
	public void drawItemView(ListItemViewHolder viewHolder, int position, View view, ViewGroup parent) {
		super.drawItemView(viewHolder, position, view, parent);
		ImageView icon = (ImageView)viewHolder.get(R.id.menu_icon);
		TextView title = (TextView)viewHolder.get(R.id.menu_title);
		AZusLog.d("drawermenu", "drawItemView:" + titleResId + " isAboutItem:" + isAboutItem + " position:" + position);
		// Hidden on every draw, so a recycled row never keeps a visible badge.
		viewHolder.get(R.id.menu_update_new).setVisibility(View.GONE);
		// The icon is applied as the view background, not as the image source.
		icon.setBackgroundResource(iconResId);
		title.setText(titleResId);
	}

	@Override
	public int getItemLayout() {
		return R.layout.listview_item_drawer_menu;
	}
	
	private boolean isAboutItem;
	private int titleResId;
	private int iconResId;
}
