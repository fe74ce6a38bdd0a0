/*
 * Lists contacts and friends as selectable members for a group or group call, and keeps the picks
 * in a static, insertion-ordered set of user ids that is shown as a horizontal strip above a
 * search box. onCreate reads the ids to exclude and the action, sets the selection cap from it,
 * and empties the set. fetchData rebuilds the candidate items, and filterContacts narrows them to
 * the search text. openUserChat and taps on the strip both go through toggleSelection, which
 * enforces the cap, refreshes both adapters and the strip width, and reports the count or the
 * limit to the host activity when it implements OnSelectionChangeListener.
 */
package com.braranor.baba.activity.group;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.member.SelectableContactItem;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.contactlist.ContactsFragment;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactlist.ContactComparator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.HorizontalListView;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements SelectionChecker so that each SelectableContactItem can ask isUserChecked whether its
 * user is currently picked.
 */
public class ContactSelectFragment extends ContactsFragment implements SelectableContactItem.SelectionChecker {
	private static final String TAG3 = "c";
	public SelectedMemberAdapter selectedAdapter;

	public interface OnSelectionChangeListener {
		public void onSelectionChanged(int count);
		public void onLimitReached();
	}
	private EditText searchBox;
	/**
	 * Static, so every instance and any caller of getSelectedIds share one set. LinkedHashSet
	 * keeps insertion order, which lets a strip position map to the nth added id through
	 * getSelectedIdAt.
	 */
	public static Set<Long> selectedIds = new LinkedHashSet<Long>();
	public OnSelectionChangeListener selectionListener = null;
	private HorizontalListView selectedContactsView;
	/**
	 * Default cap taken from config; onCreate may lower or replace it according to the action.
	 */
	private int maxSelect = SomaConfigManager.getInstance().getMaxGroupMembers();
	private List<Long> excludedIds;
	private String action;

