/*
 * Represents one public account as a row in a sectioned list, or as a selectable row in the
 * recommendation list. The constructor used picks the mode: a non-null owner switches getLayoutId,
 * createView, bindView and onAttach to their recommend branches. createView registers child views
 * in the ViewCache by id, and bindView fetches the same ids back, so the two id sets must stay in
 * step. The list fragment sorts rows by getId, sets checked and the search keyword, and uses
 * getName for its fast-scroll letter.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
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
 * <p>
 * Built with an owner, the row is one in the recommendation list instead (recommend mode).
 * One row in the recommendation list. Its checkbox state is not kept here; it is read from the
 * owning fragment's shared selectedPids set on every bind.
 */
public class PublicAccountItem extends BaseListItem {
	private static final String TAG= "com.braranor.cocovoice.activity.i.d";
	public PublicAccountModel account;
	private boolean checked=false;
	private boolean isSearchMode=false;
	private String searchKeyword="";
	
	private ItemSelectionListener listener;
	
	private PublicAccountRecommendFragment owner;
	
	public PublicAccountItem(PublicAccountModel account) {
        this.account = account;
    }
	
	public PublicAccountItem(PublicAccountModel account, PublicAccountRecommendFragment owner, ItemSelectionListener listener) {
		this.account = account;
		this.owner = owner;
		this.listener = listener;
	}
	public void setSearchKeyword(String keyword){
		this.searchKeyword=keyword;
		this.isSearchMode=true;
	}
	@Override
	public String getKey() {
		// Sort key of the name; a null key becomes "" so callers never get null.
		String s = AppUtils.toSortKey(account.getName());
		return s == null ? "" : s;
	}
	@Override
	public String getId() {
		// The sort alpha, not getKey, is what the list fragment sorts on and compares when it
		// decides where section letters go.
		return account.getSortAlpha();
	}

	@Override
	public String getName() {
		// Returns one character for the fast-scroll indicator: "  News" trims to "News" and gives
		// "N", while a null or blank name gives "#".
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
		// Recommend rows use a different layout and view set, so they must not fall through to the
		// code below.
		if (owner != null) {
			bindRecommendView(vc, pos, convertView, parent);
			return;
		}
		TextView mUserName = (TextView)vc.getView2(R.id.contact_name);
		if(account==null){
			return;
		}
		// Once setSearchKeyword has run, isSearchMode stays true for this item, and highlighting
		// uses the keyword stored at that time.
		if(isSearchMode){
			SearchModel.setHighlightedText(searchKeyword, mUserName, "", account.getName(), "");
		}else{
			EmojiManager.setEmojiText(mUserName,account.getName());
		}
		ContactAvatarWidget userAvatar = (ContactAvatarWidget)vc.getView2(R.id.user_avatar);
		userAvatar.setVisibility(View.VISIBLE);
		userAvatar.setPublicAccount(account);
		TextView sectionText = (TextView)vc.getView2(R.id.contact_index);
		
			if (sectionText != null) {
				// INVISIBLE rather than GONE keeps the letter column's width, so names stay
				// aligned whether or not the row starts a section.
				sectionText.setVisibility(isChecked()?View.VISIBLE:View.INVISIBLE);

			}
			// Shows the upper-cased first character of the sort alpha, so "mango" gives "M"; an
			// empty sort alpha gives empty text.
			sectionText.setText(TextUtils.isEmpty(account.getSortAlpha())?"":account.getSortAlpha().substring(0, 1).toUpperCase());

	}
	
	private void bindRecommendView(ViewCache viewCache, int position, View convertView, ViewGroup parent) {
		EmojiManager.setEmojiText((TextView) viewCache.getView2(R.id.contact_name), account.getName());
		View divider = viewCache.getView2(R.id.contact_bottom_divider);
		if (divider != null) {
			// getVisible comes from the base class and decides whether this row's bottom divider
			// is drawn.
			divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
		}
		ContactAvatarWidget avatar = (ContactAvatarWidget) viewCache.getView2(R.id.user_avatar);
		avatar.setPublicAccount(account);
		EmojiManager.setEmojiText((TextView) viewCache.getView2(R.id.note), account.getDescribe());
		ImageView selection =  (ImageView)viewCache.getView2(R.id.ic_checkbox);
		// The checkbox look is derived on every bind from the owner's selectedPids, so changing a
		// pid there and rebinding is enough to update it.
		if(owner.selectedPids.contains(account.getPid())) {
			selection.setBackgroundResource(R.drawable.checkbox_general_checked);
		} else {
			selection.setBackgroundResource(R.drawable.ic_uncheck_circle);
		}
		viewCache.getView2(R.id.contact_layout).setBackgroundResource(R.drawable.list_item_background);
	}
	@Override
	public View createView(Context context, ViewCache vc, int pos,
			ViewGroup parent) {
		if (owner != null) {
			return createRecommendView(context, vc, pos, parent);
		}
		View view =super.createView(context, vc, pos, parent);
		// Each id registered here must match one that bindView reads through getView2.
		vc.setViewFor(view, R.id.contact_index);
		vc.setViewFor(view, R.id.contact_name);
		vc.setViewFor(view, R.id.contact_layout);
		vc.setViewFor(view, R.id.user_avatar);
		return view;
	}
	private View createRecommendView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		viewCache.setViewFor(view, R.id.contact_name);
		viewCache.setViewFor(view, R.id.contact_bottom_divider);
		viewCache.setViewFor(view, R.id.contact_layout);
		viewCache.setViewFor(view, R.id.user_avatar);
		// note and ic_checkbox are read only by bindRecommendView, so they are registered only in
		// this branch.
		viewCache.setViewFor(view, R.id.note);
		viewCache.setViewFor(view, R.id.ic_checkbox);
		return view;
	}
	@Override
	public int getLayoutId() {
		if (owner != null) {
			return R.layout.list_item_pubaccount_recommend;
		}
		return R.layout.list_item_public_account;
	}
	@Override
	public boolean matchesQuery(String query) {
		return true;
	}
	@Override
	public void onAttach(Context context) {
		// In recommend mode the row reports its pid to the listener instead of opening a chat;
		// nothing is reported if the listener or account is null.
		if (owner != null) {
			super.onAttach(context);
			if (listener != null && account != null) {
				listener.onToggle(account.getPid());
			}
			return;
		}
		// Outside recommend mode, opens a chat session for the account's pid passed as a string.
		CallUtil.openChatSessionType2(context,String.valueOf(account.getPid()));
	}
	
	/**
	 * Callback for recommend-mode rows; onToggle receives the pid of the row acted on.
	 */
	interface ItemSelectionListener {
		void onToggle(long pid);
	}
}
