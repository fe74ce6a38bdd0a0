/*
 * Builds a contact picker whose rows depend on the action argument. For the block action it lists
 * users other than blocked ones, the current user and those flagged isBabaTeam or isSomaNews,
 * keeping only users with a one-to-one session or a contact entry. For the add-to-existing action
 * it lists the user of every contact. Any other action yields an empty list; rows are sorted with
 * ContactsBaseSort and indexed, and the shown count goes to a SelectContacts2Activity host.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import android.app.Activity;
import android.os.Bundle;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.item.SelectContactsItemData;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectContactsFragment extends ContactsBaseFragment {

	/**
	 * Read from the arguments in onCreate; both stay null without arguments.
	 */
	String phoneNumber;
	String action;
	private GetAllContactsCallBack callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		if(arguments != null){
			phoneNumber = arguments.getString(SelectContacts2Activity.EXTRA_PHONE_NUMBER);
			action = arguments.getString(SelectContacts2Activity.EXTRA_ACTION);
		}
	}
	
	@Override
	public void loadLocalContacts() {
		contactItemList.clear();
		List<ContatcsItemDataBase> usersList = new ArrayList<ContatcsItemDataBase>();
		
		if(SelectContacts2Activity.BLOCK_CONTACTS_ACTION.equals(action)){
			//全部联系人
			List<UserModel> list = UserHelper.loadAll(false);	
			// These early returns leave contactItemList cleared, so the list shows nothing.
			if(list == null || list.isEmpty()){
				return;
			}
			CurrentUser current = LoginedUserMgr.getCurrentLoginedUser();
			if (current == null) {
				return;
			}
			List<Long> userids = SessionHelper.getAllP2pSessionUid();
			for(UserModel um : list){
				// Null entries, blocked users, the logged-in user and users flagged isBabaTeam or
				// isSomaNews are never offered.
				if(um == null || BlockHelper.isBlock(um.getUserId()) || um.getUserId() == current.getUserId()||um.isBabaTeam()||um.isSomaNews()){
					continue;
				}
				//有会话能添加
				if(userids != null && userids.contains(um.getUserId())){
					usersList.add(new SelectContactsItemData(um,phoneNumber,action));
					continue;
				}
				//是联系人能添加
				if(um.getContact() != null){
					usersList.add(new SelectContactsItemData(um,phoneNumber,action));
					continue;
				}
			}
		}else if(SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION.equals(action)){
			//join into contact
			List<ContactsModel> contactList = ContactsHelper.loadAll(true);//得到所有联系人

			if(contactList == null || contactList.isEmpty()){
				AZusLog.i("loadLocalContacts","null");
				return;
			}
			AZusLog.i("loadLocalContacts",""+contactList.size());
			// This branch has no block filter: every contact's user becomes a row.
			for (ContactsModel cm : contactList) { //查找到所有联系人的cm
				UserModel um = UserHelper.getUserModel(cm.getUserId());
				usersList.add(new SelectContactsItemData(um,phoneNumber,action));	
			}	
			
		}
		// Sorted before indexing; with an unknown action this indexes an empty list.
		Collections.sort(usersList, new ContactsBaseSort());
		this.contactItemList = this.addIndex(usersList, true);
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try{
			// Any other host leaves callback null, so no count is reported.
			callback = (SelectContacts2Activity)activity;
		}catch(ClassCastException e){
			
		}
	}
	
	@Override
	public void updateSubTitle(int count){
		if(callback!=null){
			callback.getContactsCount(count);
		}
	}
	
}
