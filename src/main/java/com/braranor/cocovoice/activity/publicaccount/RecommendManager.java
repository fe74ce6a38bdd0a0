/*
 * Keeps the recommended public account list as a JSON array string in UserPrefs and decides when
 * to open the recommendation screen. Saving a list writes the same string to the list preference
 * and to a show flag; clearShowFlag empties only the flag, so the list can still be read while the
 * screen is no longer offered. showRecommendOnActivity needs a logged-in user and a non-empty
 * flag. showRecommendIfNeeded then needs the region enabled and at least one parsed entry. A
 * kick-out path clears everything and sets a kicked-out flag, which showRecommendIfKickedOut
 * consumes once.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.VideoActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputNumActivity;
import com.braranor.cocovoice.ui.login.CocoActivateSetupNameActivity;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendManager {
	private final static String TAG = "c";
	public static boolean showRecommendIfNeeded(final CocoBaseActivity activity){
		if(hasRecommendList()){
			// The screen opens 1000 ms later on the main handler; true means it was scheduled, not
			// that it opened.
			BabaApplication.mainHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					CallUtil.openChatByCocoIdOfType((Context) activity, 0L, 23);
				}
				
			}, 1000);
			return true;
		}else{
			return false;
		}
	}
	public static boolean hasRecommendList(){
		if(!SomaConfigManager.getInstance().isOfficialOpenForRegion()) {
			return false;
		}
		int size=getRecommendCount();
		AZusLog.d(TAG, " checkRecommendListSize size == "+size);
		if(size>0){
			return true;
		}else{
			return false;
		}
	}
	public static void saveRecommendJson(String json){
		// Both keys get the same string; an empty string clears both, as resetRecommendData does.
		UserPrefs.putStringPref("PREFENCE_SAVE_RECOMMNEDOFFICALLIST", json);
		UserPrefs.putStringPref("PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL", json);
	}
	public static void clearShowFlag(){
		UserPrefs.putStringPref("PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL", "");
	}
	public static String getShowFlag(){
		return  UserPrefs.getStringPref("PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL","");
	}
	public static String getSavedRecommendJson(){
		return  UserPrefs.getStringPref("PREFENCE_SAVE_RECOMMNEDOFFICALLIST","");
	}
	public static void setKickedOut(boolean isKickout){
		UserPrefs.putBooleanPref("PREFENCE_IS_KICKOUT", isKickout);
	}
	public static boolean isKickedOut(){
		return UserPrefs.getBooleanPref("PREFENCE_IS_KICKOUT", false);
	}
	public static void saveRecommendList(List<PublicAccountModel> publicAccountmodels){
		// A null or empty list is ignored, so it never erases a saved list.
		if(null==publicAccountmodels||publicAccountmodels.isEmpty()){
			return;
		}
		String configInfoString = "";
		try {
			configInfoString = JSONUtils.toJson(publicAccountmodels).toString();
			AZusLog.d(TAG, "saveRecommendList " + configInfoString);
		} catch (Exception e) {
		}
		// If serialisation throws, configInfoString is still "" and both preferences are cleared.
		saveRecommendJson(configInfoString);
	}
	/**
	 * Counts the entries in the saved array: two objects give 2, and an empty or unparseable
	 * string gives 0.
	 */
	public static int getRecommendCount(){
		int size=0;
		String objectString=getSavedRecommendJson();
		if(TextUtils.isEmpty(objectString)){
			size=0;
		}else{
			try{
				JSONArray array = new JSONArray(objectString);
				AZusLog.d(TAG, "objectString == "+objectString+" array == "+array.length());
				size=array.length();
			}catch(Exception e){
				size=0;
			}

		}
		return size;
	}
	/**
	 * Returns null when nothing is saved, otherwise a map keyed by pid. A parse error stops
	 * filling but keeps the entries read before it, and a repeated pid keeps the later model.
	 */
	public static HashMap<Long, PublicAccountModel> getSavedRecommendMap(){
		HashMap<Long, PublicAccountModel> publicAccountModelHashMap=null;
		String objectString=getSavedRecommendJson();
		AZusLog.d(TAG, "getSavedRecommendList "+objectString);
		if(!TextUtils.isEmpty(objectString)) {
			publicAccountModelHashMap= new HashMap();
			try {
				JSONArray array = new JSONArray(objectString);
				for (int i = 0; i < array.length(); ++i) {
					JSONObject jsonObject = array.getJSONObject(i);
					PublicAccountModel model = JSONUtils.fromJson(jsonObject, PublicAccountModel.class);
					if (model != null) {
						publicAccountModelHashMap.put(model.getPid(),model);
					}
				}
			} catch (Exception e) {
			}
			AZusLog.d(TAG, "getSavedRecommendList publicAccountModelHashMap.size() == "+publicAccountModelHashMap.size());
		}
		return publicAccountModelHashMap;
	}
	public static void followSavedAccounts(List<Long> accounts){
		if(null==accounts||accounts.isEmpty()){
			return ;
		}
		List<PublicAccountModel> publicAccountModelList=new ArrayList<PublicAccountModel>();
		HashMap<Long, PublicAccountModel> publicAccountHashMap=getSavedRecommendMap();
		for(long account:accounts){
			// Example: with accounts [10, 20] and only 10 saved, model 10 is marked followed and
			// receiving messages and is stored, while for 20 the profile is requested from the
			// service. With no saved map, every pid is requested.
			if(publicAccountHashMap!=null&&publicAccountHashMap.containsKey(account)){
				PublicAccountModel publicAccountModel=publicAccountHashMap.get(account);
				if(publicAccountModel!=null){
					publicAccountModel.setFollow(true);
					publicAccountModel.setReceiveMsg(true);
					publicAccountModelList.add(publicAccountModel);
				}
			}else{
				OfficialAccountService.getInstance().acquireOfficialProfile(account, 0);
			}
		}
		// Called even when no saved model matched, in which case the list is empty.
		PublicAccountHelper.savePublicAccounts(publicAccountModelList);
	}
	public static void saveRecommendFromActivate(String json){
		try {
			AZusLog.d(TAG, "saveRecommendListFromActivate json == " + json);
			if (TextUtils.isEmpty(json)) {
				return;
			}
			List<PublicAccountModel> accounts = new ArrayList();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); ++i) {
				JSONObject jsonObject = array.getJSONObject(i);
				// Parsed with getModelFromJson, while getSavedRecommendMap reads the stored list
				// back with JSONUtils.fromJson.
				PublicAccountModel model = PublicAccountModel.getModelFromJson(jsonObject);
				if (model != null) {
					accounts.add(model);
				}
			}
			// Nothing is saved until the whole array parses; an exception midway discards the
			// batch.
			if (!accounts.isEmpty()) {
				saveRecommendList(accounts);
			}
		} catch (Exception e) {
		}
	}
	public static void showRecommendOnActivity(CocoBaseActivity activity){
		// The screen is never shown over the listed launch, activation and call screens.
		if((activity instanceof CocoVoice
				||activity instanceof CocoActivateStartActivity
				||activity instanceof CocoActivateManuaInputNumActivity
				||activity instanceof CocoActivateManuaInputCodeActivity
				||activity instanceof CocoActivatingWelcomeActivity
				||activity instanceof CocoActivateSetupNameActivity
				||activity instanceof AudioActivity
				||activity instanceof VideoActivity
				||activity instanceof GroupCallActivity)){
			return;
		}else{
			if(LoginedUserManager.getCurrentUser()==null){
				AZusLog.d(RecommendManager.TAG, "currentUser == null");
				
				return;
			}
			if(TextUtils.isEmpty(getShowFlag())){
				AZusLog.d(RecommendManager.TAG, "列表为空");
				return;
			}
			// On the main tab the screen also waits until no contacts popup shows, the
			// recommendation screen is not already active and the recommend fragment is not in
			// selection mode.
			if(activity instanceof MainTabActivity){
				MainTabActivity mainTabActivity=(MainTabActivity)activity;
				if(!mainTabActivity.isContactsPopupShowing()&&!PublicAccountRecommendActivity.recommendActive&&!PublicAccountRecommendFragment.isSelectionMode){
					RecommendManager.showRecommendIfNeeded(activity);
				}
			}else{
				RecommendManager.showRecommendIfNeeded(activity);
			}
		}
	}
	public static void showRecommendIfKickedOut(CocoBaseActivity activity){
		boolean isKickOut=RecommendManager.isKickedOut();
		AZusLog.d(TAG, "isKickOut == " + isKickOut);
		if(isKickOut){
			// The flag is cleared before showing, so one kick-out offers the screen at most once,
			// even if the show conditions fail.
			RecommendManager.setKickedOut(false);
			showRecommendOnActivity(activity);
		}
	
	}
	public static void resetRecommendData(){
		saveRecommendJson("");
		clearSessionFlags();
		// Marks the user as kicked out so that showRecommendIfKickedOut acts once later.
		setKickedOut(true);
		AZusLog.d(TAG, "resetDataByKickOut ");
	}
	public static void clearSessionFlags(){
		PublicAccountRecommendActivity.resetState();
		PublicAccountRecommendFragment.resetState();
	}
	public static void resendPendingFollows(){
		String value=UserPrefs.getSubscribeOids();
		AZusLog.d(TAG, " value == " + value);
		if(TextUtils.isEmpty(value)){
			return;
		}
		int retryCount = UserPrefs.getSubscribeBatch();
		AZusLog.d(TAG, " retryCount == " + retryCount);
		// When the stored batch count is 3 or more, no resend happens.
		if(retryCount>=3){
			return;
		}
		List<Long> oids=new ArrayList();
		try{
			// Parses the comma list: "12,,34" gives [12, 34], and "12,x,34" gives [12] because the
			// parse error ends the loop.
			String[] split=value.split(",");
			if(split!=null){
				for(String s:split){
					if(!TextUtils.isEmpty(s)){
						oids.add(Long.parseLong(s));
					}
				}
			}
		}catch(Exception e){
			
		}
		// Runs even when no id parsed, with an empty list.
		new SubscribeBatchRetry(oids).doResendWork();

	}
	
}
