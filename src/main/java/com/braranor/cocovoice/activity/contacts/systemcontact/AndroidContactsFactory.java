/*
 * Keeps a process-wide cache of the device's address-book contacts in static collections, loaded
 * through AndroidCotactsFactory_2_0. getAllContacts(reload) loads when nothing is cached or a
 * reload is asked for. It hands recently contacted numbers to SystemPhoneAndSmsManager, swaps in
 * the new contacts, fills the sorted id list and indexes contacts by phone. Loaders and readers
 * synchronize on the loaded flag object, so a reader waits for a load in progress. An empty load
 * sets loadFailed and broadcasts CONTACT_LOAD_FAIL, and checkLoadContactOnResume then asks
 * ContactsLoadManager to load again.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import com.braranor.cocovoice.activity.friendandcontact.ContactsLoadManager;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.SystemPhoneAndSmsManager;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 安卓联系人缓存
 * 在安卓联系人查询程序中缓存联系人query结果
 */
public class AndroidContactsFactory {
    public final static String TAG = AndroidContactsFactory.class.getSimpleName();
    public final static String CONTACT_LOAD_FAIL = "CONTACT_LOAD_FAIL";
    
    /**
     * Not final: each load replaces it with the map built by AndroidCotactsFactory_2_0.
     */
    private static HashMap<Integer, AndroidContactDB> contactsById = new HashMap<Integer, AndroidContactDB>();
    /**
     * Keyed by raw phone text, while contactByPhone is keyed by the derived number and
     * phoneNameMap maps raw text to getName. Only indexContacts fills these maps.
     */
    private final static Map<String, AndroidContactDB> contactByOriginalPhone = new ConcurrentHashMap<String, AndroidContactDB>();
    private final static Map<String, AndroidContactDB> contactByPhone = new ConcurrentHashMap<String, AndroidContactDB>();
    private final static Map<String, String> phoneNameMap = new ConcurrentHashMap<String, String>();
    /**
     * Contact ids in the order of the platform sort query. Because the list is final, each load
     * refills it in place.
     */
    private final static List<Integer> sortedIds = new LinkedList<Integer>();
    private final static AtomicBoolean loaded = new AtomicBoolean(false);//为true时，表示contactsById已经从db或query中读取出来
    /**
     * Set when a load returns no contacts. A non-empty load or checkLoadContactOnResume clears it.
     */
    private static AtomicBoolean loadFailed = new AtomicBoolean();

    /**
     * 获取手机通讯录联系人列表
     * @return
     */
    public static Map<Integer, AndroidContactDB> getAllContacts(){
        return getAllContacts(false);
    }
    
    /**
     * 获取手机通讯录联系人set
     * @return
     */
    public static HashSet<AndroidContactDB> getAllContactsSet(){
        // Copies the values into a new set. AndroidContactDB keeps Object equality, so each
        // contact instance appears once.
        return new HashSet<AndroidContactDB>(getAllContacts(false).values());
    }
    
    /**
     * 异步获取手机通讯录联系人列表
     */
    public static void asyncLoadAllContacts() {
        // Warms the cache on a worker thread, and the returned copy is discarded.
        ThreadUtil.runTask(new Runnable() {
            
            @Override
            public void run() {
                getAllContacts();
            }
        }, "asyncLoadAllContactsThread");
    }
    
