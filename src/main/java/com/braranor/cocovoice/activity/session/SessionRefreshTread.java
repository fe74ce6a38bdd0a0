/*
 * Builds the rows of the recent-chats list on a refresh thread and hands them to a listener on the
 * UI thread. Each load rebuilds recentList from scratch in a set order. First come optional banner
 * rows (rate prompt, highlight, web login, playing music), then one row per stored session that
 * passes the keyWord filter. The list is then sorted, ad rows are spliced in at computed
 * positions, and footer rows are added. returnList copies the finished list into resultList under
 * lock and posts it through the activity, and setKeyWord only takes effect on the next load.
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
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.chat.audio.MediaController;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.session.item.AdsItem;
import com.braranor.cocovoice.activity.session.item.EmptySessionItem;
import com.braranor.cocovoice.activity.session.item.HighLightItemBase;
import com.braranor.cocovoice.activity.session.item.HighLightItemHelper;
import com.braranor.cocovoice.activity.session.item.HighLightRateSOMAItem;
import com.braranor.cocovoice.activity.session.item.MusicSessionItem;
import com.braranor.cocovoice.activity.session.item.RecentBaseItemData;
import com.braranor.cocovoice.activity.session.item.SessionGuideItem;
import com.braranor.cocovoice.activity.session.item.SessionItemData;
import com.braranor.cocovoice.activity.session.item.ShareItemData;
import com.braranor.cocovoice.activity.session.item.TodayAdItemData;
import com.braranor.cocovoice.activity.session.item.WebloginItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.utils.RateCocoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionRefreshTread extends AbstractRefreshUIThread{

	/**
	 * Working list, cleared and refilled on every load; the listener receives the copy in
	 * resultList, not this list.
	 */
	public List<RecentBaseItemData> recentList= new ArrayList<RecentBaseItemData>();
	private MainTabActivity activity;
	private DataHandleListener listener;

	private RecentSessionComparator sortComparator;
	/**
	 * Shared monitor for sorting and for filling and delivering resultList, which are reached from
	 * both the refresh thread and the UI thread.
	 */
	private Object lock = new Object();
	private List<ListItemData> resultList;
	/**
	 * Substring filter on session names; when it is empty, every session is shown. It is read on
	 * each load, so a change through setKeyWord applies from the next refresh.
	 */
	String keyWord = "";
	
	public SessionRefreshTread(MainTabActivity context, DataHandleListener listener){
		activity = context;
		this.listener = listener;
		// Platforms above API level 11 pass 500 ms to the base thread's setSleepTime, and older
		// ones pass 2000 ms.
		if (Build.VERSION.SDK_INT > 11)
			setSleepTime(500);
		else
			setSleepTime(2000);
	}
	
	@Override
	protected void loadUIData() {
		load(keyWord);
	}
	
	/**
	 * Order matters here. Banner rows are added before sessions so the ad offsets below can count
	 * them. The sort runs before ads and footers are inserted, so those rows keep their computed
	 * positions.
	 */
	protected void load(String keyWord){
        long startTime = System.currentTimeMillis();
    	if (recentList == null){
    		recentList= new ArrayList<RecentBaseItemData>();
    	}else{
    		recentList.clear();
    	}
    	
    	// Session update that runs only while SettingHelper reports it has not been done.
    	if (!SettingHelper.isUpdatedSessionForFilterRTCChat())
    		SessionUtil.updateSessionForFilterRTCChat();
    	
        List<SessionModel> dataList = null;
        // A missing session DAO and a null result both give an empty list, so the loop below
        // simply adds no sessions.
        if(null!= CocoDBFactory.getInstance().getSessionDao())
        	dataList = CocoDBFactory.getInstance().getSessionDao().loadAllSession();
        if ( dataList == null){
        	dataList = new ArrayList<SessionModel>();
        }
        
        HighLightRateSOMAItem rateSOMAItem = null;
        if(RateCocoHelper.isNeedShowRateSOMA()){
        	rateSOMAItem = new HighLightRateSOMAItem(activity);
        	recentList.add(rateSOMAItem);
        }

        
        HighLightItemBase hight = HighLightItemHelper.CreateHighLightItem(activity);
        if (hight != null){
        	recentList.add(hight);
        }
        
        CurrentUser model = LoginedUserMgr.getCurrentLoginedUser();
        WebloginItem webloginItem = null;
        if(null!= model&&model.isWebHasLogin()){
        	webloginItem = new WebloginItem(-1);
        	recentList.add(webloginItem);
        }

        
        MusicSessionItem mc = null;
        MusicBlob blob =  MediaController.getInstance().getPlayingMessageObject();
        if(null!= blob&&MediaController.getInstance().isAudioPaused() ==false){
        	mc = new MusicSessionItem(blob.name);
        	recentList.add(mc);
        }
        
        boolean isEmptySessions = true;
        if (dataList != null && dataList.size() > 0)
        {
	        for (SessionModel recentItem : dataList) {
	        	// skip ad attachments (content type 508) and the session with id -1
	        	if (recentItem.getContentType() == 508)
	        		continue;
	        	if (recentItem.getSessionId().equals(String.valueOf(-1)))
	        		continue;
	        	String sessionName = recentItem.getSessionName();
	        	// Case-sensitive substring match, and sessions with a null name are never filtered
	        	// out. Example: keyWord "an" keeps "Dan" but skips "ANN".
	        	if(!TextUtils.isEmpty(keyWord) && sessionName != null && sessionName.contains(keyWord) == false)
	        		continue;
	        	isEmptySessions =false;
	        	recentList.add(new SessionItemData(recentItem , activity));
				if(!SilentHelper.isSilent(Long.parseLong(recentItem.getSessionId()), recentItem.getSessionType())){
					if(recentItem.getSessionType() == 101){
					}
				}
	        }
        }
        // Banners and sessions are sorted together by RecentSessionComparator. Collections.sort is
        // stable, so rows that compare equal keep the order they were added in.
        sortRecent(recentList);

        
        // Launch ad slot 1 takes precedence; the configured today ad is fetched only when that
        // slot is empty.
        BaseAd ad = LaunchAdsManager.getInstance().getLaunchAdAt(1);
        if (ad == null){
        	ad = AdsManager.getInstance().getOrLoadAd("ads.app.today");
        }
        if (ad != null){
        	String adName = SomaConfigMgr.getInstance().getStringValue("ads.app.today.name");
        	String adDesc = SomaConfigMgr.getInstance().getStringValue("ads.app.today.description");
        	// The config strings are defaults that a loaded native ad overrides. A Facebook ad
        	// supplies the description from its advertiser name. An AdMob ad supplies headline and
        	// body when the new-style flag is on, and otherwise only its headline as the
        	// description. Any exception leaves the values already set.
        	if (ad.isLoaded()) {
        		try {
					if (ad.getFacebookNative() != null) {
						adDesc = ad.getFacebookNative().getAdvertiserName();
					} else if (ad.getAdMobNative() != null) {
						if (SomaConfigMgr
								.getInstance()
								.getBooleanValue(
										"ads.app.chatstab.admobNewStyle", false)) {
							NativeAd nativeAd = ad.getAdMobNative();
							if (nativeAd != null) {
								if (nativeAd instanceof NativeAppInstallAd) {
									adName = ((NativeAppInstallAd) nativeAd)
									.getHeadline().toString();
									adDesc= ((NativeAppInstallAd) nativeAd)
									.getBody().toString();
								} else if (nativeAd instanceof NativeContentAd) {
									adName = ((NativeContentAd) nativeAd).getHeadline().toString();
									adDesc = ((NativeContentAd) nativeAd).getBody().toString();
								}
							}
						} else {
							NativeAd nativeAd = ad.getAdMobNative();
							if (nativeAd != null) {
								if (nativeAd instanceof NativeAppInstallAd) {
									adDesc = ((NativeAppInstallAd) nativeAd)
									.getHeadline().toString();
								} else if (nativeAd instanceof NativeContentAd) {
									adDesc = ((NativeContentAd) nativeAd).getHeadline().toString();
								}
							}
						}
					}
				}catch (Exception e) {}
        	} 
			// Empty values fall back to string resources, so the row always has a title and a
			// description.
			if (TextUtils.isEmpty(adName)) 
				adName = ApplicationHelper.getContext().getString(R.string.common_app_rec_title);
			if (TextUtils.isEmpty(adDesc)) 
				adDesc = ApplicationHelper.getContext().getString(R.string.common_app_rec_desc);
			TodayAdItemData todayData = new TodayAdItemData(adName, adDesc, AdsManager.getInstance().getChatBadge(), activity);
			todayData.setBaseAds(ad);
			
			// offset counts the banner rows added before the sessions, so the today ad lands right
			// after them. Example: with highlight and music rows present, offset is 2 and the ad
			// becomes the third row.
			int offset = 0;
			if (rateSOMAItem != null)
				offset++;
			if (webloginItem != null)
				offset++;
			if (mc != null)
				offset++;
			if (hight != null)
				offset++;
				
			recentList.add(offset, todayData);
			// The ad row counts as content, so the share and empty-session footers are used
			// instead of the guide.
			isEmptySessions = false;
		}

    	BaseAd linkAd = AdsManager.getInstance().getOrLoadAd("ads.chats");
    	if (linkAd != null && linkAd.getView() != null){
    		// The configured position is shifted past each banner row, and one slot is taken back
    		// when there is no today ad. Example: config 3, one highlight row and no today ad give
    		// 3 + 1 - 1 = 3.
    		int index = SomaConfigMgr.getInstance().getIntValue("ads.chats.offset");
    		if (hight != null)
    			index ++;
    		if (rateSOMAItem != null)
    			index ++;
    		if (webloginItem != null)
    			index ++;
    		if (mc != null)
    			index ++;
    		if (ad == null && index >=1)
    			index --;

    		// A negative index, or one at or past the end, appends the ad instead of inserting it.
    		if (index >=0 && recentList.size() > index) {
    			recentList.add(index, new AdsItem(HighLightItemHelper.TYPE_ADS, linkAd));
    		}else{
    			recentList.add(new AdsItem(HighLightItemHelper.TYPE_ADS, linkAd));
    		}

    	}
      
        // Footers are added only when the list is not empty. A guide row is added when no session
        // or today ad was added; otherwise a share row is added, followed by an empty-session row.
        if (recentList.size() > 0){
        	if (isEmptySessions)
        		recentList.add(new SessionGuideItem());
        	else
        		recentList.add(new ShareItemData());
        }
        if (recentList.size() > 0 && !isEmptySessions){
        	recentList.add(new EmptySessionItem());
        }
        
        
        AZusLog.d("SessionRefreshTread", "g_cacheData.size()=="+recentList.size());
    
        long costTime = System.currentTimeMillis() - startTime;
        // Only loads slower than 500 ms are logged.
        if (costTime > 500)
        	AZusLog.d("SessionRefreshTread", "recent loadUIData end, cost=" + costTime);
        
        returnList();   
	}
	
	/**
	 * resultList is one list reused across refreshes: it is refilled under lock and the same
	 * instance is posted. The posted runnable locks again, so it never hands over a list that
	 * another load is partway through refilling.
	 */
	protected void returnList(){
		synchronized (lock) {
			if (resultList == null)
				resultList = new ArrayList<ListItemData>();
			else
				resultList.clear();
			resultList.addAll(recentList);
		}
		
		if (listener != null){
			activity.postSafely(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						if (listener != null)
							listener.handleSucess(resultList);
					}
				}
			});
		}
		
	}
	/**
	 * The comparator is created on first use and reused afterwards.
	 */
	public void sortRecent(List<RecentBaseItemData> recentList) {
		if(null== sortComparator) {
			sortComparator = new RecentSessionComparator();
		}
		synchronized (lock) {
			Collections.sort(recentList, sortComparator);
		}
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	class RecentSessionComparator implements Comparator<RecentBaseItemData> {

		@Override
		public int compare(RecentBaseItemData data1, RecentBaseItemData data2) {
			return compareRecent(data1,data2);
		}
		
		/**
		 * Higher getType values sort first. Only two chat rows that both have a session model are
		 * compared further: pinned (higher getIsTop) first, then newer getUpdateTime, then newer
		 * getMsgTime. Every other pair ties. Example: two chats with equal isTop and update times
		 * 200 and 100 put the 200 one first.
		 */
		public int compareRecent(RecentBaseItemData item1,RecentBaseItemData item2){
			if(item1.getType()> item2.getType())
				return -1;
			if(item1.getType()< item2.getType())
				return 1;
			
			if(item1.getType()== HighLightItemHelper.TYPE_CHAT && item1.getSessionModel() != null && item2.getSessionModel() != null) {
				if (item1.getSessionModel().getIsTop() > item2.getSessionModel().getIsTop())
					return -1;
				else if (item1.getSessionModel().getIsTop() < item2.getSessionModel().getIsTop())
					return 1;
				
				if(item1.getSessionModel().getUpdateTime() > item2.getSessionModel().getUpdateTime())
					return -1;
				else if(item1.getSessionModel().getUpdateTime() < item2.getSessionModel().getUpdateTime())
					return 1;
				if(item1.getSessionModel().getMsgTime() > item2.getSessionModel().getMsgTime())
					return -1;
				else if(item1.getSessionModel().getMsgTime() < item2.getSessionModel().getMsgTime())
					return 1;
			}
			return 0;
		}
		
	}
	
}
