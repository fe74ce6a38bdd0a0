/*
 * Renders the top row of a contact card list by binding a ContactCardModel's avatar and display
 * name into the head layout, with the company line hidden. creatItemView registers the four child
 * views in the ListItemViewHolder after the base class inflates the layout, and drawItemView reads
 * them back by id. The checkable flag only chooses between two upper-card backgrounds.
 */
package com.braranor.cocovoice.activity.chat.contactcard.itemdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class ContactCardHeaderItemData extends BaseListItemData {

	private ContactCardModel cardModel;
	private boolean checkable;

	public ContactCardHeaderItemData(ContactCardModel cardModel, boolean checkable) {
		this.cardModel = cardModel;
		this.checkable = checkable;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_contactcard_item_head;
	}

	@Override
	public void drawItemView(ListItemViewHolder viewHolder, int position, View convertView, ViewGroup parent) {
		// The checkable flag picks the selector variant of the upper-card background; a
		// non-checkable card gets the plain one.
		viewHolder.get(R.id.contact_item_header_layout).setBackgroundResource(
				checkable ? R.drawable.selector_bg_card_upper : R.drawable.bg_card_upper);

		((ContactAvatarWidget) viewHolder.get(R.id.contactcard_avatar)).setContactCard(cardModel);
		((TextView) viewHolder.get(R.id.contactcard_name)).setText(cardModel.getDisplayName());

		((TextView) viewHolder.get(R.id.contactcard_company)).setVisibility(View.GONE);
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
		// Every id that drawItemView fetches through viewHolder.get is registered here, so a view
		// added to one method must be added to the other.
		View convertView = super.creatItemView(context, viewHolder, position, parent);
		viewHolder.set(convertView, R.id.contact_item_header_layout);
		viewHolder.set(convertView, R.id.contactcard_avatar);
		viewHolder.set(convertView, R.id.contactcard_name);
		viewHolder.set(convertView, R.id.contactcard_company);
		return convertView;
	}
}
