/*
 * Renders a group-member search hit in the same row layout that GroupMemberItem uses, but takes
 * its data from a SearchModel. The constructor keeps the model, the search keyword and a context,
 * and captures the logged-in user once. bindView picks one of three ways to fill the name and
 * note, then sets the avatar, the admin flag and the enabled state. onAttach only calls the base
 * class and reports nothing to any listener.
 */
package com.braranor.baba.activity.group.member;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.activity.search.result.UserSearchModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class SearchMemberItem extends BaseListItem {
	
	private UserModel user;
	private boolean admin;//是否为管理员
	private boolean enabled;//点击是否可用
	private CurrentUser currentUser;
	/**
	 * Source of the row's user, group and name/note binding, and it must be non-null because the
	 * constructor and bindView dereference it.
	 */
	private SearchModel searchResult;
	private String keyword;
	/**
	 * Kept only to pass to the search model's binding calls in bindView.
	 */
	private Context context;
	
	
	public SearchMemberItem(Context context,SearchModel searchResult,String keyword,boolean admin, boolean enabled) {
		// May be null, which bindView checks before touching the name and note.
		this.user = searchResult.getUser();	
		this.admin = admin;
		this.enabled = enabled;
		
		currentUser = LoginedUserManager.getCurrentUser();
		this.searchResult = searchResult;
		this.keyword = keyword;
		this.context = context;
		
	}
	

	@Override
	public void bindView(ViewCache cache, int position, View v, ViewGroup parent) {
		RelativeLayout itemLayout = (RelativeLayout) cache.getView2(R.id.item_layout);
		TextView nameText = (TextView) cache.getView2(R.id.list_item_group_info_member_name);
		TextView noteText = (TextView) cache.getView2(R.id.list_item_group_info_member_note);
		ContactAvatarWidget avatarImage = (ContactAvatarWidget) cache.getView2(R.id.list_item_group_info_member_avatar);
		TextView flagText = (TextView) cache.getView2(R.id.list_item_group_info_member_admin);
		
		// If either user is null, the name and note views are left as they were, but the avatar,
		// flag and enabled state below are still set.
		if (user != null && currentUser != null) {
			
			// The viewer's own row shows "me" and the plain display note, without passing the
			// keyword to the model.
			if (currentUser.getUserId() == user.getUserId()) {
				EmojiManager.setEmojiText(nameText, BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me));
				EmojiManager.setEmojiText(noteText, user.getDisPlayNote());
			}
			else if (searchResult instanceof UserSearchModel){
				((UserSearchModel) searchResult).bindNotificationView(keyword, nameText, noteText, context);
			}
			else {
				// Any other kind of search model fills both text views itself, using the keyword.
				searchResult.bindView(keyword, nameText, noteText, context);
			}
		}
		
		// The avatar comes straight from the search model, including its group, so it is set even
		// when the block above was skipped.
		avatarImage.setUserOrGroup(searchResult.getUser(), searchResult.getGroup());
		flagText.setVisibility(admin ? View.VISIBLE : View.GONE);
		itemLayout.setEnabled(enabled);
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_group_info_member;
	}

	@Override
	public View createView(Context context, ViewCache cache, int position, ViewGroup parent) {
		View v = super.createView(context, cache, position, parent);
		// Same registrations as GroupMemberItem, and each must match an id that bindView reads.
		cache.setViewFor(v, R.id.list_item_group_info_member_name);
		cache.setViewFor(v, R.id.list_item_group_info_member_note);
		cache.setViewFor(v, R.id.list_item_group_info_member_avatar);
		cache.setViewFor(v, R.id.list_item_group_info_member_admin);
		cache.setViewFor(v, R.id.item_layout);
		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
	}
	
	/**
	 * Returns the search hit's user, which may be null.
	 */
	public UserModel getUser(){
		return user;
	}
	
	

}
