/*
 * Keeps the app's matched-contact table in step with the phone's address book and queues upload
 * log entries for the changes. One comparing worker runs compareContacts, and it is asked to run
 * again each time a local "action_readcontact_end" broadcast arrives. A run skips when no user is
 * logged in, migrates old upload records once, then splits address-book phones against stored
 * contacts into add, delete and update records. Those records are written both as matched-contact
 * rows and as upload logs, new phones are sent for matching, and upload is started. checkReUpload
 * runs the same diff against an empty table, so every address-book phone is queued again as an add
 * for a full upload.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactsFactory;
import com.braranor.cocovoice.activity.contacts.systemcontact.FormatUserIdHelper;
import com.braranor.cocovoice.activity.helper.MatchContactHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UploadContactHelper;
import com.braranor.cocovoice.activity.helper.UploadContactLogHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.dao.model.UploadContactModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompareContactManager {

	private static CompareContactManager instance;
	
	private static final String TAG = CompareContactManager.class.getSimpleName();
		
	/**
	 * Static and created only if still null in the constructor, so every request from this manager
	 * goes to the same worker.
	 */
	private static CompareContactThread compareThread;

	private CompareContactManager() {		
		if (compareThread == null) {
			compareThread = new CompareContactThread();
		}
		
		// The constructor runs only from getInstance, so this subscription is made once per
		// instance; each end-of-read broadcast then triggers a comparison.
		registerReadContactReceiver();
	}
	
	private void registerReadContactReceiver() {
		ReadContactEndReceiver contactReceiver = new ReadContactEndReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_readcontact_end");
		CocoLocalBroadcastUtil.registerLocalBroadCast(contactReceiver, filter);
	}
	
	class ReadContactEndReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only asks the worker to start; the diff and the database writes happen in its
			// loadUIData, not in this callback.
			CompareContactManager.getInstance().startComparingContactThread();
		}
	}
	
	/**
	 * The method-level lock already serialises callers, so the manager, its worker and its
	 * receiver are created once.
	 */
	public static synchronized CompareContactManager getInstance() {
		if (instance == null) {
			synchronized (CompareContactManager.class) {
				if (instance == null) {
					instance = new CompareContactManager();
				}
			}
		}
		return instance;
	}
	
	public void startComparingContactThread() {
		compareThread.startQuery();
	}
	
	class CompareContactThread extends AbstractRefreshUIThread {

		public CompareContactThread() {
			setName(getClass().getSimpleName());
			setSleepTime(5000);
		}

		@Override
		public void loadUIData() {
			try {
				// Any exception from a run is logged here and does not leave loadUIData.
				compareContacts();
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}

	}
	
	/**
	 * 1. 比较Android通讯录与已匹配的联系人的差异
	 * 2. 把差异项 和 待上传的记录 保存到DB中
	 * 3. 匹配新增的联系人, 并开始上传通讯录.
	 */
	private void compareContacts() {
		// With no logged-in user nothing is read or written, and the stored tables stay as they
		// are.
		if (LoginedUserMgr.getCurrentLoginedUser() == null) {
			return;
		}
		
		AZusLog.i(TAG, "start Comparing Contact ~ ");
		
		// Migration runs before the stored contacts are loaded, so migrated rows are already part
		// of nameAppPhoneDB in the diff below.
		migrateOldUploadContacts();
		
		GetMatchUserManager.getInstance().checkMatchedContact();
		UploadContactManager.getInstance().startUploadIfNeeded();

		AZusLog.i(TAG, "get Changed Contact Record ~ ");
		
		// 获取Android通讯录,与已匹配的通讯录的差异.
		Map<String, String> phoneNameAndroid = new HashMap<String, String>(AndroidContactsFactory.getContactPhoneNameMap());
		// With an empty address book no diff is built, so stored contacts are not deleted; the
		// first-match result is only reported once, and upload starts here only when not in
		// incremental mode.
		if (HelperFunc.isEmpty(phoneNameAndroid)) {
			if (!GetMatchUserManager.isFirstMatched()) {
				GetMatchUserManager.setFirstMatched(true);
				GetMatchUserManager.getInstance().notifyGetMatchUserResult(GetMatchUserResult.OK_RESULT); // 标记为扫描通讯录完成.
			}
			if (!UploadContactManager.isIncrement()) {
				UploadContactManager.getInstance().startUploadContact();
			}
			return;
		}
		
		// Its keys are compared against the address-book phone keys, so it is used as a map from
		// phone to stored contact.
		Map<String, MatchContactModel> nameAppPhoneDB = MatchContactHelper.loadAllAppContacts();
		// Before the first match has finished, added phones are marked as not new and are not
		// passed to RecentAddManager.
		Map<String, List<ChangedContactRecord>> recordCollections = buildChangeRecords(nameAppPhoneDB, phoneNameAndroid, GetMatchUserManager.isFirstMatched());
		Map<String, List<MatchContactModel>> matchModelsCollections = toMatchModels(recordCollections);
		// The matched table is written before the upload logs, and both are written before
		// matching and upload start, so those later steps see this run's changes.
		saveMatchContacts(matchModelsCollections);
		saveChangeRecords(recordCollections, false);
		// Only additions go to matching; updated rows are saved with matched set to true, and
		// deleted rows are removed.
		List<MatchContactModel> matchAdds = matchModelsCollections.get("key_appcontact_add");
		GetMatchUserManager.getInstance().matchContact(matchAdds);
		UploadContactManager.getInstance().startUploadContact();
	}
	
	public void checkReUpload() { // 所有的联系人都重新上传一遍。
		Map<String, String> phoneNameAndroid = new HashMap<String, String>(AndroidContactsFactory.getContactPhoneNameMap());
		if (HelperFunc.isEmpty(phoneNameAndroid)) {
			if (!GetMatchUserManager.isFirstMatched()) {
				GetMatchUserManager.setFirstMatched(true);
				GetMatchUserManager.getInstance().notifyGetMatchUserResult(GetMatchUserResult.OK_RESULT); // 标记为扫描通讯录完成.
			}
			if (!UploadContactManager.isIncrement()) {
				UploadContactManager.getInstance().startUploadContact();
			}
			return;
		}
		
		// An empty stored map turns every address-book phone into an add with no deletes or
		// updates; passing false marks them as not new and keeps RecentAddManager unchanged.
		Map<String, MatchContactModel> nameAppPhoneDB = new HashMap<String, MatchContactModel>();
		Map<String, List<ChangedContactRecord>> recordCollections = buildChangeRecords(nameAppPhoneDB, phoneNameAndroid, false);
		// true marks each log entry for a total upload; the matched table itself is not rewritten
		// on this path.
		saveChangeRecords(recordCollections, true);
		UploadContactManager.getInstance().startUploadContact();
	}
	
	private void migrateOldUploadContacts() {
		// Guarded by a setting that is set only after both saves, so an exception on the way makes
		// the migration run again on the next comparison.
		if (SettingHelper.isCheckedOldVersionUploadContact() == false) {
			boolean oldMatchUserForActivateFinish = SettingHelper.getMatchUserForActivateFinish();
			boolean oldUploadContactInCrement = SettingHelper.getUploadContactInCrement();
			// If the old first-match flag was never set, nothing is migrated, and the current
			// increment and first-match state stay untouched.
			if (oldMatchUserForActivateFinish == false) {
				SettingHelper.setCheckedOldVersionUploadContact(true);
				return;
			}
			UploadContactManager.setIncrement(oldUploadContactInCrement);
			GetMatchUserManager.setFirstMatched(oldMatchUserForActivateFinish);
			List<UploadContactLogModel> uploadLogList = new ArrayList<UploadContactLogModel>();
			List<MatchContactModel> matchList = new ArrayList<MatchContactModel>();
			List<UploadContactModel> oldUploadList = UploadContactHelper.loadAll();
			for (UploadContactModel upModel : oldUploadList) {
				AZusLog.d("alvin", upModel.toString()); 
				// A valid old row becomes a matched row and, if not yet uploaded, an ADD log; an
				// invalid row becomes only a DEL log and gets no matched row.
				if (upModel.isValid()) {
					MatchContactModel matchContactModel = new MatchContactModel();
					matchContactModel.setPhone(upModel.getOriginalPhone());
					matchContactModel.setName(upModel.getName());
					// An old row that is not marked original counts as newly added.
					matchContactModel.setNewAdd(!upModel.isOriginal());
					matchContactModel.setMatched(upModel.isMatch());
					matchList.add(matchContactModel);
					if (upModel.isUpload()) {
						// Only rows already uploaded get a uid, looked up from the original phone.
						matchContactModel.setUid(FormatUserIdHelper.getUidByPhone(upModel.getOriginalPhone()));
					}
					AZusLog.d("alvin", matchContactModel.toString()); 
					if (upModel.isUpload() == false) {
						UploadContactLogModel uploadLog = new UploadContactLogModel();
						uploadLog.setPhone(upModel.getOriginalPhone());
						uploadLog.setName(upModel.getName());
						uploadLog.setNewAdd(!upModel.isOriginal());
						uploadLog.setFlag(ChangedContactRecord.FLAG_ADD);
						// Each log entry takes a fresh row id from the runtime counter.
						uploadLog.setRowId(BabaAppRuntime.getInstance().getNextRowId());
						uploadLogList.add(uploadLog);
						AZusLog.d("alvin", uploadLog.toString()); 
					}
				} else {
					UploadContactLogModel uploadLog = new UploadContactLogModel();
					uploadLog.setPhone(upModel.getOriginalPhone());
					uploadLog.setName(upModel.getName());
					uploadLog.setNewAdd(!upModel.isOriginal());
					uploadLog.setFlag(ChangedContactRecord.FLAG_DEL);
					uploadLog.setRowId(BabaAppRuntime.getInstance().getNextRowId());
					AZusLog.d("alvin", uploadLog.toString()); 
					uploadLogList.add(uploadLog);
				}
			}
			MatchContactHelper.saveContacts(matchList, true);
			UploadContactLogHelper.saveUploadLogs(uploadLogList, true);
			SettingHelper.setCheckedOldVersionUploadContact(true);
		}
	}
	
	/**
	 * build AppContact changed Record 
	 */
	private Map<String, List<ChangedContactRecord>> buildChangeRecords(Map<String, MatchContactModel> nameAppPhoneDB, 
			Map<String, String> phoneNameAndroid, boolean firstMatched) {

		// 比较手机通讯录与手机上记录
		Set<String> keysDB = nameAppPhoneDB.keySet();
		Set<String> keysAndroid = phoneNameAndroid.keySet();
		// Example: stored {A, B} and address book {B, C} give add {C}, delete {A} and update {B};
		// the three sets never overlap.
		Set<String> addPhones = subtract(keysAndroid, keysDB);
		Set<String> delPhones = subtract(keysDB, keysAndroid);
		Set<String> updatePhones = intersect(keysDB, keysAndroid);

		Map<String, List<ChangedContactRecord>> changeRecords = new HashMap<String, List<ChangedContactRecord>>();
		
		// 1. addRecords
		List<ChangedContactRecord> addRecords = new ArrayList<ChangedContactRecord>();
		if (!HelperFunc.isEmpty(addPhones)) {
			for (String addPhone : addPhones) {
				ChangedContactRecord changedContactRecord = new ChangedContactRecord();
				changedContactRecord.setPhone(addPhone);
				String name = phoneNameAndroid.get(addPhone);
				changedContactRecord.setName(name);
				// newAdd equals firstMatched, so phones found during the first scan are not
				// counted as new.
				changedContactRecord.setNewAdd(firstMatched); // 第一次匹配的,都置为false
				// Every added phone needs an upload entry, whatever its newAdd value.
				changedContactRecord.setNeedUpoad(true);
				changedContactRecord.setFlag(ChangedContactRecord.FLAG_ADD);
				addRecords.add(changedContactRecord);
				AZusLog.i(TAG, "addRecords addPhone = " + addPhone);
				if (firstMatched) { // 第一次扫描完成以后,再把新增的联系人用来促成联系人.
					RecentAddManager.getInstance().addPhone(addPhone);
				}
			}
		}
		changeRecords.put("key_change_record_add", addRecords);

		// 2. delRecords
		List<ChangedContactRecord> delRecords = new ArrayList<ChangedContactRecord>();
		if (!HelperFunc.isEmpty(delPhones)) {
			// Only stored phones with a uid above 0 are in this map.
			HashMap<String, Long> allPhoneUidMap = buildPhoneUidMap(nameAppPhoneDB.keySet());
			Set<Long> notDelIds = new HashSet<Long>();
			Set<Long> maybeDelIds = new HashSet<Long>();
			// Sorts uids by whether any of their phones survives. Example: P1 and P2 both map to
			// uid 7 and only P1 is deleted, so 7 is in notDelIds and P1's delete is not uploaded;
			// if both are deleted, both deletes are uploaded.
			for (String phone : nameAppPhoneDB.keySet()) {
				Long id = allPhoneUidMap.get(phone);
				if (id == null || id <= 0) {
					continue;
				}
				if (delPhones.contains(phone)) {
					maybeDelIds.add(id);
				} else {
					notDelIds.add(id);
				}
			}
			
			for (String phone : delPhones) {
				Long uid = allPhoneUidMap.get(phone);
				MatchContactModel appContact = nameAppPhoneDB.get(phone);
				// Phones come from the stored map's keys, so this is null only for a null stored
				// value.
				if (appContact == null) {
					continue;
				}
				ChangedContactRecord delUid = new ChangedContactRecord();
				// 同一个uid仍有其他号码保留时不上传删除
				boolean needUpload = (uid != null && !notDelIds.contains(uid));
				delUid.setPhone(phone);
				delUid.setName(appContact.getName());
				delUid.setFlag(ChangedContactRecord.FLAG_DEL);
				delUid.setNeedUpoad(needUpload);
				delUid.setNewAdd(false);
				delRecords.add(delUid);
				AZusLog.i(TAG, "delRecords DELPhone = " + phone + " needUpload = " + needUpload);
				if (firstMatched) {
					RecentAddManager.getInstance().removePhone(phone);
				}
			}
		}
		changeRecords.put("key_change_record_del", delRecords);

		// 3. updateRecords
		List<ChangedContactRecord> updateRecords = new ArrayList<ChangedContactRecord>();
		if (!HelperFunc.isEmpty(updatePhones)) {
			for (String phone : updatePhones) {
				MatchContactModel model = nameAppPhoneDB.get(phone);
				if (model == null) {
					continue;
				}
				String oldName = model.getName();
				// Null names are treated as "" so a null on one side and "" on the other is no
				// change, and equals cannot fail on null.
				if (oldName == null) {
					oldName = "";
				}
				String currentName = phoneNameAndroid.get(phone);
				if (currentName == null) {
					currentName = "";
				}
				// Only a name change yields an update; the phone is the key and cannot differ
				// here.
				if (!oldName.equals(currentName)) {
					ChangedContactRecord updatePhoneN = new ChangedContactRecord();
					updatePhoneN.setPhone(phone);
					updatePhoneN.setName(currentName);
					updatePhoneN.setFlag(ChangedContactRecord.FLAG_UPDATE);
					updatePhoneN.setNewAdd(false);
					updatePhoneN.setNeedUpoad(true);
					updateRecords.add(updatePhoneN);
					AZusLog.i(TAG, "updateRecords UPDATEPhone = " + phone);
				}
			}
		}
		changeRecords.put("key_change_record_update", updateRecords);

		// All three keys are always present, possibly with empty lists, which toMatchModels needs
		// because it iterates them without null checks.
		return changeRecords;
	}
	
	/**
	 * change ChangeRecords to MatchModels.
	 */
	private Map<String, List<MatchContactModel>> toMatchModels(Map<String, List<ChangedContactRecord>> changeRecord) {
		Map<String, List<MatchContactModel>> matchModels = new HashMap<String, List<MatchContactModel>>();
		List<ChangedContactRecord> addPhones = changeRecord.get("key_change_record_add");
		List<ChangedContactRecord> delPhones = changeRecord.get("key_change_record_del");
		List<ChangedContactRecord> updatePhones = changeRecord.get("key_change_record_update");
		
		List<MatchContactModel> matchAddPhones = new ArrayList<MatchContactModel>();
		for (ChangedContactRecord record : addPhones) {
			MatchContactModel model = new MatchContactModel();
			model.setPhone(record.getPhone());
			model.setName(record.getName());
			model.setNewAdd(record.isNewAdd());
			// Added contacts start unmatched; GetMatchUserManager.matchContact receives this list
			// later.
			model.setMatched(false);
			matchAddPhones.add(model);
		}
		matchModels.put("key_appcontact_add", matchAddPhones);
		
		List<MatchContactModel> matchUpdatePhones = new ArrayList<MatchContactModel>();
		for (ChangedContactRecord record : updatePhones) {
			MatchContactModel model = new MatchContactModel();
			model.setPhone(record.getPhone());
			model.setName(record.getName());
			model.setNewAdd(record.isNewAdd());
			// Updated phones were already stored, so they are saved as matched with the new name.
			model.setMatched(true);
			matchUpdatePhones.add(model);
		}
		matchModels.put("key_appcontact_update", matchUpdatePhones);
		
		List<MatchContactModel> matchDelPhones = new ArrayList<MatchContactModel>();
		for (ChangedContactRecord record : delPhones) {
			// A delete model carries only the phone; name and flags stay unset.
			MatchContactModel model = new MatchContactModel();
			model.setPhone(record.getPhone());
			matchDelPhones.add(model);
		}
		matchModels.put("key_appcontact_del", matchDelPhones);
		
		return matchModels;
	}
	
	/**
	 * Phones whose uid is not above 0 are left out, so a lookup for them returns null and the
	 * caller treats them as having no uid.
	 */
	private static HashMap<String, Long> buildPhoneUidMap(Collection<String> phones) {
		HashMap<String, Long> phoneUidMap = new HashMap<String, Long>();
		if (HelperFunc.isEmpty(phones)) {
			return phoneUidMap;
		}

		for (String phone : phones) {
			Long uid = FormatUserIdHelper.getUidByPhone(phone);
			if (uid > 0) {
				phoneUidMap.put(phone, uid);
			}
		}
		return phoneUidMap;
	}
	
	
	/**
	 * save MatchModels to DB
	 */
	private void saveMatchContacts(Map<String, List<MatchContactModel>> matchModels) {
		// Adds, updates and deletes cover disjoint phones, so the order of these three writes does
		// not make them overwrite each other.
		MatchContactHelper.saveContacts(matchModels.get("key_appcontact_add"), true);
		MatchContactHelper.saveContacts(matchModels.get("key_appcontact_update"), true);
		MatchContactHelper.deleteContacts(matchModels.get("key_appcontact_del"), true);
	}
	
	/**
	 * Only records with needUpload become log entries; they are taken list by list in the map's
	 * iteration order, and row ids are given out in that order. When no record qualifies, nothing
	 * is saved.
	 */
	private void saveChangeRecords(Map<String, List<ChangedContactRecord>> changeRecord, boolean contactAll) {
		List<UploadContactLogModel> uploadModelList = new ArrayList<UploadContactLogModel>();
		for (List<ChangedContactRecord> records : changeRecord.values()) {
			for (ChangedContactRecord removeContactRecord : records) {
				if (removeContactRecord.isNeedUpoad()) {
					UploadContactLogModel uploadContactModel = new UploadContactLogModel();
					uploadContactModel.setPhone(removeContactRecord.getPhone());
					uploadContactModel.setName(removeContactRecord.getName());
					uploadContactModel.setNewAdd(removeContactRecord.isNewAdd());
					uploadContactModel.setFlag(removeContactRecord.getFlag());
					uploadContactModel.setForTotalUpload(contactAll);
					uploadContactModel.setRowId(BabaAppRuntime.getInstance().getNextRowId());
					uploadModelList.add(uploadContactModel);
					AZusLog.i(TAG, "saveAppContactChangedReCordToDB Phone = " + uploadContactModel.getPhone() + " RowId =" + uploadContactModel.getRowId());
				}
			}
		}
		if (!HelperFunc.isEmpty(uploadModelList)) {
			UploadContactLogHelper.saveUploadLogs(uploadModelList, true);
		}
	}

	/**
	 * 集合相减； 算法：a-b ==> a里面有的,但b里面没有的.
	 */
	private static Set<String> subtract(Set<String> a, Set<String> b) {
		// Works on a copy, because removeAll on a map's keySet would remove entries from that map;
		// an empty first set gives an empty result.
		Set<String> targetSet = new HashSet<String>();
		if (!HelperFunc.isEmpty(a)) {
			targetSet.addAll(a);
			if (!HelperFunc.isEmpty(b)) {
				targetSet.removeAll(b);
			}
		}
		return targetSet;
	}

	/**
	 * 集合相交; a,b中都有的
	 */
	private static Set<String> intersect(Set<String> a, Set<String> b) {
		// Also works on a copy so retainAll leaves the caller's map intact; if either set is empty
		// the result is empty.
		Set<String> targetSet = new HashSet<String>();
		if (!HelperFunc.isEmpty(a) && !HelperFunc.isEmpty(b)) {
			targetSet.addAll(a);
			targetSet.retainAll(b);
		}
		return targetSet;
	}
		
	
	
}
