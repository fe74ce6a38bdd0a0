/*
 * Builds a selectable list whose source depends on the action argument. For the block action,
 * known users qualify if they are not blocked, not the current user, not team or news accounts,
 * and have either a single-chat session or a linked contact. For the add-to-existing action, it
 * lists every local contact. Each entry becomes an AddToExistAccountItem carrying the title key
 * and action, and the entries are sorted and filtered into pendingItems. Any other action leaves
 * the list empty.
 */
package com.braranor.cocovoice.activity.contactlist;

import android.app.Activity;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.contactitem.AddToExistAccountItem;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSelectFragment extends ContactListFragment {
	String selectType;
	String titleKey;
	private ContactListFragment.PositionCallback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The phone-number extra is passed to each item as its title key.
			titleKey = bundle.getString(SelectContacts2Activity.EXTRA_PHONE_NUMBER);
			selectType = bundle.getString(SelectContacts2Activity.EXTRA_ACTION);
		}
	}

	@Override
	public void fetchData() {
		// The list is cleared first, so every early return below leaves it empty.
		pendingItems.clear();

		List<BaseContactItem> tempItems = new ArrayList<BaseContactItem>();
		if (SelectContacts2Activity.BLOCK_CONTACTS_ACTION.equals(selectType)) {
			List<UserModel> users = UserDataManager.getUsers(false);
			// No known users, or no logged-in user, means nothing can be offered.
			if (users == null || users.isEmpty()) return;
			CurrentUser currentUser = LoginedUserManager.getCurrentUser();
			if (currentUser == null) return;
			List<Long> userIds = SessionHelper.getSingleChatUserIds();
			for (UserModel user : users) {
				if(user == null){
					continue;
				}
				if (BlockListHelper.isBlocked(user.getUserId())) {
					continue;
				}
				if (user.getUserId() == currentUser.getUserId()) {
					continue;
				}
				if (user.isBabaTeam() || user.isSomaNews()) {
					continue;
				}

				// Either an existing single chat or a linked contact qualifies the user. Users
				// with neither are skipped.
				if(userIds != null && userIds.contains(user.getUserId())){
					tempItems.add(new AddToExistAccountItem(user, titleKey, selectType));
				}else if(user.getContact() != null){
					tempItems.add(new AddToExistAccountItem(user, titleKey, selectType));
				}

			}
		} else if (SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION.equals(selectType)) {
			List<ContactsModel> contactses = ContactsHelper.getContacts(true);
			if (contactses == null || contactses.isEmpty()) {
				AZusLog.i("loadLocalContacts", "null");
				return;
			}
			AZusLog.i("loadLocalContacts", "" + contactses.size());
			// Every local contact yields one item. There is no block or self check on this path.
			for (ContactsModel model : contactses) {
				final UserModel user = UserDataManager.getUser(model.getUserId());
				tempItems.add(new AddToExistAccountItem(user, titleKey, selectType));
			}

		}

		// Items are sorted before filterItems, as in the other contact lists.
		Collections.sort(tempItems, new ContactComparator());
		pendingItems = filterItems(tempItems, true);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any other host type is ignored and callback stays null, so scrollToPosition does
			// nothing.
			callback = (SelectContacts2Activity) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void scrollToPosition(int position) {
		if (callback != null) {
			callback.onPositionSelected(position);
		}

	}


}
