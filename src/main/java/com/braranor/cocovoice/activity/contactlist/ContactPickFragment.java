/*
 * Builds the pickable contact list from two sources and runs the pick. The first source is local
 * contacts whose users are friends. The second is friends with no linked contact id. Blocked users
 * and the current user are dropped, the list is sorted, and the first item of each initial-letter
 * group is marked. Typing in the search box reruns fetchData and narrows the result by keyword. A
 * picked user either opens a chat or opens a payment page with the coin type, chosen by the
 * entrance argument read in onCreate.
 */
package com.braranor.cocovoice.activity.contactlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactitem.UserContactItem;
import com.braranor.cocovoice.activity.contacts.SelectContactForCreateChatActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地联系人
 */
public class ContactPickFragment extends ContactsFragment {
    /**
     * Assigned in onViewCreated and null before then, which updateSearchIcon checks.
     */
    private EditText searchBox;

	/**
	 * Set only when the host activity is a SelectContactForCreateChatActivity. Otherwise it stays
	 * null and scrollToPosition does nothing.
	 */
	private ContactListFragment.PositionCallback callback;

	//1为本地会话，2为payment转账
	private int entrance = 1;
	/**
	 * Read from the arguments only when entrance is 2, and forwarded unchanged to the payment
	 * page.
	 */
	private String coinType;

	/**
	 * Each edit rebuilds and refilters the whole list, then shows or hides the magnifier.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable editable) {
			filterContacts(editable.toString());
			updateSearchIcon();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing argument keeps the chat entrance, 1.
			entrance = bundle.getInt("EXTRA_ENTRANCE", 1);
			if (entrance == 2) {
				coinType = bundle.getString("extra_coin_type");
			}
		}
	}

	@Override
    public void fetchData() {
        CurrentUser me = LoginedUserManager.getCurrentUser();
        // With no logged-in user this returns before pendingItems is cleared, so the previous list
        // stays in place.
        if (me == null) {
            return;
        }

		pendingItems.clear();
		List<ContactsModel> contacts = ContactsHelper.getContacts(true);

		// With no local contacts the contact loop adds nothing, but friends are still listed.
		if (contacts == null) contacts = new ArrayList<ContactsModel>();

		List<BaseContactItem> tempItems = new ArrayList<BaseContactItem>();
		for (ContactsModel model : contacts) {
			if (BlockListHelper.isBlocked(model.getUserId())) {
				continue;
			}

			UserModel user = UserDataManager.getUser(model.getUserId());
			// A contact needs both a known user record and a current friendship to be listed.
			if (user == null || !ContactsHelper.isFriend(user.getUserId())) continue;

			tempItems.add(new UserContactItem(user, listener));
		}

		List<FriendModel> friendModels = FriendFacade.getFriends();
		if (friendModels != null) {
			for(FriendModel model:friendModels){
				UserModel user = UserDataManager.getUser(model.getUserId());
				// Friends must be known users, must pass isBaba, must not be blocked and must not
				// be the current user.
				if(user != null && user.isBaba() && !BlockListHelper.isBlocked(user.getUserId()) && user.getUserId() != me.getUserId()){
					// Friends that already carry a positive contact id are left out of this pass.
					// Only friends without a linked contact are added here.
					if(user.getContactId() > 0){
						continue;
					}

					tempItems.add(new UserContactItem(user,listener));
				}
			}
		}

		// The list is sorted before filterItems, so the group marks below follow comparator order.
		Collections.sort(tempItems, new ContactComparator());
		pendingItems = filterItems(tempItems, true);
		// The first item of each run with the same uppercased first sort-key letter is marked. For
		// example, keys Amy, anna and Bob give true, false, true.
		for (int i = 0; i < tempItems.size(); i++) {
			boolean isFavor = false;
			if (i == 0 || tempItems.get(i - 1).getSortKey().toUpperCase().charAt(0) != tempItems.get(i).getSortKey().toUpperCase().charAt(0)) {
				isFavor = true;
			}
			tempItems.get(i).setFavorite(isFavor);
		}

	}

	private void updateSearchIcon() {
		// The drawable is touched only once the view exists.
		if (searchBox != null && isViewReady()) {
			if (!TextUtils.isEmpty(searchBox.getEditableText())) {
				searchBox.setCompoundDrawables(null, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.searchbar_magnifier);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so its
				// minimum size is set first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				searchBox.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

	/**
	 * Always starts from a fresh fetchData. A nonempty keyword keeps only matching items, then
	 * re-sorts, refilters and recomputes group marks on pendingItems before refreshing the
	 * adapter.
	 */
	public void filterContacts(String keyword) {

		// A null or empty keyword shows the full unfiltered list.
		if (keyword == null || keyword.length() < 1) {
			fetchData();
			updateAdapter();
			return;
		} else {
			fetchData();
		}

		List<BaseContactItem> matchedlist = new ArrayList<BaseContactItem>();
		for (BaseContactItem item : pendingItems) {
			if (item.matchesQuery(keyword)) {
				matchedlist.add(item);
			}
		}
		pendingItems.clear();
		Collections.sort(matchedlist, new ContactComparator());
		pendingItems = filterItems(matchedlist, true);
		for (int i = 0; i < pendingItems.size(); i++) {
			boolean isFavor = false;
			if (i == 0 || pendingItems.get(i - 1).getSortKey().toUpperCase().charAt(0) != pendingItems.get(i).getSortKey().toUpperCase().charAt(0)) {
				isFavor = true;
			}
			pendingItems.get(i).setFavorite(isFavor);
		}

		updateAdapter();
	}

	@Override
	protected void onInitListView() {

	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
        view.findViewById(R.id.contacts_head).setVisibility(View.VISIBLE);

        searchBox = (EditText) view.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        //点击就关闭键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CocoBaseActivity.hideIME(searchBox);

                return false;
            }
        });
    }

	@Override
	protected void openUserChat(UserModel user) {
		// Entrance 1 opens the chat, finishes the host activity and broadcasts a switch to tab 0.
		// Entrance 2 opens page 72 with the user id, payment type 1 and coin type. Any other value
		// does nothing.
		if (entrance == 1) {
			CallUtil.openChatSession(getContext(), "" + user.getUserId());

			((Activity) getContext()).finish();

			Intent intent = new Intent("action_changetab");
			intent.putExtra("tabActiveIndex", 0);
			LocalBroadcastHelper.sendLocalBroadcast(intent);
		} else if (entrance == 2) {
			Intent intent = new Intent();
			intent.putExtra("cocoIdIndex", user.getUserId());
			intent.putExtra("extra_payment_type", 1);
			intent.putExtra("extra_coin_type", coinType);
			MainTabNavigator.open(getActivity(), 72, intent);
			((Activity) getContext()).finish();
		}
	}

	@Override
	public void scrollToPosition(int position) {
		if (callback != null) {
			callback.onPositionSelected(position);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host of another type is ignored and callback stays null.
			callback = (SelectContactForCreateChatActivity) activity;
		} catch (ClassCastException e) {
		}
	}
}
