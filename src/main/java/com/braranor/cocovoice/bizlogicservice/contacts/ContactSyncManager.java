/*
 * Keeps the stored matched-contact table and the contact upload log in step with the device phone
 * book. A local broadcast "action_readcontact_end" or a call to startSync wakes a background
 * loader, which runs compareContacts. compareContacts diffs the phone book's numbers against the
 * stored ones into add, delete and update records. It then writes match models and upload-log
 * rows, asks ContactMatcher to match the added numbers and starts UploadContactManager.
 * forceCompare instead treats every current number as new and queues all of them for a total
 * upload.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.MatchContactFacade;
import com.braranor.cocovoice.activity.cache.UploadContactHelper;
import com.braranor.cocovoice.activity.cache.UploadContactLogHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.dao.model.UploadContactModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactSyncManager {
	private static final String TAG = "b";
    private static ContactSyncManager instance;
    /**
     * Static and created only when still null, so one loader thread backs every sync request.
     */
    private static ContactCompareTask compareTask;

    private ContactSyncManager() {
        if (compareTask == null) {
            compareTask = new ContactCompareTask();
        }
        // Registered once, when the singleton is built; each matching broadcast then feeds
        // startSync.
        registerReceiver();
    }

    private void registerReceiver() {
        ContactChangeReceiver rec = new ContactChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_readcontact_end");
        LocalBroadcastHelper.registerReceiver(rec, intentFilter);
    }

    public synchronized static ContactSyncManager getInstance() {
        if (instance == null) {
            synchronized (ContactSyncManager.class) {
                if (instance == null) {
                    instance = new ContactSyncManager();
                }
            }
        }
        return instance;
    }

    public void startSync() {
        compareTask.wakeUp();
    }

    private void compareContacts() {
		// Without a logged-in user nothing is compared or uploaded.
		if (LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        AZusLog.i(TAG, "start Comparing Contact ~ ");
		// Must run before the diff: on first use it seeds the match table from legacy upload data,
		// and the diff below reads that table.
		prepareUploadRecords();
        ContactMatcher.getInstance().checkUnmatchedContacts();
		UploadContactManager.getInstance().startUploadIfNeeded();

        AZusLog.i(TAG, "get Changed Contact Record ~ ");
        // step.1 获取手机通讯录信息
		Map<String, String> phoneList = new HashMap(
				ContactsFactory.getPhoneLabels());
        // An empty phone book still finishes the first sync once, by broadcasting an EMPTY match
        // result. A non-incremental upload state still starts an upload.
        if (AppUtils.isEmpty(phoneList)) {
            if (!ContactMatcher.isContactsSynced()) {
                ContactMatcher.setContactsSynced(true);
				ContactMatcher.getInstance().broadcastMatchResult(
						MatchResult.EMPTY);
            }
            if (!UploadContactManager.isIncrement()) {
				UploadContactManager.getInstance().startUploadContact();
            }
            return;
        }
        // step.2 获取数据库中的匹配联系人
        Map<String, MatchContactModel> uploadedPhoneList = MatchContactFacade
				.getMatchContactsByPhone();
        // step.3 与数据库中的记录进行比对，获取新增、删除、更新的电话号码记录
		Map<String, List<ContactChangedRecord>> changeRecordMap = buildChangeRecords(
				uploadedPhoneList, phoneList);
        // step.4 生成增量电话号码匹配列表
		Map<String, List<MatchContactModel>> contactPairs = buildMatchModels(changeRecordMap);
        // step.5 更新数据库中的匹配联系人
		updateMatchedContacts(contactPairs);
        // step.6 记录增量电话号码记录
        saveChangeRecords(changeRecordMap, false);
        // step.7 匹配新增电话号码
        List<MatchContactModel> addList = contactPairs
				.get("key_appcontact_add");
        ContactMatcher.getInstance().matchContact(addList);
        // step.8 开始上传通讯录
        UploadContactManager.getInstance().startUploadContact();
    }

	public void forceCompare() {
		// step.1 获取手机通讯录信息
		Map<String, String> phoneList = new HashMap(
				ContactsFactory.getPhoneLabels());
		if (AppUtils.isEmpty(phoneList)) {
			if (!ContactMatcher.isContactsSynced()) {
				ContactMatcher.setContactsSynced(true);
				ContactMatcher.getInstance()
						.broadcastMatchResult(MatchResult.EMPTY);
			}
			if (!UploadContactManager.isIncrement()) {
				UploadContactManager.getInstance().startUploadContact();
			}
			return;
		}
		// step.2 以空的匹配列表作为比对基础，所有号码都视为新增
		Map<String, MatchContactModel> uploadedPhoneList = new HashMap<String, MatchContactModel>();
		// step.3 获取电话号码变化记录
		Map<String, List<ContactChangedRecord>> changeRecordMap = buildChangeRecords(
				uploadedPhoneList, phoneList, false);
		// step.4 记录增量电话号码记录
		saveChangeRecords(changeRecordMap, true);
		// step.5 开始上传通讯录
		UploadContactManager.getInstance().startUploadContact();
	}

    private void prepareUploadRecords() {
        // Runs only once: every path that gets past this check sets the flag before returning.
        if (UserPrefs.isCheckedOldVersionUpload()) {
            return;
        }
        boolean matchUserFinished = UserPrefs
                .isMatchUserForActivateFinished();
        boolean increment = UserPrefs.isUploadContactIncrement();
        // If activation matching never finished, nothing is migrated; the flag is just set so this
        // is not tried again.
        if (!matchUserFinished) {
            UserPrefs.setCheckedOldVersionUpload(true);
            return;
        }
        UploadContactManager.setIncrement(increment);
        // Always true here, because the false case returned above.
        ContactMatcher.setContactsSynced(matchUserFinished);

		List<UploadContactLogModel> list4Upload = new ArrayList<UploadContactLogModel>();
        List<MatchContactModel> list4Match = new ArrayList<MatchContactModel>();
        List<UploadContactModel> contacts = UploadContactHelper.getUploadContacts();
        for (UploadContactModel contact : contacts) {
            AZusLog.d("rowan", contact.toString());
            // 有效的电话号码
            if (contact.isValid()) {
                MatchContactModel contactModel = new MatchContactModel();
                contactModel.setPhone(contact.getOriginalPhone());
                contactModel.setName(contact.getName());
                // A contact that is not original is carried over as newly added, both in the match
                // model and in the log row.
                contactModel.setNewAdd(!contact.isOriginal());
                contactModel.setMatched(contact.isMatch());
                // 记录有效的联系人
                list4Match.add(contactModel);
                if (contact.isUpload()) {
                    // The stored uid is attached only to contacts already uploaded; contacts not
                    // yet uploaded instead get a pending log row below, with flag 0.
                    contactModel.setUid(FormatUserIdStore.getStoredFormatUserId(contact.getOriginalPhone()));
                }
                AZusLog.d("rowan", contactModel.toString());
                // 在上传日志中记录
                if (!contact.isUpload()) {
					UploadContactLogModel log = new UploadContactLogModel();
                    log.setPhone(contact.getOriginalPhone());
                    log.setName(contact.getName());
                    log.setNewAdd(!contact.isOriginal());
                    log.setFlag(0);
                    log.setRowId(SessionManager.getInstance().allocateRowId());
                    list4Upload.add(log);
                    AZusLog.d("rowan", log.toString());
                }
            }
            // 非法的电话号码
            else {
				// Invalid numbers never enter the match table; they are logged only, with flag 1,
				// and each row gets its own session row id.
				UploadContactLogModel log = new UploadContactLogModel();
                log.setPhone(contact.getOriginalPhone());
                log.setName(contact.getName());
                log.setNewAdd(!contact.isOriginal());
                log.setFlag(1);
                log.setRowId(SessionManager.getInstance().allocateRowId());
                AZusLog.d("rowan", log.toString());
                list4Upload.add(log);
            }
        }
        MatchContactFacade.saveMatchContacts(list4Match, true);
		UploadContactLogHelper.saveUploadContactLogs(list4Upload, true);
        UserPrefs.setCheckedOldVersionUpload(true);
    }

    /**
	 * 基于匹配的电话号码与当前手机读取的电话号码进行比较，筛选电话新增，删除以及更新的联系人
     */
    private Map<String, List<ContactChangedRecord>> buildChangeRecords(
			Map<String, MatchContactModel> contactPairs,
			Map<String, String> phoneList) {
        // Uses the current synced state, so adds are flagged new and tracked as recent adds only
        // after the first full sync.
        return buildChangeRecords(contactPairs, phoneList, ContactMatcher.isContactsSynced());
    }

    private Map<String, List<ContactChangedRecord>> buildChangeRecords(
			Map<String, MatchContactModel> contactPairs,
			Map<String, String> phoneList, boolean isSynced) {
        Set<String> dbContactsSet = contactPairs.keySet(); // 数据库中的电话号码集合
        Set<String> currentContactSet = phoneList.keySet(); // 当前通讯录上的电话号码集合

        // Example: stored {A,B,C} and current {B,C,D} give adds {D}, deletes {A} and candidate
        // updates {B,C}.
        Set<String> addSet = subtract(currentContactSet, dbContactsSet); // 新增号码集合
        Set<String> delSet = subtract(dbContactsSet, currentContactSet); // 删除号码集合
        Set<String> updateSet = intersect(dbContactsSet, currentContactSet); // 更新号码集合

        Map<String, List<ContactChangedRecord>> result = new HashMap<String, List<ContactChangedRecord>>();
        // Adds are marked new, and recent-add tracking is updated, only when isSynced is set.

        // 构造新插电话号码变化记录
        List<ContactChangedRecord> recordList_add = new ArrayList<ContactChangedRecord>();
        // Each add carries the phone-book name and always needs upload, with flag 0.
        if (!AppUtils.isEmpty(addSet)) {
            for (String addPhone : addSet) {
				ContactChangedRecord contactChangeRecord = new ContactChangedRecord();
                contactChangeRecord.setPhone(addPhone);
                contactChangeRecord.setName(phoneList.get(addPhone));
                // 已同步时新增的联系人标记为新加
                contactChangeRecord.setNewAdd(isSynced);
                contactChangeRecord.setNeedUpload(true);
                contactChangeRecord
						.setFlag(0);
                recordList_add.add(contactChangeRecord);
                AZusLog.i(TAG, "addRecords addPhone = " + addPhone);

                if (isSynced) {
                    RecentAddManager.getInstance().addPhone(addPhone);
                }
            }
        }
        result.put("key_change_record_add", recordList_add);

        // 构造删除电话号码变化记录
        List<ContactChangedRecord> recordList_del = new ArrayList<ContactChangedRecord>();
        if (!AppUtils.isEmpty(delSet)) {
			// Uids are looked up for every stored number, not only the deleted ones, so that the
			// uids still held by kept numbers can be collected.
			HashMap<String, Long> deletedUids = lookupUids(contactPairs
					.keySet());
            Set<Long> delUids = new HashSet<Long>();
            Set<Long> remainUids = new HashSet<Long>();
            for (String phone : contactPairs.keySet()) {
                Long uid = deletedUids.get(phone);
                if (uid != null && uid > 0) {
                    if (delSet.contains(phone)) {
                        delUids.add(uid);
                    } else {
                        remainUids.add(uid);
                    }
                }
            }

            // Example: A and B both map to uid 7; deleting A while keeping B gives A needUpload
            // false. A number with no positive uid is never uploaded as a delete.
            for (String phone : delSet) {
                Long uid = deletedUids.get(phone);
                MatchContactModel imq = contactPairs.get(phone);

                if (imq != null) {
					ContactChangedRecord contactChangeRecord = new ContactChangedRecord();
                    // 仅当该用户不再对应其他保留的号码时才需要上传
                    boolean bNeedUpload = (null != uid && !remainUids
                            .contains(uid)) ? true : false;
                    contactChangeRecord.setPhone(phone);
                    contactChangeRecord.setName(imq.getName());
                    contactChangeRecord
							.setFlag(1);
                    contactChangeRecord.setNeedUpload(bNeedUpload);
                    contactChangeRecord.setNewAdd(false);
                    recordList_del.add(contactChangeRecord);
                    AZusLog.i(TAG, "delRecords DELPhone = " + phone
                            + " needUpload = " + bNeedUpload);
                    // Recent-add tracking drops a deleted number only after the first sync,
                    // matching how adds are recorded.
                    if (isSynced) {
                        RecentAddManager.getInstance().removePhone(phone);
                    }
                }
            }
        }
        result.put("key_change_record_del", recordList_del);

        // 构造修改电话号码变化记录
        List<ContactChangedRecord> recordList_update = new ArrayList<ContactChangedRecord>();
        if (!AppUtils.isEmpty(updateSet)) {
            for (String updatePhone : updateSet) {
                MatchContactModel imq = contactPairs.get(updatePhone);
                if (imq == null) {
                    continue;
                }
                String phoneName_old = imq.getName();
                // Null names on either side count as empty strings, so null versus "" is not an
                // update. Only a real name difference yields a flag 2 record carrying the new
                // name.
                if (phoneName_old == null) {
                    phoneName_old = "";
                }
                String phoneName_new = phoneList.get(updatePhone);
                if (phoneName_new == null) {
                    phoneName_new = "";
                }
                if (!phoneName_old.equals(phoneName_new)) {
					ContactChangedRecord contactChangeRecord = new ContactChangedRecord();
                    contactChangeRecord.setPhone(updatePhone);
                    contactChangeRecord.setName(phoneName_new);
                    contactChangeRecord
							.setFlag(2);
                    contactChangeRecord.setNewAdd(false);
                    contactChangeRecord.setNeedUpload(true);
                    recordList_update.add(contactChangeRecord);
                    AZusLog.i(TAG, "updateRecords UPDATEPhone = " + updatePhone);
                }
            }
        }
        result.put("key_change_record_update", recordList_update);

        return result;
    }

    private Map<String, List<MatchContactModel>> buildMatchModels(
			Map<String, List<ContactChangedRecord>> changeRecordMap) {
        // The add, update and delete lists become match models keyed "key_appcontact_add",
        // "key_appcontact_update" and "key_appcontact_del". Adds start unmatched, updates are
        // marked matched, and deletes carry only the phone.
        Map<String, List<MatchContactModel>> result = new HashMap<String, List<MatchContactModel>>();
        List<ContactChangedRecord> recordList_add = changeRecordMap
				.get("key_change_record_add");
        List<ContactChangedRecord> recordList_del = changeRecordMap
				.get("key_change_record_del");
        List<ContactChangedRecord> recordList_update = changeRecordMap
				.get("key_change_record_update");
        List<MatchContactModel> matchedList_add = new ArrayList<MatchContactModel>();
        for (ContactChangedRecord record : recordList_add) {
            MatchContactModel m = new MatchContactModel();
            m.setPhone(record.getPhone());
            m.setName(record.getName());
            m.setNewAdd(record.isNewAdd());
            m.setMatched(false);
            matchedList_add.add(m);
        }
		result.put("key_appcontact_add", matchedList_add);

        List<MatchContactModel> matchedList_update = new ArrayList<MatchContactModel>();
        for (ContactChangedRecord record : recordList_update) {
            MatchContactModel m = new MatchContactModel();
            m.setPhone(record.getPhone());
            m.setName(record.getName());
            m.setNewAdd(record.isNewAdd());
            m.setMatched(true);
            matchedList_update.add(m);
        }
		result.put("key_appcontact_update", matchedList_update);

        List<MatchContactModel> matchedList_del = new ArrayList<MatchContactModel>();
        for (ContactChangedRecord record : recordList_del) {
            MatchContactModel m = new MatchContactModel();
            m.setPhone(record.getPhone());
            matchedList_del.add(m);
        }
		result.put("key_appcontact_del", matchedList_del);
        return result;
    }

    private static HashMap<String,Long> lookupUids(Collection<String> phoneList) {
		HashMap<String,Long> map = new HashMap<String,Long>();
        if (AppUtils.isEmpty(phoneList)) {
            return map;
        }

        for (String phone : phoneList) {
            Long uid = FormatUserIdStore.getStoredFormatUserId(phone);
            // Only positive ids are kept, so an absent key in the returned map means the number
            // has no known user.
            if (uid > 0) {
                map.put(phone, uid);
            }
        }
        return map;
    }

    /**
	 * 将新增、更新和删除的电话号码匹配列表保存至数据库中
     */
    private void updateMatchedContacts(
			Map<String, List<MatchContactModel>> mcl) {
		// Adds and updates are saved, while the delete models, which hold only the phone, go to
		// updateMatchContacts.
		MatchContactFacade.saveMatchContacts(mcl.get("key_appcontact_add"), true);
		MatchContactFacade.saveMatchContacts(mcl.get("key_appcontact_update"),
				true);
		MatchContactFacade.updateMatchContacts(mcl.get("key_appcontact_del"),
				true);
    }

    /**
	 * 将差异部分的电话号码记录保存至数据库中
     */
	private void saveChangeRecords(
			Map<String, List<ContactChangedRecord>> recordMap,
			boolean isTotalUpload) {
		List<UploadContactLogModel> uploadContactList = new ArrayList<UploadContactLogModel>();
        Iterator<List<ContactChangedRecord>> iterator = recordMap.values()
                .iterator();
        // All three change lists are walked; records with needUpload false are skipped. Row ids
        // are allocated in HashMap value order, which Java leaves unspecified.
        while (iterator.hasNext()) {
            List<ContactChangedRecord> records = iterator.next();
            for (ContactChangedRecord record : records) {
                if (record.isNeedUpload()) {
					UploadContactLogModel m = new UploadContactLogModel();
                    m.setPhone(record.getPhone());
                    m.setName(record.getName());
                    m.setNewAdd(record.isNewAdd());
                    m.setFlag(record.getFlag());
                    m.setForTotalUpload(isTotalUpload);
                    m.setRowId(SessionManager.getInstance().allocateRowId());
                    uploadContactList.add(m);
                    AZusLog.i(TAG, "saveAppContactChangedReCordToDB Phone = "
                            + m.getPhone() + " RowId =" + m.getRowId());
                }
            }
        }
        // When no record needs upload, nothing is written.
        if (!AppUtils.isEmpty(uploadContactList)) {
			UploadContactLogHelper.saveUploadContactLogs(uploadContactList,
					true);
        }
    }

    /**
	 * 为set1-set2的集合
     */
    private static Set<String> subtract(Set<String> set1, Set<String> set2) {
        // Returns a new set so the maps' live key sets passed in are never changed; removing from
        // a key set would remove map entries. An empty first set gives an empty result, and an
        // empty second set gives a copy of the first.
        Set<String> result = new HashSet<String>();
        if (!AppUtils.isEmpty(set1)) {
            result.addAll(set1);
            if (!AppUtils.isEmpty(set2)) {
                result.removeAll(set2);
            }
        }
        return result;
    }

    /**
	 * 获取两个电话号码集合的交集
     */
    private static Set<String> intersect(Set<String> set1, Set<String> set2) {
        Set<String> result = new HashSet<String>();
        if (AppUtils.isEmpty(set1) || AppUtils.isEmpty(set2)) {
            return result;
        }
		// Copied before retainAll for the same reason as in subtract: the arguments are live map
		// key sets.
		result = new HashSet<String>(set1);
        result.retainAll(set2);
        return result;
    }

    class ContactCompareTask extends AsyncLoader {
        @Override
        public void doWork() {
            try {
                compareContacts();
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
        }

        public ContactCompareTask() {
            setName(getClass().getSimpleName());
            // Passes 5000 ms to AsyncLoader as its interval; how it uses the value is decided
            // there.
            setIntervalMs(5 * 1000);
        }
    }

    class ContactChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactSyncManager.getInstance().startSync();
        }
    }

}
