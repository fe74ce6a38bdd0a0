/*
 * Wraps the matched-contact cache from DaoManager, offering lookups by phone or user id and bulk
 * writes tagged with a synced flag. Each method checks the DAO first and returns null, false or
 * nothing when it is missing; the save and update methods also skip empty input.
 */
package com.braranor.cocovoice.activity.cache;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.MatchContactDao;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchContactFacade {

	/**
	 * Keys the contacts by phone and skips empty phones; when two contacts share a phone, the
	 * later one in the DAO's order wins. Returns null only when the cache is missing, otherwise a
	 * map that may be empty.
	 */
	public static Map<String, MatchContactModel> getMatchContactsByPhone() {
		MatchContactDao dao = DaoManager.getInstance().getMatchContactCache();
		if(dao == null){
			return null;
		}
		Map<String, MatchContactModel> contacts = new HashMap<String, MatchContactModel>();
		List<MatchContactModel> models = dao.getMatchContacts();
		if(!AppUtils.isEmpty(models)){
			for (MatchContactModel model : models) {
				if(!TextUtils.isEmpty(model.getPhone())){
					contacts.put(model.getPhone(), model);
				}
			}
		}
		return contacts;
	}
	
	/**
	 * Returns what the DAO's getPendingMatchContacts reports, or null when the cache is missing.
	 */
	public static List<MatchContactModel> getMatchContacts() {
		MatchContactDao dao = DaoManager.getInstance().getMatchContactCache();
		if(dao == null){
			return null;
		}
		return dao.getPendingMatchContacts();
	}

	public static void saveMatchContacts(List<MatchContactModel> matchContacts, boolean isSynced) {
		MatchContactDao dao = DaoManager.getInstance().getMatchContactCache();
		if(dao == null){
			return;
		}
		if(AppUtils.isEmpty(matchContacts)){
			return;
		}
		dao.saveMatchContacts(matchContacts, isSynced);
	}
	
	/**
	 * Unlike saveMatchContacts, this goes through the DAO's replaceMatchContacts.
	 */
	public static void updateMatchContacts(List<MatchContactModel> matchContacts, boolean isSynced) {
		MatchContactDao dao = DaoManager.getInstance().getMatchContactCache();
		if(dao == null){
			return;
		}
		if(AppUtils.isEmpty(matchContacts)){
			return;
		}
		dao.replaceMatchContacts(matchContacts, isSynced);
	}
	
	/**
	 * Passes the flag to the DAO's clearMatchContacts; nothing else is done here.
	 */
	public static void setContactsSynced(boolean isSynced) {
		MatchContactDao dao = DaoManager.getInstance().getMatchContactCache();
		if(dao == null){
			return;
		}
		dao.clearMatchContacts(isSynced);
	}
	
	/**
	 * True when at least one stored match exists for uid; false when none exists or the cache is
	 * missing.
	 */
	public static boolean hasMatchedContacts(long uid) {
		MatchContactDao dao = DaoManager.getInstance().getMatchContactCache();
		if(dao == null){
			return false;
		}
		List<MatchContactModel> models = dao.getMatchContact(uid);
		boolean has = !AppUtils.isEmpty(models);
		return has;
	}
}