    /**
     * 获取手机通讯录联系人列表
     * @param reload
     * @return
     */
    public static Map<Integer,AndroidContactDB> getAllContacts(boolean reload){
        // If the load throws, this map stays empty and is the one returned.
        HashMap<Integer, AndroidContactDB> retcontactsById = new HashMap<Integer, AndroidContactDB>();
        synchronized (loaded) {
            
            try {

                // A concurrent caller blocks on the lock during a load, then finds loaded true and
                // only clones.
                if (!loaded.get() || reload) {
                    loaded.set(false);
                    long currtime = System.currentTimeMillis();
                    HashMap<Integer, AndroidContactDB> contactsTemp = AndroidCotactsFactory_2_0.getAllContacts();
                    // An empty result still replaces the cache with an empty map and marks it
                    // loaded.
                    if (contactsTemp == null || contactsTemp.isEmpty()) {
                        loadFailed.set(true);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(CONTACT_LOAD_FAIL));
                    } else {
                        loadFailed.set(false);
                    }
                    List<SystemCallAndSmsModel> recentContcats = new ArrayList<SystemCallAndSmsModel>();
                    // Adds one entry per phone bean with a positive last contact time, so a
                    // contact with two called numbers gives two entries.
                    try {
                        Collection<AndroidContactDB> androidContactDBs = contactsTemp.values();
                        for (AndroidContactDB androidContactDB : androidContactDBs) {
                            Collection<AndroidContactPhoneBean> androidContactPhoneBeans = androidContactDB.getPhoneBeans();
                            for (AndroidContactPhoneBean androidContactPhoneBean : androidContactPhoneBeans) {
                                if (androidContactPhoneBean.last_timecontacted > 0) {
                                    SystemCallAndSmsModel model = new SystemCallAndSmsModel();
                                    model.last_timecontacted = androidContactPhoneBean.last_timecontacted;
                                    model.timesContacted = androidContactPhoneBean.timesContacted;
                                    model.originalPhone = androidContactPhoneBean.getPhoneOriginal();
                                    recentContcats.add(model);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    SystemPhoneAndSmsManager.getInstence().setRecentList(recentContcats);
                    // Empties the shared collections, including the previous contactsById map,
                    // before the swap. Maps handed out earlier are clones and keep their contents.
                    clearData();
                    contactsById = contactsTemp;

                    if (HelperFunc.isEmpty(contactsById) == false) {
                        // Appends ids to the emptied sortedIds and stores each contact's sortKey.
                        AndroidCotactsFactory_2_0.getSortedIds(sortedIds, contactsById);
                    }
                    AZusLog.i(TAG,"AndroidCotactsFactory_2_0 loadcontact cost--"+(System.currentTimeMillis() - currtime) );
                    AZusLog.i(TAG,"AndroidCotactsFactory_2_0 loadcontact mAllContacts.size--"+contactsById.size() );
                    indexContacts(contactsById);
                    // Set last, so a failure anywhere above leaves the cache to be reloaded on the
                    // next call.
                    loaded.set(true);
                }
                // Shallow copy: callers get their own map, but it holds the same AndroidContactDB
                // objects as the cache.
                retcontactsById = (HashMap)contactsById.clone();
            } catch (Exception e) {
                AZusLog.e(TAG, e);
                loaded.set(false);
            }
        }
        return retcontactsById;
    }

    /**
     * 获取某个联系人的位置
     * @param contactId
     * @return
     */
    public static int getContactIdIndex(int contactId) {
        // Waits for any load in progress. Gives -1 before a load or for a contact left out of the sort
        // query. The list search is linear.
        synchronized (loaded) {
            return sortedIds.indexOf(contactId);
        }
    }

    /**
     * The loop variable holds the derived phone key, and getOriginalPhone maps it back to raw
     * text. A number shared by several contacts ends up pointing to whichever contact is iterated
     * last. getName cannot return null here, because any contact reaching the put has a non-empty
     * phone for its fallback; the ConcurrentHashMap would reject a null value.
     */
    private static void indexContacts(Map<Integer, AndroidContactDB> contacts) {
        for (Map.Entry<Integer, AndroidContactDB> c : contacts.entrySet()) {
            AndroidContactDB contact = c.getValue();
            for (String originalPhone : contact.getPhones()) {
            	if(!TextUtils.isEmpty(originalPhone)){
            		contactByOriginalPhone.put(contact.getOriginalPhone(originalPhone), contact);
                    phoneNameMap.put(contact.getOriginalPhone(originalPhone), contact.getName());
                    contactByPhone.put(originalPhone, contact);
            	}
            }

        }
    }

    /**
     * 根据系统联系人id获取联系人
     * @param id
     * @return
     */
    public static AndroidContactDB getContactByContactId(Integer id) {
        // Returns the cached instance itself, or null before a load or for an unknown id. It does
        // not start a load.
        synchronized (loaded) {
            return contactsById.get(id);
        }

    }

    /**
     * 获取缓存好的手机号及其联系人的map
     * @return
     */
    public static Map<String, String> getContactPhoneNameMap() {
        synchronized (loaded) {
            // The copy is taken under the lock, so a load in progress finishes first.
            return new ConcurrentHashMap<String, String>(phoneNameMap);
        }
    }

    /**
     * 获取通讯录联系人id，已排序
     * @return
     */
	public static List<Integer> getSortedIds() {
		synchronized (loaded) {
			return new LinkedList<Integer>(sortedIds);
		}
	}
	
	/**
	 * 检测是否允许读取联系人手机号
	 * @return
	 */
	public static boolean hasAllowReadContacts() {
	    return true;
	}
	
	/**
	 * 允许读取联系人手机号
	 * @param query
	 */
	public static void allowReadContacts(boolean query) {
		SettingHelper.saveSetting("allow_upload_contacts", query);
	}
	
	/**
	 * 清除缓存
	 */
	public static void clear(){
	    // The observer is unregistered after the lock is released. The next load that gets a
	    // cursor registers a new one.
	    synchronized (loaded) {
	        loaded.set(false);
	        clearData();
	    }
	    AndroidCotactsFactory_2_0.unRegisterContactsContentObserver();
	}
	
	/**
	 * 清除数据
	 */
	public static void clearData(){
	    // Takes no lock of its own. getAllContacts and clear call it while holding loaded.
	    contactsById.clear();
	    contactByOriginalPhone.clear();
	    contactByPhone.clear();
	    phoneNameMap.clear();
	    sortedIds.clear();
	}

    /**
     * 检测是否从上次加载联系人失败
     */
    public static void checkLoadContactOnResume()
    {
        // Acts only after an empty load. The flag is cleared first, so repeated resumes start one
        // retry until a later load fails again.
        if (!loadFailed.get()) {
            return;
        }
        loadFailed.set(false);
        AZusLog.i("AndroidContactsFactory", "checkLoadContactOnResume");
        ContactsLoadManager.getInstance().loadLocalContacts();
    }
}
