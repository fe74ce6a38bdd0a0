/*
 * Shows a call feedback screen. It reads a feedback type and a CallReportBean from the launching
 * intent, builds a pager of issue pages with audio and video tabs, and puts a send action in the
 * toolbar. The pager adapter calls back through onItemSelectedStateChange whenever selections
 * change, which sets canSend and rebuilds the send action. Tapping send adds the selected issue
 * ids to the report bean, submits it through ReportSubmitter and closes the screen. Tab text
 * colours follow the current page whether it changes by tab tap or by swipe.
 */
package com.braranor.cocovoice.activity.chat.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallReportBean;
import com.braranor.cocovoice.activity.chat.voip.ReportSubmitter;
import com.braranor.cocovoice.activity.tab.AlphaPageTransformer;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.UnderlinePageIndicatorForCoco;

import java.util.ArrayList;
import java.util.List;

public class CallFeedbackActivity extends BaseActivity implements FeedbackViewPagerAdapter.PageSelectListener {
    ViewPager viewPager;
    FeedbackViewPagerAdapter pagerAdapter;
    UnderlinePageIndicatorForCoco indicator;
    TextView audioIssueButton, videoIssueButton;

    /**
     * Read from the intent extra with 0 as the default; it is passed to the adapter and decides
     * whether the tab row is shown.
     */
    int feedbackType;
    CallReportBean reportBean;
    /**
     * Gates the send action; only onItemSelectedStateChange sets it.
     */
    boolean canSend;
    int currentPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
        setupViews();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs the same setup as onCreate, reading the extras and rebuilding the views.
        readIntent();
        setupViews();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    private void readIntent() {
        Intent intent = getIntent();
        feedbackType = intent.getIntExtra("INTENT_FEEDBACK_TYPE", 0);
        reportBean = (CallReportBean) intent.getSerializableExtra("INTENT_REPORT_BEAN");
    }

    private void setupViews() {
        // Removing the old children lets setupViews run again from onNewIntent without stacking a
        // second copy of the layout.
        actionBarRootView.removeAllViews();
        View mainView = inflateAndAddView(R.layout.fragment_call_feedback);
        setTitle(R.string.baba_call_feedback_title);
        setBackNavigation(false);
        // canSend is false until onItemSelectedStateChange reports items, so the icon starts as the disabled
        // one.
        refreshSendAction();
        setBackNavigation(true);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_enable);

        View tabArea = mainView.findViewById(R.id.tab_area);
        viewPager = (ViewPager) mainView.findViewById(R.id.view_pager);
        indicator = (UnderlinePageIndicatorForCoco) mainView.findViewById(R.id.indicator);
        audioIssueButton = (TextView) mainView.findViewById(R.id.btn_audio_issue);
        videoIssueButton = (TextView) mainView.findViewById(R.id.btn_video_issue);

        audioIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps move the pager and recolour the tabs in one step through selectPage.
                selectPage(0);
            }
        });
        videoIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
            }
        });
        viewPager.setPageTransformer(false, new AlphaPageTransformer());
        // The adapter is built with feedbackType and gets this activity as callback before it is
        // attached, so selection changes reach onItemSelectedStateChange.
        pagerAdapter = new FeedbackViewPagerAdapter(this, feedbackType);
        pagerAdapter.setCallback(this);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, true);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        indicator.setColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        // Swipes reach updateTabColors through this listener, keeping tab colours in step with the
        // page.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Only type 0 shows the audio/video tabs
        if (feedbackType == 0) {
            tabArea.setVisibility(View.VISIBLE);
            selectPage(0);
        } else {
            tabArea.setVisibility(View.GONE);
            // Page 0 is opened here as well, so every type starts on the first page and only the
            // tab row's visibility differs.
            selectPage(0);
        }
    }

    private void refreshSendAction() {
        clearMenuItems();
        // The menu is cleared and rebuilt with one send item whose icon reflects canSend at the
        // moment it is built.
        putMenuItem(0, new ActionItem(0, R.string.send, canSend ? R.drawable.ic_send_normal : R.drawable.ic_send_disable, 0, new ActionCallback() {
            @Override
            public void onAction() {
                // canSend is checked again at tap time, so a tap while the action is disabled does
                // nothing.
                if (canSend) {
                    ReportSubmitter.submit(collectReport());
                    finish();
                }
            }
        }));
        refreshMenu();
    }

    private void selectPage(int page) {
        viewPager.setCurrentItem(page, true);
        updateTabColors(page);
    }

    private void updateTabColors(int page) {
        // Both tabs are dimmed and then the current one is brightened; a page other than 0 or 1
        // leaves both dimmed.
        currentPage = page;
        audioIssueButton.setTextColor(getResources().getColor(R.color.white_alpha70));
        videoIssueButton.setTextColor(getResources().getColor(R.color.white_alpha70));
        if (currentPage == 1) {
            videoIssueButton.setTextColor(getResources().getColor(R.color.white));
        } else if (currentPage == 0) {
            audioIssueButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onItemSelectedStateChange() {
        List<FeedbackIssueItemData> list = pagerAdapter.getFeedbackIssueList();
        // Example: a null or empty selection list gives canSend false and the disabled icon, while
        // one selected item gives true.
        if (list != null && list.size() != 0) {
            canSend = true;
        } else {
            canSend = false;
        }
        refreshSendAction();
    }

    public CallReportBean collectReport() {
        List<FeedbackIssueItemData> list = pagerAdapter.getFeedbackIssueList();
        if (list != null && list.size() != 0) {
            // Issue ids are appended to the bean's list, which is created if absent; each call
            // appends again, so two calls add the same ids twice. The bean read from the intent
            // must be non-null whenever items are selected.
            if (reportBean.feedBackIssues == null) {
                reportBean.feedBackIssues = new ArrayList<Integer>();
            }
            for (FeedbackIssueItemData item : list) {
                reportBean.feedBackIssues.add(item.getIssueModel().getIssueId());
            }
        }
        return reportBean;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the screen closes with the push animations rather than the
        // default transition.
        overridePendingTransition(R.anim.push_up_behind, R.anim.push_down);
    }
}
