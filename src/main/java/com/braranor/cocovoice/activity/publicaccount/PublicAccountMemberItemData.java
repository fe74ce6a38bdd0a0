/*
 * Supplies one row of a public-account list, with its sort key, index letter and tap behaviour all
 * taken from the wrapped PublicAccountModel. creatItemView must run first, because it registers
 * the child view ids that drawItemView later fetches from the holder. drawItemView fills in the
 * name, avatar and index letter. The name is shown with search highlighting once setSearchKey has
 * been called, and as plain emoji text otherwise. A tap opens the account's chat, looked up by its
 * pid.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class PublicAccountMemberItemData extends BaseListItemData {

	private static final String TAG = PublicAccountMemberItemData.class
	        .getName();

	/**
	 * Every getter reads this model directly; only drawItemView checks it for null first.
	 */
	public PublicAccountModel publicAccountModel;
	private boolean showIndex = false;
	private boolean searchMode = false;
	private String searchKey = "";

	public PublicAccountMemberItemData(PublicAccountModel model) {
		this.publicAccountModel = model;
	}

	/**
	 * There is no setter that turns searchMode off again, so once a key is set the item always
	 * draws highlighted text.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
		searchMode = true;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_public_account;
	}

	@Override
	public String getIndex() {
		// A null result from getAlpha becomes "" so callers never receive null.
		String alpha = HelperFunc.getAlpha(publicAccountModel.getName());
		if (alpha != null) {
			return alpha;
		} else {
			return "";
		}
	}

	@Override
	public String getSortKey() {
		return publicAccountModel.getSortAlpha();
	}

	@Override
	public String getIndexDisplay() {
		// Example: the name "  bob " trims to "bob" and gives "b", while a null or blank name
		// gives "#". Unlike the letter in drawItemView, this one is not uppercased.
		String name = publicAccountModel.getName();
		if (name == null) {
			return "#";
		} else if (name.trim().length() == 0) {
			return "#";
		} else {
			return name.trim().charAt(0) + "";
		}
	}

	/**
	 * drawItemView reads this flag to choose between VISIBLE and INVISIBLE, and INVISIBLE keeps
	 * the letter's space so rows stay aligned.
	 */
	public boolean ishowIndex() {
		return showIndex;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	@Override
	public void drawItemView(ListItemViewHolder viewHolder, int position,
	        View convertView, ViewGroup parent) {
		TextView text = (TextView) viewHolder.get(R.id.contact_name);

		if (publicAccountModel != null) {
			if (searchMode) {
				// Highlights searchKey inside the name; the empty strings fill the other text
				// slots of setHight.
				SearchModel.setHight(searchKey, text, "",
				        publicAccountModel.getName(), "");
			} else {
				EmojiFactory.setText(text, publicAccountModel.getName());
			}
			ContactAvatarWidget contactAvatarWidget = (ContactAvatarWidget) viewHolder
			        .get(R.id.user_avatar);
			contactAvatarWidget.setVisibility(View.VISIBLE);
			contactAvatarWidget.setPublicAccount(publicAccountModel);

			TextView sortAlpha = (TextView) viewHolder
			        .get(R.id.contact_index);
			if (sortAlpha != null) {
				sortAlpha
				        .setVisibility(ishowIndex() ? View.VISIBLE
				                : View.INVISIBLE);
			}
			// Example: the sort alpha "zhang" gives "Z". An empty or null sort alpha gives "",
			// which clears any letter left over from a recycled row.
			String sortText = "";
			if (!TextUtils.isEmpty(publicAccountModel.getSortAlpha())) {
				sortText = publicAccountModel.getSortAlpha()
				        .substring(0, 1).toUpperCase();
			}

			sortAlpha.setText(sortText);
		}
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder aViewHolder,
	        int position, ViewGroup parent) {
		// The base class inflates getItemLayout(), and each id registered here must exist in that
		// layout for the lookups in drawItemView.
		View view = super.creatItemView(context, aViewHolder, position, parent);
		aViewHolder.set(view, R.id.contact_index);
		aViewHolder.set(view, R.id.contact_name);
		aViewHolder.set(view, R.id.contact_layout);
		aViewHolder.set(view, R.id.user_avatar);
		return view;
	}

	@Override
    public void onItemClick(Context context) {
	    // The numeric pid is turned into a String because the chat launcher takes a string id.
	    ChatUtil.startPublicAccountChatActivity(context, String.valueOf(publicAccountModel.getPid()));
    }

	@Override
	public boolean filter(String keyword) {
		// Accepts every keyword, so filtering never hides this item.
		boolean check = true;

		return check;
	}

}
