/*
 * Renders one detail row of a contact card, which is a phone number, email address or company,
 * with an icon, a value line, a type label and an optional check mark. drawItemView picks the icon
 * and value by the runtime type of the ContactItemModel, and getTypeLabel resolves the second line
 * through Android's contact type label resources. The foot flag, cleared by the constructor and
 * set through setFoot, marks the last row of a card: it switches to the lower-card background and
 * hides the bottom divider. Clicking toggles check and reports the row to the ItemClick callback.
 */
package com.braranor.cocovoice.activity.chat.contactcard.itemdata;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardUtil;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCompanyModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactEmailModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactItemModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactPhoneModel;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.PhoneFormatUtils;

public class ContactCardItemData extends BaseListItemData {

	private ContactItemModel contactItem;
	/**
	 * Starts as true, but the constructor always resets it to false, so a row is a foot only after
	 * setFoot(true).
	 */
	private boolean foot = true;
	private boolean check;
	boolean checkable;
	private ItemClick itemClick;

	public interface ItemClick {
		void onClick(ContactCardItemData contarctItemData);
	}

	public ContactCardItemData(ContactItemModel contactItem, boolean checkable, boolean check, ItemClick itemClick) {
		this.contactItem = contactItem;
		this.checkable = checkable;
		this.check = check;
		this.itemClick = itemClick;
		foot = false;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_contactcard_item;
	}

	@Override
	public void drawItemView(ListItemViewHolder viewHolder, int position, View convertView, ViewGroup parent) {
		// Nothing is drawn for a null item or when no user is logged in, so the view keeps
		// whatever content it already had.
		if (contactItem == null) {
			return;
		}

		// The logged-in user's country is needed below to normalize phone numbers.
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();

		if (user == null) {
			return;
		}

		View layout = viewHolder.get(R.id.contactcard_item_layout);
		if (foot) {
			layout.setBackgroundResource(checkable ? R.drawable.selector_bg_card_lower : R.drawable.bg_card_lower);
		} else {
			layout.setBackgroundResource(checkable ? R.drawable.selector_bg_card_middle : R.drawable.bg_card_middle);
		}

		ImageView icon = (ImageView) viewHolder.get(R.id.contactcard_item_icon);
		TextView text1 = (TextView) viewHolder.get(R.id.contactcard_item_line1);
		TextView text2 = (TextView) viewHolder.get(R.id.contactcard_item_line2);
		ImageView checkView = (ImageView) viewHolder.get(R.id.contactcard_item_check);
		View intervalBottom = viewHolder.get(R.id.contact_bottom_divider);

		if (contactItem instanceof ContactPhoneModel) {
			ContactPhoneModel phoneItem = (ContactPhoneModel) contactItem;
			icon.setImageResource(R.drawable.call_icon);
			String phone = phoneItem.getNumber();
			// The raw number is turned into a user id using the user's country, and only a
			// positive id is reformatted. When getFormatUserid returns 0, or formatting yields an
			// empty string, formatPhone stays empty and the raw number is shown instead, or an
			// empty string if that is empty too.
			long userId = FormatUserIdHelper.getFormatUserid(user.getCountryInt(), phone);
			String formatPhone = "";
			if (userId > 0) {
				formatPhone = PhoneFormatUtils.getFormatPhone(userId + "");
			}

			if (TextUtils.isEmpty(formatPhone)) {
				formatPhone = TextUtils.isEmpty(phone) ? "" : phone;
			}
			text1.setText(formatPhone);

		} else if (contactItem instanceof ContactEmailModel) {
			ContactEmailModel emailItem = (ContactEmailModel) contactItem;
			icon.setImageResource(R.drawable.email_icon);
			final String email = emailItem.getAddress();
			text1.setText(TextUtils.isEmpty(email) ? "" : email);
		} else if (contactItem instanceof ContactCompanyModel) {
			ContactCompanyModel company = (ContactCompanyModel) contactItem;
			icon.setImageResource(R.drawable.company_icon);
			String companyStr = company.getCompany();
			text1.setText(TextUtils.isEmpty(companyStr) ? "" : companyStr);
		}

		// The label line is set for every item type; types not matched above fall into the phone
		// branch of getTypeLabel.
		text2.setText(getTypeLabel());
		// The checked state is shown through the check image's enabled flag, not its visibility.
		// The image is made unfocusable so it does not take focus away from the list row.
		checkView.setEnabled(check);
		checkView.setFocusable(false);
		// INVISIBLE rather than GONE keeps the check slot's space, so the rest of the row lays out
		// the same whether or not the card is checkable.
		checkView.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);

		// The divider is hidden on the foot row, which closes the card.
		intervalBottom.setVisibility(foot ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Email and company items get their own labels; every other item, phones included, is mapped
	 * to an Android phone type and labelled with the platform's phone type string. The text comes
	 * from app context resources, so it follows the device locale.
	 */
	private String getTypeLabel() {
		String label = null;
		if (contactItem instanceof ContactEmailModel) {
			label = BabaApplication.getAppContext().getString(
					ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactCardUtil.ContactTypeMapper
							.toAndroidEmailType(contactItem.getType())));
		} else if (contactItem instanceof ContactCompanyModel) {
			label = BabaApplication.getAppContext().getString(R.string.baba_contactbook_complabel);
			// Only a translation that is exactly the lowercase word "company" is capitalized; any
			// other value is returned unchanged.
			if ("company".equals(label)) {
				label = "Company";
			}
		} else {
			label = BabaApplication.getAppContext().getString(
					ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactCardUtil.ContactTypeMapper
							.toAndroidPhoneType(contactItem.getType())));
		}
		return label;
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
		View convertView = super.creatItemView(context, viewHolder, position, parent);
		viewHolder.set(convertView, R.id.contactcard_item_layout);
		viewHolder.set(convertView, R.id.contactcard_item_icon);
		viewHolder.set(convertView, R.id.contactcard_item_line1);
		viewHolder.set(convertView, R.id.contactcard_item_line2);
		viewHolder.set(convertView, R.id.contactcard_item_check);
		viewHolder.set(convertView, R.id.contact_bottom_divider);
		return convertView;
	}

	/**
	 * The state is flipped before the callback runs, so the listener sees the new value; itemClick
	 * must be non-null here.
	 */
	@Override
	public void onItemClick(Context context) {
		this.check = !this.check;
		itemClick.onClick(this);
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isFoot() {
		return foot;
	}

	public void setFoot(boolean foot) {
		this.foot = foot;
	}

	public ContactItemModel getContactItem() {
		return contactItem;
	}

	public void setContactItem(ContactItemModel contactItem) {
		this.contactItem = contactItem;
	}
}
