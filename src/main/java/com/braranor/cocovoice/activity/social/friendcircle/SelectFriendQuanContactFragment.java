/*
 * Builds a contact picker: it lists local contacts who pass isBaba(), are not blocked and are not
 * the logged-in user, and lets the user tick them up to a cap. Ticked ids live in one static,
 * insertion-ordered set, which is shared by every instance and by the static getters. The list
 * rows, the horizontal strip of chosen contacts and the hosting activity's callback all read or
 * are told about that set. A search box re-runs the load and filter on each edit. The cap comes
 * from config and depends on the "action" argument.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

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

import com.braranor.baba.R;
import com.braranor.baba.activity.group.SelectGroupMembersActivity;
import com.braranor.baba.activity.group.SelectGroupMembersFragment;
import com.braranor.baba.activity.group.SelectedGroupMemberAdapter;
import com.braranor.baba.activity.group.groupitem.SelectGroupMemberItemData;
import com.braranor.cocovoice.activity.friendandcontact.ContactsFragment;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.ContactsSort;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.HorizontalListView;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectFriendQuanContactFragment extends ContactsFragment implements SelectGroupMemberItemData.IContainUser {
	private static final String TAG = SelectGroupMembersFragment.class.getSimpleName();

	public SelectFriendQuanContactFragment(){    
        super();    
    	} 
	
	private EditText searchBox;
	/**
	 * Ids passed in through the arguments; onCreate copies them into m_selectIds.
	 */
	private List<Long> preselectedIds;
	/**
	 * Starts at the group maximum; onCreate may change it according to sourceAction.
	 */
	private int maxSelectCount = SomaConfigMgr.getInstance().getGroupMaxNumberCount();
	private String sourceAction;
	private HorizontalListView selectedListView;
	public SelectedGroupMemberAdapter m_selected_adapter;
	/**
	 * Static, so a new fragment sees the previous one's picks until onCreate clears it. The
	 * LinkedHashSet order sets the chip order in the strip and the positions that getTarget
	 * resolves.
	 */
	public static Set<Long> m_selectIds = new LinkedHashSet<Long>();
	/**
	 * Stays null unless the host activity implements the interface; every notification is skipped
	 * while it is null.
	 */
	public SelectedListChangeCallBack callBack = null;

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		view.findViewById(R.id.contacts_head).setVisibility(View.VISIBLE);
		// Returning false hides the keyboard but still lets the list scroll and handle clicks.
		m_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideIME();
				return false;
			}
		});
		searchBox = (EditText) view.findViewById(R.id.search_box);
		searchBox.addTextChangedListener(searchTextWatcher);
		selectedListView = (HorizontalListView) view.findViewById(R.id.selectedContacts);
		// The adapter is built over the same live set, so notifyData only has to call
		// notifyDataSetChanged.
		m_selected_adapter = new SelectedGroupMemberAdapter(m_selectIds);
		selectedListView.setAdapter(m_selected_adapter);
		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a chip toggles an id that is already selected, which removes it. The
				// size check keeps getTarget from returning null before it is unboxed to long.
				if (m_selectIds.size() > position) {
					long uid = getTarget(m_selectIds, position);
					toggleSelection(uid);
				}
			}
		});
		if (m_selectIds.size() > 0) {
			selectedListView.setVisibility(View.VISIBLE);
		} else {
			selectedListView.setVisibility(View.GONE);
		}
	}
	
	public void hideIME(){
		hideIME(searchBox);
	}

	
	/**
	 * Walks the set in insertion order and returns the element at that position, or null when
	 * position is at or past the size. For example, {7, 3, 9} at position 1 gives 3.
	 */
	public static Long getTarget(Set<Long> uidList, int position) {
		Long uid;
		int currInx = 0;
		Iterator<Long> iterator = uidList.iterator();
		while (iterator.hasNext()) {
			uid = iterator.next();
			if (currInx == position) {
				return uid;
			}
			currInx++;
		}
		uid = null;
		return uid;
	}	


	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			preselectedIds = (ArrayList<Long>) bundle
					.getSerializable(SnsUploadActivity.extraShareToData);
			sourceAction = bundle.getString("action");
		}
		// For example, a group maximum of 50 gives 49 for group creation. For group calls the call
		// maximum is used instead: minus one when creating, unchanged when adding.
		if (SelectGroupMembersActivity.actionSourceCreateGroup.equals(sourceAction)) {
			maxSelectCount--;
		} else if (SelectGroupMembersActivity.actionSourceCreateGroupCall.equals(sourceAction)) {
			maxSelectCount = SomaConfigMgr.getInstance().getGroupCallMaxCount() - 1;
		} else if (SelectGroupMembersActivity.actionSourceGroupCallAddUser.equals(sourceAction)) {
			maxSelectCount = SomaConfigMgr.getInstance().getGroupCallMaxCount();
		}
		// Clearing is needed because the static set may still hold a previous instance's picks;
		// preselected ids are then re-added in their list order.
		m_selectIds.clear();
		if (preselectedIds != null && preselectedIds.size() != 0) {
			for(Long id : preselectedIds){
				m_selectIds.add(id);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, the exception is swallowed and
			// callBack stays null.
			callBack = (SelectedListChangeCallBack) activity;
		} catch (ClassCastException e) {

		}
	}
	
	/**
	 * The full list is rebuilt each time, so narrowing never compounds across edits. A null or
	 * empty key leaves the unfiltered list.
	 */
	public void showSearchResult(String key) {
		loadLocalContacts();

		if(key != null && key.length() >= 1){			
			List<ContatcsItemDataBase> tempList = new ArrayList<ContatcsItemDataBase>();
			for(ContatcsItemDataBase item : contactItemList){
				if(item.filter(key)){
					tempList.add(item);
				}				
			}	
			contactItemList.clear();
			Collections.sort(tempList, new ContactsSort());	
			contactItemList = addIndex(tempList,true);
			// A letter header shows on the first row and wherever the first sort-key letter,
			// uppercased, differs from the row before. For example, "adam", "Alex", "bob" give
			// true, false, true.
			for(int index = 0; index < contactItemList.size(); index++){
				boolean showIndex = false;
				if(index == 0){
					showIndex = true;
				}else{
					char preindex = contactItemList.get(index -1).getSortKey().toUpperCase().charAt(0);
					char currindex = contactItemList.get(index).getSortKey().toUpperCase().charAt(0);

					if(preindex != currindex ){
						showIndex = true;
					}else{
						showIndex = false;
					}
				}
				contactItemList.get(index).setShowIndex(showIndex);
			}
			
		}	
		
		refleshFriendList();
	}
	
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
        	
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                
             
        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Runs on every edit, including the programmatic clear in onItemClick.
        	showSearchResult(s.toString());
        	updateSearchIcon();
        	
        	
        }
	};	
	
	/**
	 * The magnifier shows only while nothing is selected and the box is empty. setBounds is
	 * required because setCompoundDrawables draws using the drawable's own bounds.
	 */
	private void updateSearchIcon() {
		if(searchBox == null ) return;
		if(this.isActive()){
		if (m_selectIds.size() > 0 || !TextUtils.isEmpty(searchBox.getEditableText())) {
			searchBox.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable magnifier = getResources().getDrawable(R.drawable.searchbar_magnifier);
			magnifier.setBounds(0, 0, magnifier.getMinimumWidth(), magnifier.getMinimumHeight());
			searchBox.setCompoundDrawables(magnifier, null, null, null);

		}
		}

	}

    @Override
    public void loadLocalContacts() {
		// Cleared first, so the early returns below leave an empty list rather than stale rows.
		contactItemList.clear();
		List<ContatcsItemDataBase> recordList = new ArrayList<ContatcsItemDataBase>();
		List<ContactsModel> contentList;
		contentList = ContactsHelper.loadAll(true);
		if (contentList == null || contentList.isEmpty()) {
			return;
		}
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if(currentUser == null){
			return;
		}
	

		for (ContactsModel contactsModel : contentList) {
			if (contactsModel == null) {
				continue;
			}
			UserModel user = UserHelper.getUserModel(contactsModel.getUserId());

			if (!user.isBaba()) {
				// Also drops such users from the selection, so preselected ids that can never be
				// listed are pruned here.
				m_selectIds.remove(user.getUserId());
				continue;
			}
			if(BlockHelper.isBlock(user.getUserId())){
				continue;
			}
			
			if (user.getUserId() == currentUser.getUserId()) {
				continue;
			}
			recordList.add(new SelectGroupMemberItemData(this, user, itemClickImpl));

		}
		Collections.sort(recordList, new ContactsSort());
		contactItemList = addIndex(recordList,true);
	
		for(int index = 0; index < recordList.size(); index++){
			boolean showIndex = false;
			if(index == 0){
				showIndex = true;
			}else{
				char preindex = contactItemList.get(index -1).getSortKey().toUpperCase().charAt(0);
				char currindex = contactItemList.get(index).getSortKey().toUpperCase().charAt(0);

				if(preindex != currindex ){
					showIndex = true;
				}else{
					showIndex = false;
				}
			}
			recordList.get(index).setShowIndex(showIndex);
		}
		// Reports the count after that pruning.
		if(callBack != null){
			callBack.selectedListChange(m_selectIds.size());
		}
	}   
    
    @Override
    protected void onItemClick(final UserModel userModel) {
		if (userModel == null) {
			return;
		}
		toggleSelection(userModel.getUserId());
		// Clearing the box fires the watcher, which restores the unfiltered list after each pick.
		searchBox.setText(null);
	}
    
    /**
     * An add is tried first, then checked against the cap. For example, with a cap of 49 and 49
     * chosen, the 50th makes the size 50, so it is removed again and exceedMaxNum is raised. The
     * early return happens only when a callback exists; otherwise the flow falls through to the
     * scroll and refresh below.
     */
    private void toggleSelection(long id) {
    	if (m_selectIds.contains(id)) {
			m_selectIds.remove(id);
		} else {
			m_selectIds.add(id);
			if (getSelectedCount() > maxSelectCount) {
				m_selectIds.remove(id);
				notifyData();
				if (callBack != null) {
					callBack.exceedMaxNum();
					return;
				}
			}
			// New ids go to the end of the insertion order, so scrolling to the end shows the chip
			// just added.
			selectedListView.scrollToEnd();
		}
		notifyData();
		if(callBack != null){
			callBack.selectedListChange(m_selectIds.size());
		}
    }
    
	/**
	 * Returns the live static set, so callers see and make later changes.
	 */
	public static  Set<Long> getIdList() {
		return m_selectIds;
	}

	@Override
	public boolean containsUser(long userId) {
		if (m_selectIds == null) {
			return false;
		}
		return m_selectIds.contains(userId);
	}
	
	/**
	 * The result is always m_selectIds.size().
	 */
	private int getSelectedCount(){
		if (preselectedIds == null) {
			m_selectIds.size();
		} else {
			int total = m_selectIds.size() + preselectedIds.size();
		}
		return m_selectIds.size();
	}

	/**
	 * Refreshes the row checkmarks and the chip strip, then the search icon.
	 */
	public void notifyData() {
		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
		if (m_selected_adapter != null) {
			m_selected_adapter.notifyDataSetChanged();
			if (m_selectIds.size() > 0) {
				selectedListView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = selectedListView.getLayoutParams();
				// The width allows 27dp per chip plus 16dp per gap. Three chips give 81+32=113dp,
				// one chip gives 27+9=36dp after the extra below, and ten chips give 414dp, which
				// is clamped to 244dp.
				params.width = HelperFunc.dp(27.0f) * m_selectIds.size() + HelperFunc.dp(16.0f) * Math.abs(m_selectIds.size() - 1);
				if (m_selectIds.size() == 1) {
					params.width += HelperFunc.dp(9.0f);
				}
				if (params.width > HelperFunc.dp(244.0f)) {
					params.width = HelperFunc.dp(244.0f);
				}
				selectedListView.setLayoutParams(params);
			} else {
				selectedListView.setVisibility(View.GONE);
			}
		}
		updateSearchIcon();
	}

	@Override
	public void updateSubTitle(int size) {
		// do nothing
	}

    public void clearAndNotify(Set<Long> removeIdList) {
    	m_selectIds.removeAll(removeIdList);
    	notifyData();
    }
    
    /**
     * Additions run before removals, so an id in both sets ends up unselected. Neither path checks
     * maxSelectCount or the callback.
     */
    public void dealDataAndNotify(Set<Long> appendIdList, Set<Long> removeIdList) {
    	if (appendIdList != null) {
    		m_selectIds.addAll(appendIdList);
    	}
    	if (removeIdList != null) {
    		m_selectIds.removeAll(removeIdList);
    	}
    	notifyData();
    }

    public int getSelectedSize() {
    	if (m_selectIds != null) {
    		return m_selectIds.size();
    	}

    	return 0;
    }
    
    /**
     * Same live set as getIdList.
     */
    public Set<Long> getSelected() {
    	return m_selectIds;
    }
    
	/**
	 * selectedListChange gets the current size after each toggle and after each contact load;
	 * exceedMaxNum fires when an add is refused for going past the cap.
	 */
	public interface SelectedListChangeCallBack {
		public void selectedListChange(int selectSize);

		public void exceedMaxNum();
	}
}
