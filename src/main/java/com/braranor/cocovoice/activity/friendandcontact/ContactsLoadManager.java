/*
 * Rebuilds the contact table from the device address book, one process-wide instance at a time.
 * The readcontact_end and getmatchusers_end broadcasts, or a direct loadLocalContacts call, start
 * a query on an AbstractRefreshUIThread that runs loadContactsToDb. Each pass does work only after
 * the first user match has happened. It maps every address-book phone to at most one ContactsModel
 * per user id, passes the list to ContactsHelper with the firstLoad flag and then broadcasts
 * ACTION_LOADCONTACTS_END.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.contacts.sync.syncoperation.SyncContactsManager;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactDB;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactPhoneBean;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactsFactory;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.bizlogicservice.contacts.GetMatchUserManager;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 * 功能描述：通讯录加载
 *******************************************************************************/
public class ContactsLoadManager {
    private static ContactsLoadManager instance;
    private AbstractRefreshUIThread refreshThread;
    public final static String ACTION_LOADCONTACTS_END = "contactsloadmanager_action_loadcontacts_end";
    /**
     * True until one pass gets past the first-match check; clear sets it back so the next pass
     * counts as a first load again.
     */
    private boolean firstLoad = true;

    /**
     * Created once by getInstance, so the receiver and the contact-change registration happen only
     * once.
     */
    private ContactsLoadManager() {
        refreshThread = new AbstractRefreshUIThread() {
            @Override
            protected void loadUIData() {
                loadContactsToDb();
            }
        };
        refreshThread.setSleepTime(2000);
        registerLocalReceiver();

        SyncContactsManager.getInstance().registerContactsChange();
    }

    public static ContactsLoadManager getInstance() {
        if (instance == null) {
            instance = new ContactsLoadManager();
        }
        return instance;
    }

    private void registerLocalReceiver() {
        ContactsChangeReceiver contactsChangeReceiver = new ContactsChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_readcontact_end");
        filter.addAction("action_getmatchusers_end");
        CocoLocalBroadcastUtil.registerLocalBroadCast(contactsChangeReceiver, filter);
    }

    public void loadLocalContacts() {
        refreshThread.startQuery();
    }

    class ContactsChangeReceiver extends BroadcastReceiver {
        public ContactsChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both broadcast actions lead to the same query start.
            loadLocalContacts();
        }
    }

    private void loadContactsToDb() {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            AZusLog.i("ContactLoadReceiver", "null");
            return;
        }

        // Until the first match has happened a pass does nothing: no table update, no loaded flag
        // and no end broadcast.
        if (GetMatchUserManager.isFirstMatched()) {
            HashSet<AndroidContactDB> contactsList = AndroidContactsFactory.getAllContactsSet();
            if (contactsList == null || contactsList.isEmpty()) {
            } else {
                Map<Long, ContactsModel> map = new HashMap<Long, ContactsModel>();
                for (AndroidContactDB contact : contactsList) {
                    if (contact.getPhoneBeanMap() != null) {
                        Collection<AndroidContactPhoneBean> c = contact.getPhoneBeanMap().values();
                        for (AndroidContactPhoneBean phone : c) {
                            // Each phone becomes a user id through the current user's country
                            // code; ids of 0 and the user's own id are skipped.
                            long userId = FormatUserIdHelper.getFormatUserid(Integer.parseInt(user.getCountry()), phone.getPhoneOriginal());
                            if (0 != userId && userId != user.getUserId()) {
                                ContactsModel model = new ContactsModel();
                                model.setUserId(userId);
                                model.setContactId(contact.getId());
                                model.setFirstName(contact.getFirstName());
                                model.setLastName(contact.getLastName());
                                model.setMiddleName(contact.getMiddleName());
                                model.setHasAvatarInLocalAddress(contact.avatarAvailable());
                                // When several address-book entries share a user id, the one whose
                                // contact id has the lower getContactIdIndex wins. Example: with
                                // indexes 7 and 3, the entry at 3 is kept.
                                if (map.get(userId) == null ||
                                        AndroidContactsFactory.getContactIdIndex(map.get(userId).getContactId()) > AndroidContactsFactory.getContactIdIndex(model.getContactId())) {
                                    map.put(userId, model);
                                }
                            }
                        }
                    }
                }

                List<ContactsModel> models = new ArrayList<ContactsModel>();
                for (ContactsModel model : map.values()) {
                    models.add(model);
                }

                ContactsHelper.checkAllContacts(models, firstLoad);
                contactsList.clear();
            }

            // Runs even when the address book is empty, so listeners still get the end broadcast.
            ContactsHelper.setContactLoaded();
            CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_LOADCONTACTS_END));
            firstLoad = false;
        }
    }

    public void clear() {
        firstLoad = true;
    }

}
