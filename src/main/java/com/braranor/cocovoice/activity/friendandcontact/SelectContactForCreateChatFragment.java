/*
 * Lists the contacts that can start a one-to-one chat and opens that chat on tap.
 * loadLocalContacts keeps only unblocked contacts who are app users, sorts and indexes them, and
 * replaces the static cachedCanChatUserLists with them; onDestroy clears that cache. Each change
 * in the search box reloads the full list and then filters it, so a query never narrows a previous
 * result. The shown count goes to the host through GetAllContactsCallBack when the host is a
 * SelectContactForCreateChatActivity.
 */
package com.braranor.cocovoice.activity.friendandcontact;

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
import com.braranor.cocovoice.activity.base.BaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.contacts.SelectContactForCreateChatActivity;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.item.LocalContactsItemData;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.ContactsSort;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelectContactForCreateChatFragment extends ContactsFragment {

	/**
	 * Replaced by a fresh list on each non-empty load, so a reader holding the old reference keeps
	 * the old snapshot; an empty load leaves the previous cache in place.
	 */
	public static List<ContactsModel> cachedCanChatUserLists = new CopyOnWriteArrayList<ContactsModel>();
	private EditText searchBox;
	private GetAllContactsCallBack callback;
	
	private TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// Only the finished text is used: it refilters the list and toggles the search icon.
		@Override
		public void afterTextChanged(Editable s) {
			showSearchResult(s.toString());
			updateSearchIcon();
		}
	};
	
	@Override
	public void loadLocalContacts() {
			
		contactItemList.clear();
		// A null or empty result leaves contactItemList empty and the cache unchanged.
		List<ContactsModel> list = ContactsHelper.loadAll(true);
		if(list!=null&&!list.isEmpty()){
			List<ContatcsItemDataBase> usersList = new ArrayList<ContatcsItemDataBase>();
			List<ContactsModel> canchatList = new ArrayList<ContactsModel>();
			for (ContactsModel cm : list) {
				if(!BlockHelper.isBlock(cm.getUserId())){
					UserModel userModel = UserHelper.getUserModel(cm.getUserId());
					if(ContactsHelper.isBabaUser(userModel.getUserId())){
						canchatList.add(cm);
						usersList.add(new LocalContactsItemData(userModel,itemClickImpl));
					}
				}
			}
			cachedCanChatUserLists = new CopyOnWriteArrayList<ContactsModel>(canchatList);
			Collections.sort(usersList, new ContactsSort());
			// contactItemList takes the indexed list; the flags below are set on the sorted items
			// themselves.
			contactItemList = addIndex(usersList,true);
			int size = usersList.size();
			if(size>0){
				for(int i=0; i<size; i++) {
					boolean isFirst = false;
					if( i == 0 ){
						isFirst = true;
					}else{
						// An item shows its index when it is first or its sort key's upper-cased
						// first letter differs from the previous one; e.g. adam, Anna, bob give
						// true, false, true.
						isFirst = usersList.get(i-1).getSortKey().toUpperCase().charAt(0) != usersList.get(i).getSortKey().toUpperCase().charAt(0);
					}
					usersList.get(i).setShowIndex(isFirst);
				}
			}
		}	
	}
	/**
	 *	搜索框图标
	 */
	private void updateSearchIcon(){
		if(searchBox != null && isActive()){
			if(!TextUtils.isEmpty(searchBox.getEditableText())){
				// Once text is present, the magnifier is removed.
				searchBox.setCompoundDrawables(null, null, null, null);
			}else{
				Drawable mDrawable = getResources().getDrawable(R.drawable.searchbar_magnifier);
				// setCompoundDrawables needs bounds already set, so they take the drawable's
				// minimum size.
				mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
				searchBox.setCompoundDrawables(mDrawable,null, null, null);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void showSearchResult(String result) {
		// Always starts from the freshly reloaded full list; a null or empty query keeps it as is.
		loadLocalContacts();
		if (result == null || result.length() < 1) {
		} else {

			ArrayList<ContatcsItemDataBase> selectList = new ArrayList<ContatcsItemDataBase>();
			for (ContatcsItemDataBase item : contactItemList) {
				if (item.filter(result)) {
					selectList.add(item);
				}
			}
			contactItemList.clear();

			Collections.sort(selectList, new ContactsSort());
			// The matches are re-sorted and re-indexed, then index flags are recomputed over the
			// whole resulting list by the same first-letter rule.
			contactItemList = addIndex(selectList, true);
			int size = contactItemList.size();
			if(size>0){
				for(int i=0; i<size; i++) {
					boolean isFirst = false;
					if( i == 0 ){
						isFirst = true;
					}else{
						isFirst = contactItemList.get(i-1).getSortKey().toUpperCase().charAt(0) != contactItemList.get(i).getSortKey().toUpperCase().charAt(0);
					}
					contactItemList.get(i).setShowIndex(isFirst);
				}
			}
		}
		
		// The list is refreshed whether or not a query was given.
		refleshFriendList();
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		view.findViewById(R.id.contacts_head).setVisibility(View.VISIBLE);
		searchBox = (EditText)view.findViewById(R.id.search_box);
		
		searchBox.addTextChangedListener(searchWatcher);
		
		m_listview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BaseFragment.hideIME(searchBox);
				// Returning false lets the list still handle the touch after the keyboard is
				// hidden.
				return false;
			}
			
		});

	}
	
	/**
	 * This list has no header row.
	 */
	@Override
	protected void setHeader()
	{
		
	}

	@Override
	protected void onItemClick(UserModel um)
	{
		// Opens the chat, closes the picker and asks the tab host to switch to tab 1.
		ChatUtil.startP2pChatActivity(getContext(), um.getUserId() + "");
		((Activity)getContext()).finish();
		Intent intent = new Intent("action_changetab");
		intent.putExtra("tabActiveIndex", 1);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}	
	
	@Override
	public void updateSubTitle(int count){
		if(callback!=null){
			callback.getContactsCount(count);
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Any other host leaves callback null, and updateSubTitle then does nothing.
		try{
			callback = (SelectContactForCreateChatActivity)activity;
		}catch(ClassCastException e){
			
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the shared static cache, which every holder of the current list then sees as
		// empty.
		cachedCanChatUserLists.clear();
	}
}
