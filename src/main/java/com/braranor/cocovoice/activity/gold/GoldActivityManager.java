package com.braranor.cocovoice.activity.gold;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.ClipboardHelper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.GetGoldNotifyResponse;
import com.selvevik.javaserver.misc.proto.GoldActivityPB;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gold Tab Activity State Manager.
 * It is a singleton.
 */
@SuppressWarnings("unused")
public final class GoldActivityManager implements GoldStateListener {

    // region Constants
    private static final String ACTION_REFRESH_SOCIAL_TAB = "ACTION_REFRESH_SOCIAL_TAB";
    private static final String ACTION_REFRESH_GOLD_MSG = "action_refreshGoldMsg";
    private static final String SETTING_GOLD_AC_CLICKED_IDS = "setting_gold_ac_clicked_ids";
    // endregion

    private static GoldActivityManager instance;
    private long rankRequestTime;
    private List<Integer> clickedIds;
    private List<GoldActivityPB> activities;
    private boolean activityRequested;

    public GoldActivityManager() {
    }

    /**
     * Lazily creates the shared instance on the first call. Later calls return the same object.
     */
    public static GoldActivityManager getInstance() {
        if (instance == null) {
            synchronized (GoldActivityManager.class) {
                if (instance == null) {
                    instance = new GoldActivityManager();
                }
            }
        }
        return instance;
    }

    // region Fields
    private boolean powerRequested;
    private long powerRequestTime;
    private boolean goldRequested;
    private long goldRequestTime;
    private boolean rankRequested;
    private boolean notifyRequested;
    private long notifyRequestTime;
    private long activityRequestTime;
    // endregion

    // region GoldStateListener Methods
    @Override
    public void setPowerRequested(boolean requested) {
        this.powerRequested = requested;
    }

    /**
     * The stamp starts the one-hour cooldown checked by fetchPower.
     */
    @Override
    public void markPowerRequestTime() {
        powerRequestTime = SessionManager.getInstance().getServerTime();
    }

    @Override
    public boolean isPowerRequested() {
        return powerRequested;
    }

    @Override
    public void setGoldRequested(boolean requested) {
        this.goldRequested = requested;
    }

    @Override
    public boolean isGoldRequested() {
        return goldRequested;
    }

    @Override
    public void markGoldRequestTime() {
        goldRequestTime = SessionManager.getInstance().getServerTime();
    }

    @Override
    public void setRankRequested(boolean requested) {
        this.rankRequested = requested;
    }

    @Override
    public boolean isRankRequested() {
        return rankRequested;
    }

    @Override
    public void setNotifyRequested(boolean requested) {
        notifyRequested = requested;
    }

    @Override
    public boolean isNotifyRequested() {
        return notifyRequested;
    }

    @Override
    public void markRankRequestTime() {
        rankRequestTime = SessionManager.getInstance().getServerTime();
    }

    @Override
    public void markNotifyRequestTime() {
        notifyRequestTime = SessionManager.getInstance().getServerTime();
    }

    @Override
    public void markActivityRequestTime() {
        activityRequestTime = SessionManager.getInstance().getServerTime();
    }

    @Override
    public void setActivityRequested(boolean requested) {
        activityRequested = requested;
    }

    @Override
    public boolean isActivityRequested() {
        return activityRequested;
    }
    // endregion

    // region Methods
    // Each request is skipped while one is pending or if the last one was less than an hour ago.
    @Override
    public void fetchPower() {
        if (isPowerRequested()) return;
        // 3600000 ms is one hour. For example, with a stamp at 5,000,000, calls return early until
        // server time reaches 8,600,000.
        if (powerRequestTime > 0 && SessionManager.getInstance().getServerTime() - powerRequestTime < 3600000) return;
        MiscRpcRequests.getGoldNotify(this);
    }

    @Override
    public void fetchGold() {
        if (isGoldRequested()) return;
        if (goldRequestTime > 0 && SessionManager.getInstance().getServerTime() - goldRequestTime < 3600000) return;
        MiscRpcRequests.listGoldReward(this);
    }

    @Override
    public void fetchRank() {
        // Type 0 equals LeaderboardType.GOLD_LEADERBOARD.ordinal(), which
        // GoldFragment2.updateRankLists matches against.
        if (isRankRequested()) return;
        if (rankRequestTime > 0 && SessionManager.getInstance().getServerTime() - rankRequestTime < 3600000) return;
        MiscRpcRequests.getRankList(0, this);
    }

    @Override
    public void fetchNotify() {
        if (isNotifyRequested()) return;
        if (notifyRequestTime > 0 && SessionManager.getInstance().getServerTime() - notifyRequestTime < 3600000) return;
        MiscRpcRequests.getRankList(1, this);
    }

    @Override
    public void fetchActivity() {
        if (isActivityRequested()) return;
        if (activityRequestTime > 0 && SessionManager.getInstance().getServerTime() - activityRequestTime < 3600000) {
            return;
        }
        MiscRpcRequests.getGoldActivityInfo(this);
    }
    // endregion

