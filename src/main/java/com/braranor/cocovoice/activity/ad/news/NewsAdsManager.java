/*
 * Builds the mixed list of news ads shown to a user and keeps the server-sent ads and pending
 * tracking events. The single instance loads its ad list from the "somanews_ads" preferences when
 * it is created. updateAds replaces that list from server messages and writes it back, and
 * getAdItems turns it into type 1 items mixed with type 2 placement items from AdsManager. Ad ids,
 * impression keys and click keys wait in three static lists until flushPending sends them all and
 * empties the lists.
 */
package com.braranor.cocovoice.activity.ad.news;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.selvevik.javaserver.misc.proto.SomanewsAdInfoPB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsAdsManager {
    public static List<String> pendingClickKeys = new ArrayList<>();
    public static List<String> pendingImpressionKeys = new ArrayList<>();
    public static List<Long> pendingAdIds = new ArrayList<>();
    private static NewsAdsManager instance;
    private List<SomaNewsAdInfo> adInfos = new ArrayList<>();

    /**
     * A missing or empty stored string, a null parse result or any parse error leaves adInfos as
     * the empty list it starts with.
     */
    private NewsAdsManager() {
        try {
            String string = getPrefs().getString("ads_obj", "");
            if (!TextUtils.isEmpty(string)) {
                List list = (List) new Gson().fromJson(string, new TypeToken<List<SomaNewsAdInfo>>() {
                }.getType());
                if (list != null) {
                    this.adInfos = list;
                }
            }
        } catch (Throwable th) {
            AZusLog.e("NewsAdsManager", "read ADS_OBJ to sp");
        }
    }

    public static synchronized NewsAdsManager getInstance() {
        if (instance == null) {
            instance = new NewsAdsManager();
        }
        return instance;
    }

    public List<NewsAdItem> getAdItems() {
        List arrayList = new ArrayList();
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // Active VIP users get no ads
        if (currentUser != null && currentUser.isVip() && currentUser.getVipExpireDate() > SessionManager.getInstance().getServerTime()) {
            return arrayList;
        }
        arrayList.addAll(buildSomaItems());
        List buildPlacementItems = buildPlacementItems();
        // When neither placement ad is loaded, only the stored ads are shuffled, and the fallback
        // items go after them in fixed order; otherwise the loaded placement items are shuffled in
        // with the stored ads. Example: three stored ads and no loaded placement give three
        // shuffled items followed by up to two placement items.
        if (buildPlacementItems.isEmpty()) {
            Collections.shuffle(arrayList);
            arrayList.addAll(buildFallbackItems());
        } else {
            arrayList.addAll(buildPlacementItems);
            Collections.shuffle(arrayList);
        }
        return arrayList;
    }

    private List<NewsAdItem> buildSomaItems() {
        List<NewsAdItem> arrayList = new ArrayList();
        for (SomaNewsAdInfo somaNewsAdInfo : this.adInfos) {
            NewsAdItem newsAdItem = new NewsAdItem(1);
            newsAdItem.setAdInfo(somaNewsAdInfo);
            arrayList.add(newsAdItem);
        }
        return arrayList;
    }

    private List<NewsAdItem> buildPlacementItems() {
        List<NewsAdItem> arrayList = new ArrayList();
        // Each key is added only if AdsManager returns an ad that reports it is loaded; first is
        // added before second, but getAdItems shuffles them.
        BaseAd orLoadAd = AdsManager.getInstance().getOrLoadAd("ads.news.first");
        if (orLoadAd != null && orLoadAd.isLoaded()) {
            NewsAdItem newsAdItem = new NewsAdItem(2);
            newsAdItem.setKey("ads.news.first");
            arrayList.add(newsAdItem);
        }
        orLoadAd = AdsManager.getInstance().getOrLoadAd("ads.news.second");
        if (orLoadAd != null && orLoadAd.isLoaded()) {
            NewsAdItem newsAdItem2 = new NewsAdItem(2);
            newsAdItem2.setKey("ads.news.second");
            arrayList.add(newsAdItem2);
        }
        return arrayList;
    }

    private List<NewsAdItem> buildFallbackItems() {
        List<NewsAdItem> arrayList = new ArrayList();
        // Unlike buildPlacementItems, this checks only that an ad object exists, not that it is
        // loaded.
        if (AdsManager.getInstance().getOrLoadAd("ads.news.first") != null) {
            NewsAdItem newsAdItem = new NewsAdItem(2);
            newsAdItem.setKey("ads.news.first");
            arrayList.add(newsAdItem);
        }
        if (AdsManager.getInstance().getOrLoadAd("ads.news.second") != null) {
            NewsAdItem newsAdItem2 = new NewsAdItem(2);
            newsAdItem2.setKey("ads.news.second");
            arrayList.add(newsAdItem2);
        }
        return arrayList;
    }

    public void updateAds(List<SomanewsAdInfoPB> list) {
        // With no logged-in user the call does nothing and the old list stays; with a user, a null
        // list clears the stored ads.
        if (LoginedUserManager.getCurrentUser() != null) {
            List<SomaNewsAdInfo> arrayList = new ArrayList();
            if (list != null) {
                for (SomanewsAdInfoPB somanewsAdInfoPB : list) {
                    SomaNewsAdInfo somaNewsAdInfo = new SomaNewsAdInfo();
                    // Each server message maps field by field onto a SomaNewsAdInfo, and the whole
                    // list is replaced rather than merged.
                    somaNewsAdInfo.adId = somanewsAdInfoPB.ad_id.longValue();
                    somaNewsAdInfo.desc = somanewsAdInfoPB.ad_introduction;
                    somaNewsAdInfo.action = somanewsAdInfoPB.button_text;
                    somaNewsAdInfo.imgtype = somanewsAdInfoPB.image_type.intValue();
                    somaNewsAdInfo.pics = somanewsAdInfoPB.pic_urls;
                    somaNewsAdInfo.actionUrl = somanewsAdInfoPB.android_link_url;
                    arrayList.add(somaNewsAdInfo);
                }
            }
            this.adInfos = arrayList;
            saveAds();
        }
    }

    private void saveAds() {
        try {
            SharedPreferences.Editor edit = getPrefs().edit();
            edit.putString("ads_obj", new Gson().toJson(this.adInfos, new TypeToken<List<SomaNewsAdInfo>>() {
            }.getType()));
            // commit writes synchronously, so the JSON is saved before updateAds returns; on an
            // error only a log line is written and the in-memory list is kept.
            edit.commit();
            AZusLog.e("NewsAdsManager", "write ADS_OBJ to sp");
        } catch (Throwable th) {
            AZusLog.e("NewsAdsManager", "save preference exception");
        }
    }

    private static SharedPreferences getPrefs() {
        return BabaApplication.getAppContext().getSharedPreferences("somanews_ads", 0);
    }

    public static void addPendingAdId(long adId) {
        // Only positive ids are kept, each one once; a repeated id is ignored.
        if (adId > 0 && !pendingAdIds.contains(Long.valueOf(adId))) {
            pendingAdIds.add(Long.valueOf(adId));
        }
    }

    public static void addPendingImpressionKey(String key) {
        // A key is accepted only while the list holds at most one key, so no more than two
        // distinct non-empty keys wait at a time; later keys are dropped until flushPending
        // empties the list.
        if (pendingImpressionKeys.size() <= 1 && !TextUtils.isEmpty(key) && !pendingImpressionKeys.contains(key)) {
            pendingImpressionKeys.add(key);
        }
    }

    public static void addPendingClickKey(String key) {
        // Same limit as for impression keys: no more than two distinct non-empty click keys are
        // held.
        if (pendingClickKeys.size() <= 1 && !TextUtils.isEmpty(key) && !pendingClickKeys.contains(key)) {
            pendingClickKeys.add(key);
        }
    }

    /**
     * Ids are tracked under "ads.news.soma", impression keys go through trackAdClick and click
     * keys through trackAdSecondSourceClick; the three lists are cleared only after all three
     * loops have run.
     */
    public static synchronized void flushPending() {
        for (Long longValue : pendingAdIds) {
            MiscRpcRequests.trackAdWithId(longValue.longValue(), "ads.news.soma");
        }
        for (String adClick : pendingImpressionKeys) {
            MiscRpcRequests.trackAdClick(adClick);
        }
        for (String secondarySourceClick : pendingClickKeys) {
            MiscRpcRequests.trackAdSecondSourceClick(secondarySourceClick);
        }
        pendingAdIds.clear();
        pendingImpressionKeys.clear();
        pendingClickKeys.clear();
    }
}
