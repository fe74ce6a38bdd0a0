/*
 * Shows chat usage counts per message type from ChatUsageCounter and lets the user reset them.
 * onCreate adds the layout, puts the title in a custom toolbar view, fills every row through
 * loadStatistics and wires up the reset row. Confirming the reset dialog resets the counters with
 * a new timestamp and calls loadStatistics again. The same method therefore serves both the first
 * fill and the refresh after a reset.
 */
package com.braranor.baba.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

/**
 * 使用情况统计的界面
 * 
 */
public class SettingUsageActivity extends BaseActivity
{

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        inflateAndAddView(R.layout.settings_usage);
        // The layout must be added before loadStatistics and bindListeners, which find their rows
        // by id in it.
        initActionBar();
        loadStatistics();
        bindListeners();
    }

    private void initActionBar()
    {
        setBackNavigation(true);
        // The title goes into a custom view inflated into the toolbar rather than through
        // setTitle.
        View view = inflateIntoToolbar(R.layout.custom_action_bar_right_func);
        TextView actionBarTitleView = (TextView) view.findViewById(R.id.action_bar_title);
        actionBarTitleView.setText("  "+getString(R.string.baba_usage));
    }

  

    /**
     * Each row formats one counter into a shared format string. Message-like counts use
     * chats_listview_messagenumber, calls use baba_usage_calls and walkie sessions use
     * baba_sem_sessions. The method only writes text, so calling it again overwrites every row
     * with the current values.
     */
    private void loadStatistics()
    {
        // Messages
        ((TextView) findViewById(R.id.row_messagesent_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getMsgSent()));
        ((TextView) findViewById(R.id.row_messageRcv_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getMsgReceived()));
        // Voice
        ((TextView) findViewById(R.id.row_voicesent_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getVoiceSent()));
        ((TextView) findViewById(R.id.row_voicercv_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getVoiceReceived()));
        // Picture
        ((TextView) findViewById(R.id.row_picsent_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getPicSent()));
        ((TextView) findViewById(R.id.row_picrcv_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getPicReceived()));
        // Call
        ((TextView) findViewById(R.id.row_outgoingcall_text2)).setText(String.format(AppUtils
                .getString(R.string.baba_usage_calls), ChatUsageCounter.getOutCall()));
        ((TextView) findViewById(R.id.row_incomingcall_text2)).setText(String.format(AppUtils
                .getString(R.string.baba_usage_calls), ChatUsageCounter.getIncomeCall()));
        // Location
        ((TextView) findViewById(R.id.row_locsent_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getLocSent()));
        ((TextView) findViewById(R.id.row_locrcv_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getLocReceived()));
        // Video
        ((TextView) findViewById(R.id.row_vidsent_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getVideoSent()));
        ((TextView) findViewById(R.id.row_vidrcv_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getVideoReceived()));
        // Card
        ((TextView) findViewById(R.id.row_cardsent_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getContactSent()));
        ((TextView) findViewById(R.id.row_cardsrcv_text2)).setText(String.format(AppUtils
                .getString(R.string.chats_listview_messagenumber), ChatUsageCounter.getContactReceived()));
        // Sessions
        ((TextView) findViewById(R.id.row_wtsent_text2)).setText(String.format(AppUtils
                .getString(R.string.baba_sem_sessions), ChatUsageCounter.getWalkieSent()));
        ((TextView) findViewById(R.id.row_wtreceive_text2)).setText(String.format(AppUtils
                .getString(R.string.baba_sem_sessions), ChatUsageCounter.getWalkieReceived()));
        // Last reset
        TextView lastResetTextView = (TextView) findViewById(R.id.row_resetstatistics_text2L);
        // Fallback text shown while no reset time has been recorded.
        String lastResetTxt = getResources().getString(R.string.profile_settings_alerttones_none);
        long lastResetTime = ChatUsageCounter.getLastResetTime();
        // A time of zero or below is treated as never reset; only a positive time is formatted as
        // a date.
        if (lastResetTime > 0)
        {
            lastResetTxt = CallUtil.formatMessageDate(lastResetTime);
        }
        // The row reads as the localized last-reset label, a colon, then either the formatted date
        // or the fallback text.
        lastResetTextView.setText(getResources().getString(R.string.baba_usage_lastreset) + ": "
                + lastResetTxt);
    }

    /**
     * Bind listeners
     */
    private void bindListeners()
    {
        findViewById(R.id.row_resetstatistics).setOnClickListener(new View.OnClickListener()
        {
            public void onClick( View v )
            {
                showResetConfirm();
            }
        });
    }

    // -----------------------------------------------------------------------------------
    // Logic functions
    // -----------------------------------------------------------------------------------

    /**
     * Show the reset confirm dialog
     */
    protected void showResetConfirm()
    {
        // A new dialog is built and shown on each tap; no reference to it is kept.
        AlertDialogBuilder.from(getActivityContext())
                .setTitle(R.string.baba_usage_reset)
                .setMessage(R.string.baba_resetstats_popup)
                .setPositiveButton(R.string.baba_usage_resetbut, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // Counters are reset before the rows are reloaded, so loadStatistics reads
                        // the reset values and the new reset time.
                        ChatUsageCounter.resetWithTimestamp();
                        dialog.dismiss();
                        loadStatistics();
                    }
                }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // Cancel only closes the dialog and leaves the counters untouched.
                        dialog.dismiss();
                    }
                }).create().show();
    }

}