    @Override
    public void onGoldNotify(@NonNull GetGoldNotifyResponse response) {
        if (TextUtils.isEmpty(response.notify)) {
            clearGoldNotify();
            return;
        }
        if (response.version == null) return;

        String lastVersion = UserPrefs.getGoldMsgVersion();
        // For an unchanged version, listeners are only re-notified while an unread count is
        // pending.
        if (response.version.equals(lastVersion)) {
            if (UserPrefs.getGoldUnreadCount() > 0) {
                LocalBroadcastHelper.sendLocalBroadcast(new Intent(ACTION_REFRESH_GOLD_MSG));
            }
        } else {
            UserPrefs.markGoldUnread();
            UserPrefs.setGoldMsgVersion(response.version);
            LocalBroadcastHelper.sendLocalBroadcast(new Intent(ACTION_REFRESH_GOLD_MSG));
        }
    }

    /**
     * Broadcasts only when there was something to clear, so repeated calls do not trigger
     * redundant refreshes.
     */
    public void clearGoldNotify() {
        if (UserPrefs.getGoldUnreadCount() > 0) {
            UserPrefs.clearGoldUnread();
            LocalBroadcastHelper.sendLocalBroadcast(new Intent(ACTION_REFRESH_GOLD_MSG));
        }
    }

    /**
     * Zeroing the times removes every cooldown, so the next fetch* calls go straight to the
     * server. GoldFragment2.createView calls this.
     */
    public void reset() {
        powerRequested = false;
        goldRequested = false;
        rankRequested = false;
        notifyRequested = false;
        activityRequested = false;
        powerRequestTime = 0;
        goldRequestTime = 0;
        rankRequestTime = 0;
        notifyRequestTime = 0;
        activityRequestTime = 0;
    }

    public void initIfNeeded() {
        if (UserPrefs.getGoldNeedTip() == -1) {
            MiscRpcRequests.getGoldTaskStatus();
        }
    }

    /**
     * Does nothing when the clipboard holds no code. The tip flag is set before the page opens.
     */
    public void openGoldPage(Context context) {
        String code = ClipboardHelper.getClipboardCode();
        if (!TextUtils.isEmpty(code)) {
            UserPrefs.setGoldTipped(true);
            MainTabNavigator.openWebPage(context, GoldUrls.getInvitationCodeUrl(code), false);
        }
    }

    /**
     * A null or empty list wipes the persisted clicked ids. Activities with mark 0 have their id
     * dropped from the clicked set, so they count as unclicked if they are marked again later.
     */
    public void setActivities(List<GoldActivityPB> newActivities) {
        activities = newActivities;
        if (newActivities == null || newActivities.isEmpty()) {
            UserPrefs.putStringPref(SETTING_GOLD_AC_CLICKED_IDS, "");
        } else {
            for (GoldActivityPB activityPB : newActivities) {
                if (activityPB.mark == 0) {
                    unmarkActivityClicked(activityPB.id);
                }
            }
        }
    }

    /**
     * Repeated clicks on the same id are ignored. The set is persisted as a JSON int array, e.g.
     * ids 3 and 7 give "[3,7]".
     */
    public void markActivityClicked(int id) {
        if (clickedIds == null) {
            clickedIds = new ArrayList<>();
        }
        if (!clickedIds.contains(id)) {
            clickedIds.add(id);
            UserPrefs.putStringPref(SETTING_GOLD_AC_CLICKED_IDS, new Gson().toJson(clickedIds, new TypeToken<List<Integer>>() {}.getType()));

            // The social tab is refreshed only once no marked activity is left unclicked.
            boolean hasUnclickedActivity = hasUnclickedActivity();
            if (!hasUnclickedActivity) {
                LocalBroadcastHelper.sendLocalBroadcast(new Intent(ACTION_REFRESH_SOCIAL_TAB));
            }
        }
    }

    /**
     * The parameter is Integer so that remove() at 270 removes the value rather than the element
     * at that index.
     */
    public void unmarkActivityClicked(Integer id) {
        loadClickedIds();
        if (clickedIds != null && clickedIds.contains(id)) {
            clickedIds.remove(id);
            UserPrefs.putStringPref(SETTING_GOLD_AC_CLICKED_IDS, new Gson().toJson(clickedIds, new TypeToken<List<Integer>>() {}.getType()));
        }
    }

    public boolean isActivityClicked(int id) {
        loadClickedIds();
        return clickedIds != null && clickedIds.contains(id);
    }

    /**
     * Reads the stored ids only while the in-memory list is null. An empty pref leaves it null, so
     * the next call reads again.
     */
    private synchronized void loadClickedIds() {
        if (clickedIds == null) {
            String idsString = UserPrefs.getStringPref(SETTING_GOLD_AC_CLICKED_IDS, null);
            if (!TextUtils.isEmpty(idsString)) {
                Type t = new TypeToken<List<Integer>>() {}.getType();
                clickedIds = new Gson().fromJson(idsString, t);
            }
        }
    }

    /**
     * Only activities with a nonzero mark count. Unmarked ones never make this true.
     */
    public boolean hasUnclickedActivity() {
        if (activities != null) {
            for (GoldActivityPB activityPB : activities) {
                if (activityPB.mark != 0 && !isActivityClicked(activityPB.id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
