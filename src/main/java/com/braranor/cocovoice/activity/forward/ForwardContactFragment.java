/*
 * Lists forward targets for a shared message: favourite groups first, then users drawn from
 * contacts and friends. Selecting a user or group is passed to an OnForwardTargetListener instead
 * of opening a chat. fetchData builds the inherited pendingItems list, and onPreAdapter adds a
 * search header whose text watcher filters the adapter's rows. While a search runs, the full rows
 * wait in allItems until the box is emptied.
 */
package com.braranor.cocovoice.activity.forward;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.contactlist.ContactsFragment;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactitem.GroupContactItem;
import com.braranor.cocovoice.activity.contactitem.UserContactItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForwardContactFragment extends ContactsFragment {
	private OnForwardTargetListener forwardTargetListener;
	private LinearLayout searchContainer;
	private EditText searchBox;
	private ArrayList<ListItem> allItems;
	private View emptyView;

	protected boolean searchEnabled = true;

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			filterContacts(s.toString());
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.text_em);
	}

	@Override
	protected void initEmptyView(View view) {
		// The parent's contact-empty view stays hidden here; an empty search result shows text_em
		// instead.
		view.findViewById(R.id.contact_empty).setVisibility(View.GONE);
	}

	@Override
	protected void onPreAdapter() {
		searchContainer = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.listview_search_contact, null);

		searchBox = (EditText) searchContainer.findViewById(R.id.search_box);
		searchBox.addTextChangedListener(searchWatcher);
		listView.addHeaderView(searchContainer);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CocoBaseActivity.clearFocusAndHideIME(searchBox);
				}
				return false;
			}
		});
		// The extra 43 dp makes room for the search header added above the list.
		listView.setHeaderExtraHeight((int) AppUtils.dp2px(43.0f));

	}

	/**
	 * As in the base forward list, the first non-empty query snapshots the adapter's rows. Each
	 * later query filters that snapshot, so shortening the query brings earlier-hidden rows back.
	 */
	private void filterContacts(String query) {
		if (this.adapter == null) {
			return;
		}
		if (TextUtils.isEmpty(query)) {
			restoreFullList();
			return;
		}
		if (this.allItems == null) {
			this.allItems = new ArrayList<ListItem>();
			this.allItems.addAll(this.adapter.getItems());
		}
		ArrayList<ListItem> filtered = new ArrayList<ListItem>();
		for (ListItem item : this.allItems) {
			if (item.matchesQuery(query)) {
				filtered.add(item);
			}
		}
		this.adapter.setItems(filtered);
		emptyView.setVisibility(filtered.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void restoreFullList() {
		if (adapter != null && allItems != null) {
			this.adapter.setItems(allItems);
		}
		emptyView.setVisibility(View.GONE);
		// Clearing the snapshot makes the next search take a fresh copy of the adapter's rows.
		allItems = null;
	}

	public void setOnForwardTargetListener(OnForwardTargetListener l) {
		this.forwardTargetListener = l;
	}

	@Override
	public void fetchData() {
		CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		// With no logged-in user nothing is rebuilt and pendingItems keeps its old contents.
		if (currentUser == null) {
			return;
		}
		// pendingItems is cleared first and then replaced by the new group-and-user list at the
		// end.
		pendingItems.clear();
		List<BaseContactItem> pendingGroupItems = new ArrayList<BaseContactItem>();
		// groups
		List<GroupInfo> groupList = UserPrefs.getFavouriteGroups();
		if (groupList == null || groupList.size() == 0) { // no favourite group
		} else {
			for (GroupInfo groupInfo : groupList) {
				pendingGroupItems.add(new GroupContactItem(groupInfo, listener));
			}
			// After sorting, the last group hides its bottom divider. The first group gets the same
			// favorite flag that marks the start of each letter run below.
			Collections.sort(pendingGroupItems, new ContactComparator());
			((BaseContactItem) (pendingGroupItems.get(pendingGroupItems.size() - 1)))
					.setVisible(false);
			((BaseContactItem) (pendingGroupItems.get(0))).setFavorite(true);
		}
		List<ContactsModel> contacts = ContactsHelper.getContacts(true);
		if (contacts == null) {
			contacts = new ArrayList<ContactsModel>();
		}
		// The current user's own contact entry is added and then passes through the same block and
		// friend checks as other contacts.
		if (ContactsModel.getMeContactsModel() != null) {
			contacts.add(ContactsModel.getMeContactsModel());
		}

		List<BaseContactItem> pendingUserItems = new ArrayList<BaseContactItem>();
		// Skip blocked contacts and contacts that are neither friends nor
		// known to SomaConfigManager
		for (ContactsModel contact : contacts) {
			if (BlockListHelper.isBlocked(contact.getUserId())) {
				continue;
			}

			if (ContactsHelper.isFriend(contact.getUserId())
					|| SomaConfigManager.getInstance().isServiceOpenCountry(contact.getUserId())) {
				UserModel userModel = UserDataManager.getUser(contact
						.getUserId());
				pendingUserItems
						.add(new UserContactItem(userModel, listener));
			}

		}

		// Friends are added only when their user record exists and is marked isBaba. They must
		// also be unblocked, not the current user, and have a contact id of zero or less. Users
		// with a positive contact id are skipped here.
		List<FriendModel> friendList = FriendFacade.getFriends();
		if (friendList != null && friendList.size() > 0) {
			for (FriendModel friendModel : friendList) {
				UserModel user = UserDataManager
						.getUser(friendModel.getUserId());
				if (user != null && user.isBaba()
						&& !BlockListHelper.isBlocked(user.getUserId())
						&& user.getUserId() != currentUser.getUserId()
						&& user.getContactId() <= 0) {
					pendingUserItems.add(new UserContactItem(user, listener));
				}
			}
		}
		Collections.sort(pendingUserItems, createSorter());
		// After sorting, only the first user of each run of sort keys sharing an upper-cased first
		// letter is flagged. For example, keys "alex", "Anna" and "bob" give true, false, true.
		// Every other user is set back to false, so flags from an earlier build do not remain.
		for (int i = 0; i < pendingUserItems.size(); i++) {
			if (i == 0
					|| pendingUserItems.get(i - 1).getSortKey().toUpperCase().charAt(0) != pendingUserItems
							.get(i).getSortKey().toUpperCase().charAt(0)) {
				pendingUserItems.get(i).setFavorite(true);
			} else {
				pendingUserItems.get(i).setFavorite(false);
			}
		}
		// Groups stay ahead of users in the final list.
		pendingGroupItems.addAll(pendingUserItems);
		pendingItems = pendingGroupItems;
	}

	/**
	 * Without a listener, tapping a user does nothing.
	 */
	@Override
	protected void openUserChat(UserModel userModel) {
		if (forwardTargetListener != null) {
			forwardTargetListener.onUserSelected(userModel);
		}
	}

	/**
	 * A group id with no cached GroupModel is ignored, as is a tap when no listener is set.
	 */
	@Override
	protected void openChatById(long id) {
		GroupModel m = GroupFacade.getGroup(id);
		if (m != null && forwardTargetListener != null) {
			forwardTargetListener.onGroupSelected(m);
		}
	}

	public interface OnForwardTargetListener {
		public void onGroupSelected(GroupModel group);

		public void onUserSelected(UserModel user);
	}

}
