package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.ChatHelper;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * One row per public account. checked means the row shows its section letter; buildDisplayList
 * sets it.
 */
public class PublicAccountItem extends BaseListItem {
	private static final String TAG= "com.braranor.cocovoice.activity.i.d";
	public PublicAccountModel account;
	private boolean checked=false;
	private boolean isSearchMode=false;
	private String searchKeyword="";
	public PublicAccountItem(PublicAccountModel account) {
        this.account = account;
    }
	/**
	 * Switches this row to highlighted rendering. Nothing switches it back.
	 */
	public void setSearchKeyword(String keyword){
		this.searchKeyword=keyword;
		this.isSearchMode=true;
	}
	@Override
	public String getKey() {
		String s = AppUtils.toSortKey(account.getName());
		return s == null ? "" : s;
	}
	@Override
	public String getId() {
		return account.getSortAlpha();
	}

	/**
	 * Section text for fast scroll: the first character of the trimmed name, or "#" if the name is
	 * null or blank. For example, "  Zeta" gives "Z".
	 */
	@Override
	public String getName() {
		String name = account.getName();
		if (name == null) {
			return "#";
		}
		if (name.trim().length() == 0) {
			return "#";
		}
		return "" + name.trim().charAt(0);
	}
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	@Override
	public void bindView(ViewCache vc, int pos, View convertView,
			ViewGroup parent) {
		TextView mUserName = (TextView)vc.getView2(R.id.contact_name);
		if(account==null){
			return;
		}
		if(isSearchMode){
			SearchModel.setHighlightedText(searchKeyword, mUserName, "", account.getName(), "");
		}else{
			EmojiManager.setEmojiText(mUserName,account.getName());
		}
		ContactAvatarWidget userAvatar = (ContactAvatarWidget)vc.getView2(R.id.user_avatar);
		userAvatar.setVisibility(View.VISIBLE);
		userAvatar.setPublicAccount(account);
		TextView sectionText = (TextView)vc.getView2(R.id.contact_index);
		
			// INVISIBLE rather than GONE keeps the letter's space, so rows with and without a
			// letter stay aligned.
			if (sectionText != null) {
				sectionText.setVisibility(isChecked()?View.VISIBLE:View.INVISIBLE);

			}
			// The letter is the uppercased first character of sort alpha, e.g. "beta" shows "B".
			sectionText.setText(TextUtils.isEmpty(account.getSortAlpha())?"":account.getSortAlpha().substring(0, 1).toUpperCase());

	}
	@Override
	public View createView(Context context, ViewCache vc, int pos,
			ViewGroup parent) {
		View view =super.createView(context, vc, pos, parent);
		vc.setViewFor(view, R.id.contact_index);
		vc.setViewFor(view, R.id.contact_name);
		vc.setViewFor(view, R.id.contact_layout);
		vc.setViewFor(view, R.id.user_avatar);
		return view;
	}
	@Override
	public int getLayoutId() {
		return R.layout.list_item_public_account;
	}
	@Override
	public boolean matchesQuery(String query) {
		// Every row matches any query.
		return true;
	}
	@Override
	public void onAttach(Context context) {
		// Opens the account's chat using its pid as a string.
		ChatHelper.openChatSessionType2(context,String.valueOf(account.getPid()));
	}
	
}