	private void updateSearchIcon() {
		if (searchBox == null || !isViewReady()) {
			return;
		}
		// The magnifier shows only while nothing is picked and the box is empty; otherwise the
		// strip or the text takes its place.
		if (selectedIds.size() <= 0 && TextUtils.isEmpty(searchBox.getEditableText())) {
            Drawable searchIcon = getResources().getDrawable(R.drawable.searchbar_magnifier);
            searchIcon.setBounds(0,0,searchIcon.getMinimumWidth(),searchIcon.getMinimumHeight());
			searchBox.setCompoundDrawables(searchIcon, null, null, null);
		}
		else {
			searchBox.setCompoundDrawables(null, null, null, null);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View headerView = view.findViewById(R.id.contacts_head);
		headerView.setVisibility(View.VISIBLE);
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		this.searchBox = (EditText) view.findViewById(R.id.search_box);

		searchBox.addTextChangedListener(searchWatcher);

		this.selectedContactsView = (HorizontalListView) view
				.findViewById(R.id.selectedContacts);
		selectedAdapter = new SelectedMemberAdapter(selectedIds);
		this.selectedContactsView.setAdapter(selectedAdapter);
		this.selectedContactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards the strip position so that getSelectedIdAt never returns null here, since
				// unboxing null into the long below would throw.
				if (selectedIds.size() <= position) {
					return;
				}
				long userId = getSelectedIdAt(selectedIds, position);
				toggleSelection(userId);
			}
		});

		if (selectedIds.size() > 0) {
			this.selectedContactsView.setVisibility(View.VISIBLE);
		} else {
			this.selectedContactsView.setVisibility(View.GONE);
		}
	}
	
	public void hideKeyboard() {
		hideKeyboard(searchBox);
	}
	

	/**
	 * Walks the set in insertion order, counting until it reaches index i. It returns null when i
	 * is negative or at least the set size. The walk is linear in i.
	 */
	public static Long getSelectedIdAt(Set<Long> as, int i) {
		Iterator<Long> iter = as.iterator();
		int count = 0;
		while (iter.hasNext()) {
			Long item = iter.next();
			if (count == i) {
				return item;
			} else {
				++count;
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			excludedIds = (ArrayList<Long>) bundle.getSerializable(SelectGroupMembersActivity.keyExistList);
			action = bundle.getString("action");
		}
       
    	// Example with a configured maximum of 50: creating a group allows 49 picks, creating a
    	// group call allows the call limit minus one, and adding to a group call allows the full
    	// call limit. Any other action keeps 50.
    	if (SelectGroupMembersActivity.actionSourceCreateGroup.equals(action)) {
    		maxSelect = maxSelect - 1;
    	} else if(SelectGroupMembersActivity.actionSourceCreateGroupCall.equals(action)) {
    		maxSelect = SomaConfigManager.getInstance().getGroupCallMemberLimit() - 1;
    	} else if(SelectGroupMembersActivity.actionSourceGroupCallAddUser.equals(action)) {
    		maxSelect = SomaConfigManager.getInstance().getGroupCallMemberLimit();
    	}    	
	
		// The set is static, so picks left from an earlier screen would otherwise carry over into
		// this one.
		selectedIds.clear();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface leaves selectionListener null, and every
			// use checks for that.
			selectionListener = (OnSelectionChangeListener) activity;
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Always refetches the full list first, so an empty or null key shows every candidate. A
	 * non-empty key keeps only matching items, then sorts and filters them.
	 */
	public void filterContacts(String key) {
		this.fetchData();
			if (key!=null&&key.length()>=1) {
                List<BaseContactItem> toRemove = new ArrayList<BaseContactItem>();
                for (BaseContactItem item : this.pendingItems) {
                    if (item.matchesQuery(key)) {
                        toRemove.add(item);
                    }
                }

                this.pendingItems.clear();
				Collections.sort(toRemove, new ContactComparator());	
				this.pendingItems = this.filterItems(toRemove, true);

				// Marks the first item of each run sharing an upper-cased first id letter. For
				// neighbours "Bob" then "bill", "Bob" gets true and "bill" gets false.
				for (int i = 0; i < this.pendingItems.size(); i++) {
					boolean head = i == 0
							|| pendingItems.get(i - 1).getId().toUpperCase()
									.charAt(0) != pendingItems.get(i).getId()
									.toUpperCase().charAt(0);
					pendingItems.get(i).setFavorite(head);
				}
			}

		this.updateAdapter();
	}

	@Override
	public void fetchData() {
		this.pendingItems.clear();
		List<BaseContactItem> tPendingItems = new ArrayList();
		List<ContactsModel> contactModels = ContactsHelper.getContacts(true);
		if (contactModels == null) {
			contactModels = new ArrayList<ContactsModel>();
		}
        	CurrentUser me = LoginedUserManager.getCurrentUser();
        	if (me == null) {
        		return;
        	}

		for (ContactsModel contact : contactModels) {
			if (contact == null) {
				continue;
			}
			UserModel user = UserDataManager.getUser(contact.getUserId());
			if (user == null) {
				continue;
			}
			if (excludedIds != null && excludedIds.contains(user.getUserId())) {
				continue;
			}

			// A non-baba user is also dropped from the selection, so an id picked earlier cannot
			// stay selected once the user is filtered out.
			if (!user.isBaba()) {
				selectedIds.remove(user.getUserId());
				continue;
			}

			if (BlockListHelper.isBlocked(user.getUserId())) {
				continue;
			}
			
			if (user.getUserId() == me.getUserId()) {
				continue;
			}			

			tPendingItems.add(new SelectableContactItem(this, user, this.listener));
		}
		
		List<FriendModel> friendList = FriendFacade.getFriends();
		if (!friendList.isEmpty()) {
			for (FriendModel friendModel : friendList) {
				if (friendList == null) {
					continue;
				}
				UserModel user = UserDataManager.getUser(friendModel.getUserId());
				if (user == null) {
					continue;
				}
				if (excludedIds != null && excludedIds.contains(user.getUserId())) {
					continue;
				}

				if (!user.isBaba()) {
					selectedIds.remove(user.getUserId());
					continue;
				}

				if (BlockListHelper.isBlocked(user.getUserId())) {
					continue;
				}
				
				if (user.getUserId() == me.getUserId()) {
					continue;
				}
				
				// Friends whose user has a contact id above zero are skipped, so only friends
				// without one are added here.
				if (user.getContactId() > 0) {
					continue;
				}
				
				tPendingItems.add(new SelectableContactItem(this, user, this.listener));
			}
		}

		Collections.sort(tPendingItems, new ContactComparator());
		this.pendingItems = this.filterItems(tPendingItems, true);

		for (int i = 0; i < tPendingItems.size(); i++) {
			boolean head = i == 0
					|| pendingItems.get(i - 1).getId().toUpperCase().charAt(0) != pendingItems
							.get(i).getId().toUpperCase().charAt(0);
			tPendingItems.get(i).setFavorite(head);
		}
		
    	AZusLog.d(TAG3, "size == " + pendingItems.size());
    	AZusLog.d(TAG3, "selected size == " + selectedIds.size());
		
		// Reports the count because the non-baba removals above may have shrunk the selection.
		if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(selectedIds.size());
        }
	}

	@Override
	protected void openUserChat(final UserModel model) {
		if (model == null) {
			return;
		}
		this.toggleSelection(model.getUserId());
		this.searchBox.setText(null);
	}

	/**
	 * Removes the id if present, else adds it. The cap check counts existing members too: with 3
	 * excluded, a cap of 49 and 46 picked, a 47th pick makes 50 > 49 and is undone.
	 */
	private void toggleSelection(long userId) {
		if (selectedIds.contains(userId)) {
			selectedIds.remove(userId);
		} else {
			selectedIds.add(userId);
			if (this.getSelectedCount() > maxSelect) {
				selectedIds.remove(userId);
				this.refreshAdapters();
				// With a listener, the method returns right after onLimitReached. Without one, it
				// falls through to the strip refresh and the count report below.
				if (this.selectionListener != null) {
					this.selectionListener.onLimitReached();
					return;
				}
			}

			this.selectedContactsView.refresh();
		}

		this.refreshAdapters();
		if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(selectedIds.size());
        }
	}

	public static Set<Long> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public boolean isUserChecked(long userId) {
		return selectedIds == null ? false : selectedIds.contains(userId);
	}

	/**
	 * Adds the ids passed in as existing members, so they use up part of the cap.
	 */
	private int getSelectedCount() {
		return excludedIds == null ? selectedIds.size() : selectedIds.size()
				+ excludedIds.size();
	}

	public void refreshAdapters() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		if (selectedAdapter != null) {
			selectedAdapter.notifyDataSetChanged();
			if (selectedIds.size() > 0) {
				this.selectedContactsView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = this.selectedContactsView
						.getLayoutParams();
				// In dp: 27 per pick plus 16 per gap. Three picks give 81 + 32 = 113; one pick
				// gives 27 + 9 = 36. From seven picks on (43·7 − 16 = 285), the 244 dp cap
				// applies.
				params.width = AppUtils.dpToPx(27.0F) * selectedIds.size()
						+ AppUtils.dpToPx(16.0F)
						* Math.abs(selectedIds.size() - 1);
				if (selectedIds.size() == 1) {
					params.width += AppUtils.dpToPx(9.0F);
				}
				if (params.width > AppUtils.dpToPx(244.0F)) {
					params.width = AppUtils.dpToPx(244.0F);
				}
				this.selectedContactsView.setLayoutParams(params);
			} else {
				this.selectedContactsView.setVisibility(View.GONE);
			}
		}
		updateSearchIcon();
	}
	
	public void removeSelected(Set<Long> adds) {
		selectedIds.removeAll(adds);
		this.refreshAdapters();
	}
	
	/**
	 * Adds are applied before removes, so an id that appears in both sets ends up unselected.
	 */
	public void updateSelection(Set<Long> adds, Set<Long> removes) {
		if(adds != null) {
			selectedIds.addAll(adds);
		}
		
		if(removes != null) {
			selectedIds.removeAll(removes);
		}
		
		this.refreshAdapters();
	}
	

	public int getSelectedSize() {
		if (selectedIds != null) {
			return selectedIds.size();
		}
		return 0;
	}
	
	/**
	 * Overridden to do nothing.
	 */
	@Override
	public void scrollToPosition(int item) {
		
	}
	
    private TextWatcher searchWatcher =  new TextWatcher() {
		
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
        	// Every edit refilters the whole list and then updates the magnifier for the new text.
        	filterContacts(s.toString());
        	
        	updateSearchIcon();
		}
	};
}
