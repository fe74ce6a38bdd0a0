/*
 * Lets the user pick one member of a group chat and hands that member's name and user id back to
 * the caller. onCreate reads the group from the intent extras. Only when a group is found does it
 * start a background thread that builds one list item for each non-null member from
 * getOtherUserModels and then sets the adapter on the UI thread. When an item's onAttach runs, the
 * activity sets result code 9020 with that member's data and closes. Opening and closing play
 * paired push animations.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.List;
import java.util.Vector;

public final class UserPickerActivity extends BaseActivity {

	private ListView userListView;

	private MultiTypeListAdapter adapter;

	private List<ListItem> users;

	private GroupModel group = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.chats_mention_selectmember);
		
		inflateAndAddView(R.layout.picker_user);

		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_behind);

		showBackButton();

		// When this returns false, readGroupFromIntent has already called finish, so no list is
		// loaded.
		if (readGroupFromIntent())
			initUserList();
	}
	
	private void initUserList() {
		userListView = (ListView) findViewById(R.id.group_user_list);

		(new UserPickerActivity.UserLoadThread()).start();
	}

	private boolean readGroupFromIntent() {
		// An intent with no extras at all ends the activity at once.
		if (getIntent().getExtras() == null) {
			AZusLog.d("UserPickerActivity", "null userId");
			finish();
			return false;
		}

		// Both extras default to -1. Only chatType 1 looks up a group, and any other value leaves
		// group null, which finishes the activity below.
		long groupId = getIntent().getLongExtra("cocoIdIndex", -1);
		int chatType = getIntent().getIntExtra("CHAT_TYPE", -1);
		if (1 == chatType) {
			group = GroupFacade.getGroup(groupId);
		}

		if (group == null) {
			AZusLog.d("UserPickerActivity", "m_userInfo null or not group");
			finish();
			return false;
		}
		return true;
	}

	private void showBackButton() {
		setBackNavigation(true);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Overriding finish makes every close play the push-down animation, including the early
		// finishes in readGroupFromIntent and the one after a member is picked.
		overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
	}

	private class UserLoadThread extends Thread {
		@Override
		public void run() {
			final Vector<ListItem> userVector = new Vector<ListItem>();
			// This runs off the UI thread. group was set in onCreate before the thread was
			// started, so it is not null here.
			List<UserModel> chatUser = group.getOtherUserModels();
			for (UserModel um : chatUser) {
				if (um != null) {
					userVector.add(new UserItem(um));
				}
			}
			// users is assigned on the worker thread and then read inside the runnable posted to
			// the UI thread, which also creates the adapter there.
			users = userVector;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter = new MultiTypeListAdapter(userListView, new int[0], users);
					userListView.setAdapter(adapter);
				}
			});
		}
	}

	private class UserItem extends BaseListItem {
		private UserModel user;

		UserItem(UserModel user) {
			this.user = user;
		}

		@Override
		public int getLayoutId() {
			return R.layout.list_item_select_group_contact;
		}

		@Override
		public View createView(Context context, ViewCache cache, int index, ViewGroup parent) {
			View newView = super.createView(context, cache, index, parent);
			// The three child views are stored in the cache so that bindView can fetch them back
			// with getView2.
			cache.setViewFor(newView, R.id.contact_name);
			cache.setViewFor(newView, R.id.contact_avatar);
			cache.setViewFor(newView, R.id.contact_image_view);
			return newView;
		}

		@Override
		public void bindView(ViewCache cache, int index, View view, ViewGroup parent) {
			TextView contactName = (TextView) cache.getView2(R.id.contact_name);
			RoundedImageView contactAvatar = (RoundedImageView) cache.getView2(R.id.contact_avatar);
			ImageView contactRemove = (ImageView) cache.getView2(R.id.contact_image_view);
			// The shared layout has a remove icon, which is hidden because this list only selects
			// a member.
			contactRemove.setVisibility(View.GONE);
			// The view is tagged with the full avatar URL, while the preview URL is what gets
			// loaded, with the default avatar drawable also passed.
			contactAvatar.setTag(user.getAvatarUrl());
			contactAvatar.loadImage(user.getAvatarPrevUrl(),
					getResources().getDrawable(R.drawable.default_avatar));
			// A null display name becomes an empty string before the emoji conversion.
			contactName.setText(EmojiManager.toEmojiSpannable(nullToEmpty(user.getDisplayName()), contactName));
		}

		@Override
		public void onAttach(Context context) {
			Intent data = new Intent();
			data.putExtra("username", user.getDisplayName());
			data.putExtra("uid", user.getUserId());
			// Callers must check for result code 9020 and read the "username" and "uid" extras.
			// The activity then closes, so only one member can be picked.
			setResult(9020, data);
			finish();
		}

		private String nullToEmpty(String s) {
			return s == null ? "" : s;
		}
	}
}
