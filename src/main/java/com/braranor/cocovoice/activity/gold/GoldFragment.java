/*
 * Runs the gold screen: it shows gold and power totals, a notice line, a horizontal list of
 * activities and the floating reward coins drawn by GoldView. onCreateView builds the views,
 * resets GoldActivityManager and subscribes to six EventDispatcher codes, which onDestroy
 * unsubscribes again. onResume starts fetches through GoldActivityManager, and onEvent applies
 * replies delivered by EventDispatcher after moving onto the main thread. The visible flag, set by
 * onShow and onHide, tells GoldView whether new rewards should start floating at once. Clicks on
 * the totals and the guide open web pages whose URLs come from GoldUrls.
 */
package com.braranor.cocovoice.activity.gold;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.base.BaseFragment;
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

public class GoldFragment extends BaseFragment implements View.OnClickListener, EventDispatcher.Listener {

    private static final String TAG = "com.braranor.cocovoice.activity.gold.a";
    private View rootView;
    private TextView goldText;
    private TextView powerText;
    private TextView noticeText;
    private GoldView goldView;
    private GoldActivityAdapter adapter;
    private List<GoldActivityPB> activities;
    /**
     * Set by onShow and onHide; addRewards passes it on so that coins arriving while the tab is
     * hidden are placed but stay still.
     */
    private boolean visible;
    /**
     * Both rank lists are replaced as a whole by updateRankList and never edited in place; when
     * present, index 0 holds the title row.
     */
    private List<ListItem> rankGold = new ArrayList<>();
    private List<ListItem> rankPower = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the fragment's container decides the layout parameters.
        rootView = inflater.inflate(R.layout.star_fragment, null);
        initViews(rootView);
        // The manager's state is reset before the listeners are added, so the new screen starts
        // from a fresh state.
        GoldActivityManager.getInstance().reset();
        // Each code added here is removed in onDestroy; a code registered here but not removed
        // there would keep this fragment in the dispatcher after it is destroyed.
        EventDispatcher.getInstance().addListener(this, 10);
        EventDispatcher.getInstance().addListener(this, 11);
        EventDispatcher.getInstance().addListener(this, 12);
        EventDispatcher.getInstance().addListener(this, 13);
        EventDispatcher.getInstance().addListener(this, 14);
        EventDispatcher.getInstance().addListener(this, 16);

