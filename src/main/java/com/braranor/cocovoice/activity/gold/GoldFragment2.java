/*
 * Shows the gold screen: gold and power balances, a notice line, a sideways list of activities and
 * a GoldView that shows rewards. createView builds the views and subscribes to dispatcher events
 * 10–14 and 16. onResume2 asks GoldActivityManager to fetch gold, power, rank, notify and activity
 * data. onEvent sends each dispatched response to the matching setter. The visible flag is set by
 * initViews and onResume2 and cleared by markPaused, and is passed to GoldView with each reward
 * list. onDestroy removes the same six event ids that createView adds.
 */
package com.braranor.cocovoice.activity.gold;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.gold.adapter.GoldActivityAdapter;
import com.braranor.cocovoice.activity.gold.item.GoldRankItem;
import com.braranor.cocovoice.activity.gold.item.GoldRankTitleItem;
import com.braranor.cocovoice.activity.gold.item.PowerRankItem;
import com.braranor.cocovoice.activity.gold.item.PowerRankTitleItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.CollectGoldResponse;
import com.selvevik.javaserver.misc.proto.GetGoldActivityInfoResponse;
import com.selvevik.javaserver.misc.proto.GetGoldNotifyResponse;
import com.selvevik.javaserver.misc.proto.GetRankListResponse;
import com.selvevik.javaserver.misc.proto.GoldActivityPB;
import com.selvevik.javaserver.misc.proto.GoldRankItemPB;
import com.selvevik.javaserver.misc.proto.GoldRewardPB;
import com.selvevik.javaserver.misc.proto.ListGoldRewardResponse;
import com.selvevik.javaserver.misc.proto.PowerRankItemPB;
import com.selvevik.javaserver.misc.proto.WatchVideoAdsResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GoldFragment2 extends ActionBarBaseFragment implements View.OnClickListener, EventDispatcher.Listener {

    /**
     * The tag is built from GoldFragment, not this class, so log lines from this screen carry that
     * class's name.
     */
    private static final String logTag = GoldFragment.class.getName();
    /**
     * Both rank lists are replaced whole by updateRankLists, and a rebuilt list always starts with
     * its title item.
     */
    private List<ListItem> goldRanks = new ArrayList<ListItem>();
    private List<ListItem> powerRanks = new ArrayList<ListItem>();
    private GoldActivityAdapter goldAdapter;

    private TextView goldAmountText;
    private TextView powerAmountText;
    private TextView goldNoticeText;
    /**
     * True from initViews or onResume2 until markPaused, and passed to GoldView.showRewards so it
     * knows whether the screen is showing.
     */
    private boolean visible;

    private GoldView goldView;
  /**
   * Holds the last activity list from event 16; onDestroy resets it to an empty list.
   */
  private List<GoldActivityPB> activities;
    private View rootView4;
    public GoldFragment2() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.createView(inflater, container, savedInstanceState);

        initViews();
        // The shared manager is reset each time this view is created, before the listeners are
        // registered.
        GoldActivityManager.getInstance().reset();
        // Ids: 10 reward list, 11 collect result, 12 rank list, 13 notice, 14 video-ad power, 16
        // activity info; onEvent and onDestroy must use the same set.
        EventDispatcher.getInstance().addListener(this, 10);
        EventDispatcher.getInstance().addListener(this, 11);
        EventDispatcher.getInstance().addListener(this, 12);
        EventDispatcher.getInstance().addListener(this, 13);
        EventDispatcher.getInstance().addListener(this, 14);
        EventDispatcher.getInstance().addListener(this, 16);
        return result;
    }

    private void initViews() {
        setNavigationBackVisible(true);
        setTitleRes2(R.string.baba_gold_gold);

        // onViewCreated and onResume2 both rely on this field; onResume2 does nothing while it is
        // still null.
        rootView4 = addCustomView(R.layout.star_fragment);
        RecyclerView mRecyclerView = (RecyclerView) rootView4.findViewById(R.id.new_gold_recylerview);

        goldAmountText = (TextView) rootView4.findViewById(R.id.gold_ammount);
        powerAmountText = (TextView) rootView4.findViewById(R.id.power_ammount);
        goldNoticeText = (TextView) rootView4.findViewById(R.id.gold_notice);
        goldView = (GoldView) rootView4.findViewById(R.id.gold_view);
        visible = true;
        if (goldView != null) {
            goldView.resume();
        }

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the activity cards scroll sideways.
        mLinearLayoutManager.setOrientation(0);
        // The adapter starts with no data; setActivities fills it once event 16 brings a non-empty
        // list.
        goldAdapter = new GoldActivityAdapter(null, getContext());

        mRecyclerView.setAdapter(goldAdapter);

        rootView4.findViewById(R.id.gold_miji).setOnClickListener(this);
        rootView4.findViewById(R.id.gold_ammount_parent).setOnClickListener(this);
        rootView4.findViewById(R.id.power_ammount_parent).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AZusLog.i(logTag, "-----onViewCreated---》");

        if (!LoadingProgressManager.isLoadingDone()) {
            rootView4.findViewById(R.id.loading_inner).setVisibility(View.GONE);
        }
    }

    @Override
    public void markPaused() {
        super.markPaused();
        // Rewards that arrive while paused are handed to GoldView with visible false.
        visible = false;
        if (goldView != null) {
            goldView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().removeListener(this, 10);
        EventDispatcher.getInstance().removeListener(this, 11);
        EventDispatcher.getInstance().removeListener(this, 12);
        EventDispatcher.getInstance().removeListener(this, 13);
        EventDispatcher.getInstance().removeListener(this, 14);
        EventDispatcher.getInstance().removeListener(this, 16);

        if (goldAdapter != null){
            goldAdapter = null;
        }
        activities = new ArrayList<>();
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("ads.gold.increasepower");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);

        // A null intent is dropped only after the base class has handled it.
        if (intent == null) {
            return;
        }

        "ads.gold.increasepower".equals(intent.getAction());
    }


    @Override
    public void onEvent(int eventId, Object... args) {

        // Each branch casts args[0] to the response type tied to its event id, so a payload of
        // another type would throw ClassCastException.
        if (10 == eventId) {
            ListGoldRewardResponse response = (ListGoldRewardResponse) args[0];
            setGoldAmount(response.gold_amount);
            setPowerAmount(response.power_amount);
            showRewards(response.reward);
        } else if (11 == eventId) {
            CollectGoldResponse response = (CollectGoldResponse) args[0];
            setGoldAmount(response.current_gold);
            setPowerAmount(response.current_power);
        } else if (12 == eventId) {
            GetRankListResponse response = (GetRankListResponse) args[0];
            // For event 12 the second argument is the LeaderboardType ordinal, boxed as an
            // Integer.
            int type = (Integer) args[1];
            updateRankLists(response, type);
        } else if (13 == eventId) {
            GetGoldNotifyResponse response = (GetGoldNotifyResponse) args[0];
            setNotice(response.notify);
        } else if (14 == eventId) {
            WatchVideoAdsResponse response = (WatchVideoAdsResponse) args[0];
            // Power is changed only when the response carries it, so the shown value stays;
            // setPowerAmount alone would turn null into "0".
            if (null != response.current_power) {
                setPowerAmount(response.current_power);
            }
        } else if (16 == eventId) {
            GetGoldActivityInfoResponse response = (GetGoldActivityInfoResponse) args[0];
            List<GoldActivityPB> list = response.activity;
            // The list is kept, pushed to the adapter, and then a local ACTION_REFRESH_SOCIAL_TAB
            // broadcast is sent so other listeners can refresh.
            activities =list;
            setActivities(list);
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_REFRESH_SOCIAL_TAB"));
        }
    }

    private void updateRankLists(GetRankListResponse response, int type) {
        // type is compared with enum ordinals, 0 for gold and 1 for power. A gold response with 3
        // entries gives a title item followed by items with index 0, 1 and 2. A null list keeps
        // the previous one.
        if (type == GoldUrls.LeaderboardType.GOLD_LEADERBOARD.ordinal()) {
            if (response.gold != null) {
                List<ListItem> items = new ArrayList<ListItem>();
                int index = 0;
                items.add(new GoldRankTitleItem());
                // The RTL setting is read once per rebuild and passed to each gold item; power
                // items do not receive it.
                boolean rtl = LanguageManager.isRtl();
                for (GoldRankItemPB data : response.gold) {
                    items.add(new GoldRankItem(data, index, rtl));
                    index++;
                }
                goldRanks = items;
            }
        } else if (GoldUrls.LeaderboardType.POWER_LEADERBOARD.ordinal() == type) {
            if (response.power != null) {
                List<ListItem> items = new ArrayList<ListItem>();
                int index = 0;
                items.add(new PowerRankTitleItem());
                for (PowerRankItemPB data : response.power) {
                    items.add(new PowerRankItem(data, index));
                    index++;
                }
                powerRanks = items;
            }
        }
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // Before the views exist, nothing is fetched and the ad state is not synced.
        if (rootView4 == null) {
            return;
        }

        visible = true;
        if (goldView != null) {
            goldView.resume();
        }

        // GoldActivityManager's singleton is used through the GoldStateListener interface; the
        // five fetches are issued in this order on every resume.
        GoldStateListener listener = GoldActivityManager.getInstance();
        listener.fetchGold();
        listener.fetchPower();
        listener.fetchRank();
        listener.fetchNotify();
        listener.fetchActivity();

        syncAdsState();
    }



    private void syncAdsState() {
        // A clicked ad is removed so that getOrLoadAd loads a new one; an unclicked ad is kept and
        // reused.
        BaseAd ad = AdsManager.getInstance().findAd("ads.gold.increasepower");
        if (ad != null && ad.isClicked()) {
            AdsManager.getInstance().removeAd("ads.gold.increasepower");
        }
        AdsManager.getInstance().getOrLoadAd("ads.gold.increasepower");
    }

    public void setPowerAmount(Integer ammount) {
        // A null power amount is shown as "0".
        if (ammount == null) {
            powerAmountText.setText("0");
        } else {
            powerAmountText.setText(ammount.toString());
        }
    }

    public void setNotice(String notice) {
        // A null or empty notice hides the line instead of showing blank text.
        if (TextUtils.isEmpty(notice)) {
            goldNoticeText.setVisibility(View.GONE);
        } else {
            goldNoticeText.setText(notice);
            goldNoticeText.setVisibility(View.VISIBLE);
        }
    }

    public void setActivities(List<GoldActivityPB> activities) {
        // A null or empty list, or an adapter already cleared by onDestroy, leaves the adapter's
        // current data as it is.
        if (activities != null && activities.size() > 0 && goldAdapter != null) {
            goldAdapter.setActivities(activities);
        }
    }

    public void setGoldAmount(String ammount) {
        // Gold arrives as a String, unlike power; null or empty is shown as "0".
        if (TextUtils.isEmpty(ammount)) {
            goldAmountText.setText("0");
        } else {
            goldAmountText.setText(ammount);
        }
    }

    public void showRewards(List<GoldRewardPB> rewards) {
        if (rewards == null) {
            return;
        }
        goldView.showRewards(rewards, visible);
    }

    @Override
    public void onClick(View v) {
        // Most ids open a web page built by GoldUrls; gold_increase_power opens fragment key 300,
        // which GoldWebActivity returns, with the get-power URL and a right-button flag.
        switch (v.getId()) {
            case R.id.gold_miji: {
               MainTabNavigator.openWebPage(getContext(), GoldUrls.getMiningGuildUrl(), false);
                break;
            }
            case R.id.gold_increase_power: {
                Intent i = new Intent();
                i.putExtra("KEY_URL", GoldUrls.getGetPowerUrl());
                i.putExtra("KEY_NEEDRIGHTBUTTON", true);
                MainTabNavigator.open(getContext(), 300, i);
                break;
            }
            case R.id.gold_ammount_parent: {
                MainTabNavigator.openWebPage(getContext(), GoldUrls.getGoldRecordUrl(), false);
                break;
            }
            case R.id.power_ammount_parent: {
                MainTabNavigator.openWebPage(getContext(), GoldUrls.getPowerRecordUrl(), false);
                break;
            }
        }
    }

    @Override
    public int getFragmentKey() {
        return 62;
    }

}
