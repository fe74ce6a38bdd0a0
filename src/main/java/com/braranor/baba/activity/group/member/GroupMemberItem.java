/*
 * Renders one group member as a row in the list_item_group_info_member layout. The constructor
 * looks the user up by id in UserDataManager and captures the logged-in user once. createView
 * registers the row's child views in the ViewCache, and bindView later reads them back to fill in
 * the name, note, avatar, admin flag and enabled state. onAttach hands the member's id to the
 * MemberClickListener.
 */
package com.braranor.baba.activity.group.member;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class GroupMemberItem extends BaseListItem {
	
	/**
	 * Callback that onAttach invokes with the user id of this row's member.
	 */
	public interface MemberClickListener {
		public void onMemberClick(long uid);
	}
	
	private UserModel user;
	private boolean admin;//是否为管理员
	private boolean enabled;//点击是否可用
	private MemberClickListener listener;
	private Drawable defaultAvatar;	
	/**
	 * Read once in the constructor, and bindView compares ids against this snapshot on every bind.
	 */
	private CurrentUser currentUser;
	
	public GroupMemberItem(long uid, MemberClickListener listener, boolean admin, boolean enabled) {
		user = UserDataManager.getUser(uid);
		// If the cache has no entry, a bare model carrying only the id stands in, so user is
		// non-null after construction.
		if (user == null) {
			user = new UserModel();
			user.setUserId(uid);
		}
		this.listener = listener;
		this.admin = admin;
		this.enabled = enabled;
		
		currentUser = LoginedUserManager.getCurrentUser();
		
		defaultAvatar = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);
	}
	

	@Override
	public void bindView(ViewCache cache, int position, View v, ViewGroup parent) {
		// These lookups only work for ids that createView registered in the cache.
		RelativeLayout itemLayout = (RelativeLayout) cache.getView2(R.id.item_layout);
		TextView nameText = (TextView) cache.getView2(R.id.list_item_group_info_member_name);
		TextView noteText = (TextView) cache.getView2(R.id.list_item_group_info_member_note);
		ContactAvatarWidget avatarImage = (ContactAvatarWidget) cache.getView2(R.id.list_item_group_info_member_avatar);
		TextView flagText = (TextView) cache.getView2(R.id.list_item_group_info_member_admin);
		
		if (user != null) {
			// With no logged-in user the name view is not written and keeps whatever text it
			// already had.
			if (currentUser != null) {
				// The viewer's own row shows the localized "me" string instead of a name.
				if (currentUser.getUserId() == user.getUserId()) {
					EmojiManager.setEmojiText(nameText, BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me));
				}
				else {
					EmojiManager.setEmojiText(nameText, user.getNotificationName(true));
				}
			}
			EmojiManager.setEmojiText(noteText, user.getDisPlayNote());
			avatarImage.setUserOrGroup(user, null);
		}
		
		// GONE rather than INVISIBLE, so the flag's space is freed when the member is not an
		// admin.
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
		// Every id bindView reads must be registered here, so the two lists must change together.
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
		// Nothing is reported when no listener was given.
		if (listener != null && user!=null) {
			listener.onMemberClick(user.getUserId());
		}
		
	}
	

}