        return rootView;
    }



    private void initViews(View rootView) {
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.new_gold_recylerview);

        goldText = (TextView) rootView.findViewById(R.id.gold_ammount);
        powerText = (TextView) rootView.findViewById(R.id.power_ammount);
        noticeText = (TextView) rootView.findViewById(R.id.gold_notice);
        goldView = (GoldView) rootView.findViewById(R.id.gold_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Horizontal layout, so the activities scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter starts with no list; setActivities fills it once a reply with a non-empty
        // activity list arrives.
        adapter = new GoldActivityAdapter(null, getContext());
        recyclerView.setAdapter(adapter);
        // These three views send their clicks to onClick, which tells them apart by id.
        rootView.findViewById(R.id.gold_miji).setOnClickListener(this);
        rootView.findViewById(R.id.gold_ammount_parent).setOnClickListener(this);
        rootView.findViewById(R.id.power_ammount_parent).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!LoadingProgressManager.isLoadingDone())
            rootView.findViewById(R.id.loading_inner).setVisibility(View.GONE);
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
        // With the adapter gone, refreshAdapter and setActivities quietly do nothing for any later
        // call.
        if (adapter != null) {
            adapter = null;
        }
        activities = new ArrayList<>();
    }

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter filter) {
        super.wrapLocalBroadcastFilter(filter);
        // Adds the action to the filter so that dealLocalBroadcast receives it.
        filter.addAction("ads.gold.increasepower");
    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        super.dealLocalBroadcast(context, intent);
        if (intent == null)
            return;
        "ads.gold.increasepower".equals(intent.getAction());
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(final int eventCode, final Object... args) {
        // Replies come on the network thread; the views change on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posts a call back into this method with the same code and arguments; the second pass
            // is on the main looper, so it skips this branch and reaches the dispatch below.
            post(new Runnable() {
                @Override
                public void run() {
                    onEvent(eventCode, args);
                }
            });
            return;
        }
        // Each code carries its typed reply in args[0]; code 12 also carries the rank type as an
        // int in args[1].
        if (10 == eventCode) {
            ListGoldRewardResponse resp = (ListGoldRewardResponse) args[0];
            setGold(resp.gold_amount);
            setPower(resp.power_amount);
            addRewards(resp.reward);
        } else if (11 == eventCode) {
            CollectGoldResponse resp = (CollectGoldResponse) args[0];
            setGold(resp.current_gold);
            setPower(resp.current_power);
        } else if (12 == eventCode) {
            GetRankListResponse resp = (GetRankListResponse) args[0];
            int rankType = (int) args[1];
            updateRankList(resp, rankType);
        } else if (13 == eventCode) {
            GetGoldNotifyResponse resp = (GetGoldNotifyResponse) args[0];
            setNotice(resp.notify);
        } else if (14 == eventCode) {
            WatchVideoAdsResponse resp = (WatchVideoAdsResponse) args[0];
            // A reply without a power value leaves the shown total as it is, while code 11 shows
            // "0" through setPower when its value is null.
            if (resp.current_power != null) {
                setPower(resp.current_power);
            }
        } else if (16 == eventCode) {
            GetGoldActivityInfoResponse resp = (GetGoldActivityInfoResponse) args[0];
            activities = resp.activity;
            setActivities(activities);
            // The social tab refresh is requested only after the new activities are in the
            // adapter.
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_REFRESH_SOCIAL_TAB"));
        }
    }

    /**
     * Builds a fresh list with a title row followed by one row per entry, each with its zero-based
     * position. For example, three gold entries give four items, the title and then rows 0, 1 and
     * 2. A reply whose list for the requested type is null leaves the old list in place.
     */
    private void updateRankList(GetRankListResponse resp, int rankType) {

        // Type 0 builds the gold ranking and type 1 the power ranking; any other type is ignored.
        if (rankType == 0) {

            if (resp.gold != null) {
                int position = 0;
                List<ListItem> temp = new ArrayList<>();
                GoldRankTitleItem goldRankTitleItem = new GoldRankTitleItem();
                temp.add(goldRankTitleItem);
                // The text direction is read once per list and handed to each gold row; power rows
                // take no direction flag.
                boolean rtl = LanguageManager.isRtl();
                for (GoldRankItemPB item : resp.gold) {
                    GoldRankItem goldRankItem = new GoldRankItem(item, position, rtl);
                    temp.add(goldRankItem);
                    position++;
                }
                // The field is swapped only after the whole list is built, so it never holds a
                // half-filled list.
                rankGold = temp;

            }

        } else if (1 == rankType) {
            if (resp.power != null) {
                int position = 0;
                List<ListItem> temp = new ArrayList<>();

                PowerRankTitleItem powerRankTitleItem = new PowerRankTitleItem();
                temp.add(powerRankTitleItem);

                for (PowerRankItemPB item : resp.power) {
                    PowerRankItem powerRankItem = new PowerRankItem(item, position);
                    temp.add(powerRankItem);
                    position++;
                }
                rankPower = temp;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run before onCreateView has built the views; in that case no fetch is made.
        if(rootView == null) {
            return;
        }

        // Five separate fetches go out on every resume, so the totals, ranks, notice and
        // activities are requested again each time the fragment comes back.
        GoldStateListener proxy = GoldActivityManager.getInstance();
        proxy.fetchGold();
        proxy.fetchPower();
        proxy.fetchRank();
        proxy.fetchNotify();
        proxy.fetchActivity();

        BaseAd gold_ad = AdsManager.getInstance().findAd("ads.gold.increasepower");
        // An ad that was already clicked is removed before getOrLoadAd is asked for the same key.
        if(gold_ad != null && gold_ad.isClicked()){
            AdsManager.getInstance().removeAd("ads.gold.increasepower");
        }
        AdsManager.getInstance().getOrLoadAd("ads.gold.increasepower");
    }


    @Override
    public void onHide() {
        super.onHide();
        // Pauses the coins' floating along with the flag, so the handler stops ticking while the
        // tab is hidden.
        visible = false;
        if(goldView != null){
            goldView.pause();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        visible = true;
        if(goldView != null){
            goldView.resume();
        }
    }


    public void setPower(Integer powerammount) {
        // A null amount shows as "0", so the field never keeps a stale value from a reply that
        // omitted it.
        if (powerammount == null) {
            powerText.setText("0");
        } else {
            powerText.setText(powerammount.toString());
        }
    }

    public void setNotice(String notice) {
        // An empty or null notice hides the line entirely instead of showing blank text.
        if (TextUtils.isEmpty(notice)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setText(notice);
            noticeText.setVisibility(View.VISIBLE);
        }
    }

    public void setActivities(List<GoldActivityPB> activities) {
        // A null or empty list is ignored, so the adapter keeps the activities it last showed.
        if (null != activities && activities.size() > 0) {
            if (adapter != null) {
                adapter.setActivities(activities);
            }
        }
    }

    public void setGold(String goldAmount) {
        // Null or empty text shows "0".
        goldText.setText(TextUtils.isEmpty(goldAmount) ? "0" : goldAmount);
    }

    public void addRewards(final List<GoldRewardPB> reward) {
        // Only null stops here; an empty list still reaches GoldView, which then shows its single
        // placeholder coin.
        if (reward == null) {
            return;
        }

        goldView.showRewards(reward,visible);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.gold_miji:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getMiningGuildUrl(),false);
                break;
            case R.id.gold_ammount_parent:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getGoldRecordUrl(),false);
                break;
            case R.id.power_ammount_parent:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getPowerRecordUrl(),false);
                break;
            // Opens navigator target 300 with the power URL and the right-button flag, the same
            // call GoldView makes when its power button is tapped.
            case R.id.gold_increase_power:
                Intent values = new Intent();
                values.putExtra("KEY_URL", GoldUrls.getGetPowerUrl());
                values.putExtra("KEY_NEEDRIGHTBUTTON", true);
                MainTabNavigator.open(getContext(), 300, values);
                break;
            default:
                break;

        }
    }

}
