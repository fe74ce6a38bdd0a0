/*
 * Builds the rows of the recent-chats list on AsyncLoader's work cycle. doWork calls loadItems,
 * which gathers active sessions and optional status rows, sorts them, inserts up to two ad rows
 * and appends trailing rows. notifyListener then hands the result to the SessionDataListener
 * through the activity's postSafely. items is rebuilt in place on every run and mergedItems is
 * reused as the delivered list, with lock guarding the sort and the handoff. A receiver that keeps
 * the delivered list must copy it, because the next delivery clears it.
 */
package com.braranor.cocovoice.activity.session;

import android.os.Build;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.audio.MusicController;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.session.list.ActivityItem;
import com.braranor.cocovoice.activity.session.list.AdSlotItem;
import com.braranor.cocovoice.activity.session.list.EmptySessionItem;
import com.braranor.cocovoice.activity.session.list.InviteFriendsItem;
import com.braranor.cocovoice.activity.session.list.MusicPlayingItem;
import com.braranor.cocovoice.activity.session.list.RateAppItem;
import com.braranor.cocovoice.activity.session.list.SessionItem;
import com.braranor.cocovoice.activity.session.list.SessionItemBase;
import com.braranor.cocovoice.activity.session.list.SessionItemFactory;
import com.braranor.cocovoice.activity.session.list.ShareItem;
import com.braranor.cocovoice.activity.session.list.TodayAdItem;
import com.braranor.cocovoice.activity.session.list.WebLoginItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.utils.OpenCountTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionLoader extends AsyncLoader {

    private MainTabActivity activity;
    private SessionDataListener listener;
    private SessionComparator sorter;
    /**
     * Cleared and refilled on every loadItems run.
     */
    public List<SessionItemBase> items = new ArrayList<SessionItemBase>();
    private Object lock = new Object();
    /**
     * Snapshot of items handed to the listener. It is reused across runs and only touched under
     * lock.
     */
    private List<ListItem> mergedItems;
    /**
     * Passed as the name filter on each run. While it is empty, no session is dropped by name.
     */
    String searchKey = "";

    public SessionLoader(MainTabActivity activity, SessionDataListener listener) {
        this.activity = activity;
        this.listener = listener;

        // The interval given to AsyncLoader is 500 ms above API level 11 and 2000 ms at level 11
        // or below.
        if (Build.VERSION.SDK_INT > 11) {
            setIntervalMs(500);
        } else {
            setIntervalMs(2000);
        }
    }

    @Override
    protected void doWork() {
        loadItems(searchKey);
    }

    protected void loadItems(String filter) {
        long loadUIDataTastStart = System.currentTimeMillis();
        if (items == null) {
            items = new ArrayList<SessionItemBase>();
        } else {
            items.clear();
        }
        
        // Until the preference reports that the session table was updated, each run first asks
        // SessionMessageUtil to refresh sessions.
        if (!UserPrefs.isUpdatedSessionForFilterRtcChat()) {
            SessionMessageUtil.refreshSessions();
        }
        
        List<SessionModel> sessions = null;
        // A missing session cache is treated like an empty session list, so only status, ad and
        // trailing rows are built.
        if (DaoManager.getInstance().getSessionCache() != null) {
            sessions = DaoManager.getInstance().getSessionCache().listActiveSessions();
        }

        if (sessions == null) {
            sessions = new ArrayList<SessionModel>();
        }


        // The rate, activity, web-login and music rows are kept in locals so the ad positions
        // below can count which of them exist.
        RateAppItem rateItem = null;
        if (OpenCountTracker.shouldShowRating()) {
            rateItem = new RateAppItem(activity);
            items.add(rateItem);
        }

        ActivityItem activityItem = SessionItemFactory.create(activity);
        if (activityItem != null) {
            items.add(activityItem);
        }

        WebLoginItem webLoginItem = null;
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null && currentUser.isWebHasLogin()) {
            webLoginItem = new WebLoginItem(-1);
            items.add(webLoginItem);
        }

        MusicBlob blob = MusicController.getInstance().getCurrentBlob();
        MusicPlayingItem musicPlayingItem = null;
        // The music row appears only while a current track exists and is not paused.
        if(null != blob && !MusicController.getInstance().isPaused()) {
            musicPlayingItem = new MusicPlayingItem(blob.name);
            items.add(musicPlayingItem);
        }

        boolean isEmpty = true;
        if (sessions != null && sessions.size() > 0) {
            for (SessionModel s : sessions) {
                // Sessions with content type 508 and the session whose id is "-1" are never
                // listed.
                if(s.getContentType() == 508) {
                	continue;
                }

                if (s.getSessionId().equals(String.valueOf(-1))) {
                    continue;
                }

                String sessionName = s.getSessionName();
                // A non-empty filter keeps only sessions whose name contains it. Sessions with a
                // null name always pass.
                if (TextUtils.isEmpty(filter) == false && sessionName != null && !sessionName.contains(filter)) {
                    continue;
                }

                // isEmpty turns false once any session survives the filters.
                isEmpty = false;
                items.add(new SessionItem(s, activity));
            }
        }

        // Sorting happens before the ads are inserted, so the ad rows keep the positions computed
        // for them.
        sortItems(items);

        // The first launch ad takes priority, and AdsManager's today ad is the fallback.
        BaseAd todayAd = LaunchAdsManager.getInstance().getLaunchAdAt(0);
        if (null == todayAd) {
            todayAd = AdsManager.getInstance().getOrLoadAd("ads.app.today");
        }

        if (null != todayAd) {
            // These config values are the default title and description, which a loaded native ad
            // may override below.
            String todayAdName = SomaConfigManager.getInstance().getValue("ads.app.today.name");

            String packageName = SomaConfigManager.getInstance().getValue("ads.app.today.description");

            if (todayAd.isLoaded()) {
                // Any exception while reading ad fields is swallowed, keeping whatever values were
                // set so far.
                try {
                    // A Facebook native ad changes only the description, to the advertiser name.
                    // For an AdMob ad with the new-style flag on, headline and body replace title
                    // and description. With the flag off, only the description becomes the
                    // headline.
                    if (todayAd.getFacebookNative() != null) {
                        packageName = todayAd.getFacebookNative().getAdvertiserName();
                    } else if (todayAd.getAdMobNative() != null) {
                        if (SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.chatstab.admobNewStyle", false)) {
                            NativeAd nativeAd = todayAd.getAdMobNative();
                            if (nativeAd != null) {

                                if (nativeAd instanceof NativeAppInstallAd) {
                                    NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
                                    todayAdName = installAd.getHeadline().toString();
                                    packageName = installAd.getBody().toString();

                                } else if (nativeAd instanceof NativeContentAd) {
                                    NativeContentAd contentAd = (NativeContentAd) nativeAd;

                                    todayAdName = contentAd.getHeadline().toString();
                                    packageName = contentAd.getBody().toString();
                                }
                            }

                        } else {
                            NativeAd nativeAd = todayAd.getAdMobNative();
                            if (nativeAd != null) {

                                if (nativeAd instanceof NativeAppInstallAd) {
                                    NativeAppInstallAd installAd = (NativeAppInstallAd) nativeAd;
                                    packageName = installAd.getHeadline().toString();

                                } else if (nativeAd instanceof NativeContentAd) {
                                    NativeContentAd contentAd = (NativeContentAd) nativeAd;

                                    packageName = contentAd.getHeadline().toString();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Text that is still empty here falls back to the app's recommendation strings.
            if (TextUtils.isEmpty(todayAdName)) {
                todayAdName = ApplicationHelper.getContext().getString(R.string.common_app_rec_title);
            }

            if (TextUtils.isEmpty(packageName)) {
                packageName = ApplicationHelper.getContext().getString(R.string.common_app_rec_desc);
            }

            TodayAdItem adItem = new TodayAdItem(todayAdName, packageName, AdsManager.getInstance().getChatBadge(), activity);
            adItem.setAdData(todayAd);

            // pos counts the optional status rows. For example, with the rate and music rows
            // present pos is 2, so the today ad is inserted at index 2.
            int pos = 0;

            if (activityItem != null) {
                pos++;
            }

            if (rateItem != null) {
                pos++;
            }

            if (webLoginItem != null) {
                pos++;
            }

            if(null != musicPlayingItem) {
                pos++;
            }

            items.add(pos, adItem);

            // the today ad counts as content for the trailing items
            isEmpty = false;
        }

        // The slot ad is added only when its view is available.
        BaseAd adsSlotAd = AdsManager.getInstance().getOrLoadAd("ads.chats");

        if (null != adsSlotAd && null != adsSlotAd.getView()) {
            // The position is the config offset plus one per status row, minus one when no today
            // ad was added. For example, offset 3 with only a rate row and no today ad gives 3 + 1
            // - 1 = 3.
            int pos = SomaConfigManager.getInstance().getIntValue("ads.chats.offset");

            if (activityItem != null) {
                pos++;
            }

            if (rateItem != null) {
                pos++;
            }

            if (webLoginItem != null) {
                pos++;
            }

            if(null != musicPlayingItem) {
                pos++;
            }

            if (null == todayAd && pos >= 1) {
                pos--;
            }
            // A negative position, or one equal to or past the list size, appends the slot ad at
            // the end instead.
            if (pos >= 0 && items.size() > pos) {
                AdSlotItem adItem = new AdSlotItem(-6, adsSlotAd);
                items.add(pos, adItem);
            } else {
                AdSlotItem adItem = new AdSlotItem(-6, adsSlotAd);
                items.add(adItem);
            }
        }

        // A non-empty list gets one trailing row: an invite row when no session or today ad
        // counted as content, a share row otherwise.
        if (items.size() > 0) {
            if (isEmpty) {
                InviteFriendsItem inviteItem = new InviteFriendsItem();
                items.add(inviteItem);
            } else {
                ShareItem shareItem = new ShareItem();
                items.add(shareItem);
            }

        }

        // An EmptySessionItem is appended after the share row, and only when content exists.
        if (items.size() > 0 && !isEmpty) {
            EmptySessionItem emptySessionItem = new EmptySessionItem();
            items.add(emptySessionItem);
        }
        AZusLog.d("SessionRefreshTread", "g_cacheData.size()==" + items.size());

        long loadUIDataTastEnd = System.currentTimeMillis();
        long tast = loadUIDataTastEnd - loadUIDataTastStart;
        // Runs that take over 500 ms are logged with their duration.
        if (tast > 500) {
            AZusLog.d("SessionRefreshTread", "recent loadUIData end, cost=" + tast);
        }
        notifyListener();
    }

    /**
     * Copies items into mergedItems under lock, then posts delivery through the activity. The
     * posted task delivers whatever mergedItems holds when it runs, under the same lock.
     */
    protected void notifyListener() {
        synchronized (lock) {
            if (null == mergedItems) {
                mergedItems = new ArrayList<ListItem>();
            } else {
                mergedItems.clear();
            }

            mergedItems.addAll(items);
        }

        if (listener != null) {
            activity.postSafely(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // listener is checked once when posting and again at delivery.
                        if (listener != null) {
                            listener.onDataLoaded(mergedItems);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sorts in place under lock, using one lazily created comparator.
     */
    public void sortItems(List<SessionItemBase> items) {
        if (sorter == null) {
            sorter = new SessionComparator();
        }

        synchronized (lock) {
            Collections.sort(items, sorter);
        }
    }

    /**
     * Orders rows by descending getType. Rows of equal type other than -3 tie, and because
     * Collections.sort is stable they keep insertion order. Type -3 rows go on to compare isTop,
     * then updateTime, then msgTime, each descending. For example, two rows with equal isTop and
     * updateTime 200 and 100 put the 200 one first.
     */
    class SessionComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEntries((SessionItemBase) lhs, (SessionItemBase) rhs);
        }

        public int compareEntries(SessionItemBase e1, SessionItemBase e2) {
            if (e1.getType() > e2.getType()) {
                return -1;
            } else if (e1.getType() < e2.getType()) {
                return 1;
            } else {
                if (e1.getType() != -3) {
                    return 0;
                }
                // If either type -3 row lacks a session model, the two tie.
                if (null == e1.getSessionModel() || null == e2.getSessionModel()) {
                    return 0;
                }

                if (e1.getSessionModel().getIsTop() > e2.getSessionModel().getIsTop()) {
                    return -1;
                } else if (e1.getSessionModel().getIsTop() < e2.getSessionModel().getIsTop()) {
                    return 1;
                } else {
                    if (e1.getSessionModel().getUpdateTime() > e2.getSessionModel().getUpdateTime()) {
                        return -1;
                    } else if (e1.getSessionModel().getUpdateTime() < e2.getSessionModel().getUpdateTime()) {
                        return 1;
                    } else {
                        if (e1.getSessionModel().getMsgTime() > e2.getSessionModel().getMsgTime()) {
                            return -1;
                        } else if (e1.getSessionModel().getMsgTime() < e2.getSessionModel().getMsgTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
    }
}
