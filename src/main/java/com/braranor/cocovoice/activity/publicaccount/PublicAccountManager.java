/*
 * Keeps a recommended public-account list in settings as a JSON array string and decides when to
 * open the recommendation page. Saving a list writes the same string under a list key and a
 * show-flag key. checkOnResume needs a logged-in user and a non-empty show flag; then, outside the
 * activation and call screens, it posts a delayed page open if public accounts are supported and
 * the stored list has entries. Kick-out clears both keys and the page state and sets a flag that
 * showWhenKickOut uses up once, while pending batch subscriptions are resent from settings.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.VideoActivity;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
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

public class PublicAccountManager {
    private static final String logTag = PublicAccountManager.class.getSimpleName();

    /**
     * Returns true once the page open is scheduled, not when the page appears. The runnable keeps
     * the activity reference for the one-second delay.
     */
    public static boolean checkShowRecommendPb(final CocoBaseActivity context) {
        if (isMeetDemand()) {
            BabaApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatUtil.showPage(context, 0L, 23);
                }
            }, 1000);
            return true;
        }
        return false;
    }

    /**
     * Both the server config switch and at least one stored entry are needed; a stored string that
     * fails to parse counts as zero entries.
     */
    public static boolean isMeetDemand() {
        if (SomaConfigMgr.getInstance().isPublicAccountSupport()) {
            int objectInt = checkRecommendListSize();
            AZusLog.d(logTag, " checkRecommendListSize size == " + objectInt);
            if (objectInt > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both keys get the same value, so saving a non-empty list also raises the show flag, and
     * saving "" clears both, as resetDataByKickOut does.
     */
    public static void saveRecommendListToSp(final String objectString) {
        SettingHelper.saveSetting("PREFENCE_SAVE_RECOMMNEDOFFICALLIST", objectString);
        SettingHelper.saveSetting("PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL", objectString);
    }

    /**
     * Only the flag is cleared and the list stays. isMeetDemand can still be true, but
     * checkOnResume stops at its flag check.
     */
    public static void resetShowFlagRecommend() {
        SettingHelper.saveSetting("PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL", "");
    }

    public static String getShowFlagRecommend() {
        return SettingHelper.getSetting("PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL", "");
    }

    public static String getRecommedListStringFromSp() {
        return SettingHelper.getSetting("PREFENCE_SAVE_RECOMMNEDOFFICALLIST", "");
    }

    public static void setKickOut(boolean isOut) {
        SettingHelper.saveSetting("PREFENCE_IS_KICKOUT", isOut);
    }

    public static boolean isKickOut() {
        return SettingHelper.getSetting("PREFENCE_IS_KICKOUT", false);
    }

    /**
     * A null or empty list is ignored, which leaves the earlier stored values in place. If
     * serialization throws, objectString stays "" and the save clears both keys.
     */
    public static void saveRecommendList(final List<PublicAccountModel> publicAccountModelList) {
        if (publicAccountModelList != null && !publicAccountModelList.isEmpty()) {
            String objectString = "";
            try {
                JSONArray json = new JSONArray(JSONUtils.toJson(publicAccountModelList));
                objectString = json.toString();
                AZusLog.d(logTag, "saveRecommendList " + objectString);
            } catch (Exception e) {}
            saveRecommendListToSp(objectString);
        }
    }

    /**
     * Gives the entry count of the stored array, or 0 for an empty or unparseable string.
     */
    public static int checkRecommendListSize() {
        String objectString = getRecommedListStringFromSp();
        if (!TextUtils.isEmpty(objectString)) {
            try {
                JSONArray array = new JSONArray(objectString);
                AZusLog.d(logTag, "objectString == " + objectString + " array == " + array.length());
                return array.length();
            } catch (Exception e) {}
        }

        return 0;
    }

    /**
     * Returns null when nothing is stored, otherwise a map keyed by pid. A later entry with the
     * same pid replaces the earlier one. If parsing fails partway, the entries read before the
     * error are kept.
     */
    public static HashMap<Long, PublicAccountModel> getSavedRecommendList() {
        String objectString = getRecommedListStringFromSp();
        AZusLog.d(logTag, "getSavedRecommendList " + objectString);
        HashMap<Long, PublicAccountModel> publicAccountModelHashMap = null;
        if (!TextUtils.isEmpty(objectString)) {
            publicAccountModelHashMap = new HashMap<>();
            try {
                JSONArray array = new JSONArray(objectString);
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject jsonObject = array.getJSONObject(i);
                    final PublicAccountModel model = JSONUtils.fromJson(jsonObject, PublicAccountModel.class);
                    if (model != null) {
                        publicAccountModelHashMap.put(model.getPid(), model);
                    }
                }
            } catch (Exception e) {}

            if (publicAccountModelHashMap != null) {
                AZusLog.d(logTag, "getSavedRecommendList publicAccountModelHashMap.size() == "
                        + publicAccountModelHashMap.size());
            }

        }
        return publicAccountModelHashMap;
    }

    /**
     * Each id found in the cached recommend list is marked followed and receiving messages, then
     * collected. Any other id triggers a profile request. Example: ids [5, 9] with only 5 cached
     * saves one model and requests the profile for 9. The collected list is saved even when it is
     * empty.
     */
    public static void subscribeBath(List<Long> oids) {
        if (oids != null && !oids.isEmpty()) {
            List<PublicAccountModel> models = new ArrayList<>();
            HashMap<Long, PublicAccountModel> saveRecommendList = getSavedRecommendList();
            for (Long pid : oids) {
                if (saveRecommendList != null && saveRecommendList.containsKey(pid)) {
                    PublicAccountModel model = saveRecommendList.get(pid);
                    if (model != null) {
                        model.setFollow(true);
                        model.setReceiveMsg(true);
                        models.add(model);
                    }
                    // The profile request is skipped for a cached id even when its stored value is
                    // null.
                    continue;
                }
                PublicAccountServiceImpl.getInstance().AcquireOfficialProfile(pid, 0);
            }
            PublicAccountHelper.savePlatformInfoList(models);
        }
    }

    /**
     * Entries that getModelFromJson turns into null are dropped. A parse error discards the whole
     * batch. If no valid entries remain, saveRecommendList ignores the empty list and the older
     * data survives.
     */
    public static void saveRecommendListFromActivate(String json) {
        AZusLog.d(logTag, "saveRecommendListFromActivate json == " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                List<PublicAccountModel> publicAccountModelList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    PublicAccountModel model = PublicAccountModel.getModelFromJson(jsonArray.getJSONObject(i));
                    if (model != null) {
                        publicAccountModelList.add(model);
                    }
                }
                saveRecommendList(publicAccountModelList);
            } catch (Exception e) {}
        }
    }

    /**
     * Returns early on the launcher, activation, welcome, name-setup and call screens, so the
     * recommendation page is never posted from them.
     */
    public static void checkOnResume(CocoBaseActivity context) {
        if (context instanceof CocoVoice || context instanceof CocoActivateStartActivity || context instanceof CocoActivateManuaInputNumActivity
                || context instanceof CocoActivateManuaInputCodeActivity
                || context instanceof CocoActivatingWelcomeActivity
                || context instanceof CocoActivateSetupNameActivity || context instanceof AudioActivity
                || context instanceof VideoActivity || context instanceof GroupCallActivity) {
            return;
        }

        // Without a logged-in user nothing is shown, even if a list is stored.
        if (LoginedUserMgr.getCurrentLoginedUser() == null) {
            AZusLog.d(logTag, "currentUser == null");
            return;
        }

        // An empty show flag stops the check here, before the list is parsed.
        if (TextUtils.isEmpty(PublicAccountManager.getShowFlagRecommend())) {
            AZusLog.d(logTag, "列表为空");
            return;
        }
        // On the main tab the page is posted only while the contact-load dialog is hidden and
        // neither recommend fragment reports isActive.
        if (context instanceof MainTabActivity) {
            if (!((MainTabActivity) context).isContactLoadDialogShown() && !PublicAccountRecommendFragment.isActive
                    && !PublicAccountRecommendListFragment.isActive) {
                checkShowRecommendPb(context);
            }
        } else {
            checkShowRecommendPb(context);
        }

    }

    /**
     * The flag is cleared before the check, so the check runs once per kick-out even when no page
     * ends up shown.
     */
    public static void showWhenKickOut(CocoBaseActivity context) {
        AZusLog.d(logTag, "isKickOut == " + isKickOut());
        if (isKickOut()) {
            setKickOut(false);
            checkOnResume(context);
        }
    }

    /**
     * Clears the stored list and show flag, resets the static fragment state, then sets the
     * kick-out flag. The next showWhenKickOut call reaches checkOnResume, which returns at the
     * empty-flag check until a new list is saved.
     */
    public static void resetDataByKickOut() {
        PublicAccountManager.saveRecommendListToSp("");
        clearPageStatus();
        setKickOut(true);
        AZusLog.d(logTag, "resetDataByKickOut ");
    }

    public static void clearPageStatus() {
        PublicAccountRecommendFragment.resetState();
        PublicAccountRecommendListFragment.resetData();
    }

    /**
     * Stored ids are comma-separated and empty segments are skipped. A non-numeric segment ends
     * parsing there and keeps the ids before it. The resend still runs with that partial list,
     * which may be empty.
     */
    public static void requestSubscribeBatchNetWorkOn() {
        String value = SettingHelper.getSubscribeBatchOids();
        AZusLog.d(logTag, " value == " + value);
        if (!TextUtils.isEmpty(value)) {
            int retryCount = SettingHelper.getSubscribeRetryCount();
            AZusLog.d(logTag, " retryCount == " + retryCount);
            // Resending happens only while the stored retry count is below 3. This method reads
            // the count but never changes it.
            if (retryCount < 3) {
                List<Long> oids = new ArrayList<>();
                try {
                    String[] onceCountOids = value.split(",");
                    if (onceCountOids != null) {
                        for (String oid : onceCountOids) {
                            if (!TextUtils.isEmpty(oid)) {
                                oids.add(Long.parseLong(oid));
                            }
                        }
                    }
                } catch (Exception e) {

                }

                new SubscribeBatchResendable(oids).doResendWork();
            }

        }
    }
}
