/*
 * Shows a contacts list of forward targets, with a search header that narrows the adapter's items
 * as the user types. The list is rebuilt with sorted favourite groups first, followed by sorted
 * contacts that are not blocked and are app users or support free SMS. Clicks are handed to a
 * ContactItemObserver instead of the parent's handling, and group ids are resolved to a GroupModel
 * first. From the first non-empty query until the box is cleared, originalData keeps the
 * unfiltered items, and every query filters against it.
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
import com.braranor.cocovoice.activity.friendandcontact.ContactsBaseSort;
import com.braranor.cocovoice.activity.friendandcontact.ContactsFragment;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.item.FavouriteGroupItemData;
import com.braranor.cocovoice.activity.friendandcontact.item.LocalContactsItemData;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsForwardFragment extends ContactsFragment {
    protected boolean isForward = true;
    private LinearLayout searchBar;
    private View emptyView;
    private EditText searchBox;
    /**
     * Holds the full item list while a non-empty search is active and is null otherwise. Because
     * filtering reads from it, each query searches the whole list rather than the previous result.
     */
    private ArrayList<ListItemData> originalData;

	private  TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {	
			// Filtering runs after every edit, using the whole current text.
			filterContacts(s.toString());
		}
	}; 
	
	@Override
	protected void setEmptyView(View rootView) {
	    // The inherited empty placeholder stays hidden. This fragment shows its own text_em view
	    // only when a search finds nothing.
	    View layout  = rootView.findViewById(R.id.contact_empty);
	    layout.setVisibility(View.GONE);
	}
	
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // This text_em view is the one that filterContacts and restoreFullList show and hide.
        emptyView = rootView.findViewById(R.id.text_em);
    }
	
	@Override
	protected void initSearchBar() {
		 	searchBar = (LinearLayout) LayoutInflater.from(getContext())
	                .inflate(R.layout.listview_search_contact, null);
	        searchBox = (EditText) searchBar.findViewById(R.id.search_box);
	        searchBox.addTextChangedListener(searchWatcher);
	        m_listview.addHeaderView(searchBar);
	        // A touch-down anywhere on the list hides the soft keyboard. Returning false lets the
	        // list still handle the touch for scrolling and clicks.
	        m_listview.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    CocoBaseActivity.hideIME(searchBox);
	                }
	                return false;
	            }
	        });
	       // Passes 43dp, converted to pixels for the screen density, as the extra height of the
	       // header.
	       m_listview.setHeaderExtraHeight((int)HelperFunc.dip2px(43));
	}
	
	private void filterContacts(String s) {
		// Edits made before the adapter exists are ignored.
		if(m_adapter == null ) return;
		if(TextUtils.isEmpty(s)) {
			restoreFullList();
		}else {
		    // The snapshot is taken only on the first non-empty query. Typing "a" and then "ab"
		    // therefore filters both queries against the full list.
		    if(originalData == null) {
		        originalData = new ArrayList<ListItemData>();
		        originalData.addAll(m_adapter.getData());
		    }
            ArrayList<ListItemData> newData = new ArrayList<ListItemData>();
            for(ListItemData data : originalData) {
                // Each item decides whether it matches through its own filter method.
                if(data.filter(s)) {
                    newData.add(data);
                }
            }
            m_adapter.setData(newData);
            // The no-results text shows only when no item matched.
            emptyView.setVisibility(newData.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	private void restoreFullList() {
	    if(m_adapter != null) {
            // Puts the snapshot back, then clears it so the next query takes a fresh copy of the
            // adapter's data.
            m_adapter.setData(originalData);
	    }
        emptyView.setVisibility(View.GONE);
        originalData = null;
	}

    public void setContactItemObserver(ContactItemObserver observer) {
        this.observer = observer;
    }
    private ContactItemObserver observer;
    
    /**
     * Receives the target the user picked, either a contact or a group.
     */
    public interface ContactItemObserver {
        public void onContactItemClick(UserModel model);
        public void onContactItemClick(GroupModel model);
    }
    
    
	/**
	 * Rebuilds contactItemList. It is always reassigned, so favourites show even when there are no
	 * contacts.
	 */
	@Override
	public void loadLocalContacts() {
		contactItemList.clear();

		List<ContatcsItemDataBase> f_data = new ArrayList<ContatcsItemDataBase>();
		// 加入收藏
		List<GroupInfo> infolicst = SettingHelper.getFavouriteGroups();
		// The non-empty check keeps get(0) and get(max - 1) in range. After sorting, the last
		// favourite gets the footer line and the first shows the index header. With a single
		// favourite, both flags land on that one item.
		if (null != infolicst && infolicst.size() != 0) {
			for (GroupInfo groupInfo : infolicst) {
				f_data.add(new FavouriteGroupItemData(groupInfo, itemClickImpl));
			}
			Collections.sort(f_data, new ContactsBaseSort());
			int max = f_data.size();
			f_data.get(max - 1).setShowFootLine(true);
			f_data.get(0).setShowIndex(true);
		}

		List<ContactsModel> list = ContactsHelper.loadAll(true);

		if (list != null && !list.isEmpty()) {
			List<ContatcsItemDataBase> data = new ArrayList<ContatcsItemDataBase>();
			for (ContactsModel contactsModel : list) {
				// Blocked contacts are left out.
				if(BlockHelper.isBlock(contactsModel.getUserId()))
					continue;
				
				// Only contacts who are app users or support free SMS are listed. The row is built
				// from that user's UserModel.
				if(ContactsHelper.isBabaUser(contactsModel.getUserId()) || SomaConfigMgr.getInstance().supportFreeSms(contactsModel.getUserId())) {
				    UserModel userModel =  UserHelper.getUserModel(contactsModel.getUserId());
			        data.add(new LocalContactsItemData(userModel, itemClickImpl));
				}
			}
			Collections.sort(data, getSort());
			for (int i = 0; i < data.size(); i++) {
				// An item shows an index header when it is first, or when the upper-cased first
				// letter of its sort key differs from the previous item's. For sort keys "adam",
				// "Ann", "bob", the header appears on "adam" and "bob" but not on "Ann".
				boolean showIndex = i==0 ||data
						.get(i - 1)
						.getSortKey()
						.toUpperCase().charAt(0) != data.get(i)
						.getSortKey()
						.toUpperCase().charAt(0);
				data.get(i).setShowIndex(showIndex);
			}
			// Contacts are appended after the favourites block.
			f_data.addAll(data);
		}
		contactItemList =  f_data;

	}
	
	@Override
	protected void onItemClick(UserModel model) {
	    if(observer !=null)
	        observer.onContactItemClick(model);
	}

	@Override
	protected void onItemClick(long groupId) {
		// The group id is looked up first. If no group is found, or no observer is set, the click
		// is dropped.
		GroupModel group = GroupHelper.getGroupModel(groupId);
		if(group != null && observer != null)
			observer.onContactItemClick(group);
		
	}
}
