/*
 * Custom RelativeLayout header that inflates gold_collect_view into itself in the three-argument
 * constructor and keeps references to its child views. Seven child views share one click handler
 * that switches on view id and opens a web page or screen, taking the address from GoldUrls and
 * opening it through MainTabNavigator. The radio group switches between the gold and power
 * leaderboards, reports the choice to a LeaderboardListener and enlarges the chosen button's text.
 */
package com.braranor.cocovoice.activity.gold.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.activity.gold.GoldView;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;

public final class GoldCollectHeadView extends RelativeLayout implements View.OnClickListener {
    public final static String TAG = "com.braranor.cocovoice.activity.gold.item.GoldCollectHeadView";
    private GoldView goldView;
    private TextView goldAmount;
    private TextView powerAmount;
    private TextView noticeView;
    private TextView lastUpdatedView;

    private RadioGroup radioGroup;
    /**
     * Receives leaderboard switches; it stays null until setDelegate is called.
     */
    private LeaderboardListener delegate;
    private View inviteCompletedView;
    private ImageView inviteCompletedImage;

    public void setDelegate(LeaderboardListener listener){
        this.delegate = listener;
    }

    /**
     * Called with the leaderboard type each time the user checks one of the two radio buttons, if
     * a delegate is set.
     */
    public interface LeaderboardListener{
        void onBoardSelected(GoldUrls.LeaderboardType type);
    }

    public GoldCollectHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context){
        // Inflating with this view as root attaches the layout as children of this header, so the
        // findViewById calls below search that inflated tree.
        inflate(context, R.layout.gold_collect_view,this);
        goldView = (GoldView) findViewById(R.id.gold_view);
        goldAmount = (TextView) findViewById(R.id.gold_ammount);
        powerAmount = (TextView) findViewById(R.id.power_ammount);
        noticeView = (TextView) findViewById(R.id.gold_notice);
        lastUpdatedView = (TextView) findViewById(R.id.rank_last_updated);
        inviteCompletedImage = (ImageView) findViewById(R.id.gold_invite_completed_img);

        //set click listener;
        findViewById(R.id.gold_miji).setOnClickListener(this);
        findViewById(R.id.gold_increase_power).setOnClickListener(this);
        findViewById(R.id.gold_invite_friend).setOnClickListener(this);
        findViewById(R.id.gold_invite_completed).setOnClickListener(this);
        findViewById(R.id.gold_ammount_parent).setOnClickListener(this);
        findViewById(R.id.power_ammount_parent).setOnClickListener(this);
        findViewById(R.id.gold_events).setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.gold_radio_group);
        inviteCompletedView = findViewById(R.id.gold_invite_completed);
        //set on check changed listener;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                 // The checked button gets 14 sp text and the other gets 12 sp. Both happen only
                 // when a delegate is set, so with no delegate a check change leaves the sizes
                 // unchanged.
                 if(R.id.gold_leaderboard_btn == checkedId){
                     if(delegate != null){
                         delegate.onBoardSelected(GoldUrls.LeaderboardType.GOLD_LEADERBOARD);
                         ((RadioButton) findViewById(R.id.gold_leaderboard_btn)).setTextSize(14f);
                         ((RadioButton) findViewById(R.id.gold_powerboard_btn)).setTextSize(12f);
                     }
                 }else if (R.id.gold_powerboard_btn == checkedId){
                     if(delegate != null){
                         delegate.onBoardSelected(GoldUrls.LeaderboardType.POWER_LEADERBOARD);
                         ((RadioButton) findViewById(R.id.gold_leaderboard_btn)).setTextSize(12f);
                         ((RadioButton) findViewById(R.id.gold_powerboard_btn)).setTextSize(14f);
                     }
                 }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each case opens a different target; ids without a case fall to default and do nothing.
        switch (view.getId()){
            case R.id.gold_miji:
                MainTabNavigator.openWebPage(getContext(), GoldUrls.getMiningGuildUrl(),false);
                break;
            case R.id.gold_increase_power:
                // The power page goes through MainTabNavigator.open, with its url and a
                // right-button flag passed as intent extras, instead of openWebPage.
                Intent intent = new Intent();
                intent.putExtra("KEY_URL", GoldUrls.getGetPowerUrl());
                intent.putExtra("KEY_NEEDRIGHTBUTTON", true);
                MainTabNavigator.open(getContext(), 300, intent);
                break;
            case R.id.gold_invite_friend:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getInviteFriendsUrl(),true);
                break;
            case R.id.gold_invite_completed:
                // Casts the clicked view's context to Activity, so the header must be inflated
                // with an Activity context for this case.
                GoldUrls.showWatchAdsDialog((Activity) view.getContext());
                break;
            case R.id.gold_ammount_parent:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getGoldRecordUrl(),false);
                break;
            case R.id.power_ammount_parent:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getPowerRecordUrl(),false);
                break;
            case R.id.gold_events:
                MainTabNavigator.openWebPage(getContext(),GoldUrls.getEventsUrl(),true);
                break;
            default:
                break;
        }
    }
}
