/*
 * Shows the app's usage counters, such as messages, voice notes, pictures, calls, locations,
 * videos, contact cards and walkie sessions sent and received, together with the time of the last
 * reset. bindStatistics reads every counter from ChatUsageCounter and formats it into its row. It
 * runs when the view is created, after a confirmed reset and on every resume. rootView3 holds the
 * view those later calls draw into. The reset row opens a confirmation dialog whose positive
 * button resets the counters and then redraws.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

public class UsageSettingFragment
        extends ActionBarBaseFragment
{
    /**
     * Null until createView runs; the reset click and onResume2 use it to find the rows again.
     */
    View rootView3;

    @Override
    public int getFragmentKey()
    {
        return 10;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        // The base view is created and the custom layout is added before the rows are looked up,
        // because bindResetRow and bindStatistics search rootView3 for them.
        rootView3 = super.createView(inflater, container, savedInstanceState);
        setTitleRes2(R.string.baba_usage);
        addCustomView(R.layout.settings_usage);
        setNavigationBackVisible(true);
        bindResetRow(rootView3);
        bindStatistics(rootView3);

        return rootView3;
    }

    private void bindResetRow(View rootView) {
        View resetRow = rootView.findViewById(R.id.row_resetstatistics);
        resetRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetDialog();
            }
        });
    }

    private void bindStatistics(View rootView) {
        // Each call looks up every row again and re-reads every counter, so it can run any number
        // of times.
        TextView messageSentView = (TextView) rootView.findViewById(R.id.row_messagesent_text2);
        // Message-style rows share the chats_listview_messagenumber format, which is filled with
        // the count boxed as a Long.
        String messageText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getMsgSent()));
        messageSentView.setText(messageText);

        TextView messageRcvView = (TextView) rootView.findViewById(R.id.row_messageRcv_text2);
        String messageRcvText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getMsgReceived()));
        messageRcvView.setText(messageRcvText);

        TextView voiceSentView = (TextView) rootView.findViewById(R.id.row_voicesent_text2);
        String voiceSentText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getVoiceSent()));
        voiceSentView.setText(voiceSentText);

        TextView voiceRcvView = (TextView) rootView.findViewById(R.id.row_voicercv_text2);
        String voiceRcvText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getVoiceReceived()));
        voiceRcvView.setText(voiceRcvText);

        TextView picSentView = (TextView) rootView.findViewById(R.id.row_picsent_text2);
        String picSentText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getPicSent()));
        picSentView.setText(picSentText);

        TextView picRcvView = (TextView) rootView.findViewById(R.id.row_picrcv_text2);
        String picRcvText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getPicReceived()));
        picRcvView.setText(picRcvText);

        TextView outgoingCallView = (TextView) rootView.findViewById(R.id.row_outgoingcall_text2);
        // The two call rows use the baba_usage_calls format instead of the message format.
        String outgoingCallText = String.format(AppUtils.getString(R.string.baba_usage_calls),
                Long.valueOf(ChatUsageCounter.getOutCall()));
        outgoingCallView.setText(outgoingCallText);

        TextView incomingCallView = (TextView) rootView.findViewById(R.id.row_incomingcall_text2);
        String incomingCallText = String.format(AppUtils.getString(R.string.baba_usage_calls),
                Long.valueOf(ChatUsageCounter.getIncomeCall()));
        incomingCallView.setText(incomingCallText);

        TextView locationSentView = (TextView) rootView.findViewById(R.id.row_locsent_text2);
        String locSentText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getLocSent()));
        locationSentView.setText(locSentText);

        TextView locationRcvView = (TextView) rootView.findViewById(R.id.row_locrcv_text2);
        String locRcvText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getLocReceived()));
        locationRcvView.setText(locRcvText);

        TextView videoSentView = (TextView) rootView.findViewById(R.id.row_vidsent_text2);
        String videoSentText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getVideoSent()));
        videoSentView.setText(videoSentText);

        TextView videoRcvView = (TextView) rootView.findViewById(R.id.row_vidrcv_text2);
        String videoRcvText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getVideoReceived()));
        videoRcvView.setText(videoRcvText);

        TextView cardSentView = (TextView) rootView.findViewById(R.id.row_cardsent_text2);
        String cardSentText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getContactSent()));
        cardSentView.setText(cardSentText);

        TextView cardRcvView = (TextView) rootView.findViewById(R.id.row_cardsrcv_text2);
        String cardRcvText = String.format(AppUtils.getString(R.string.chats_listview_messagenumber),
                Long.valueOf(ChatUsageCounter.getContactReceived()));
        cardRcvView.setText(cardRcvText);

        TextView wtSentView = (TextView)rootView.findViewById(R.id.row_wtsent_text2);
        // Passed without Long.valueOf; String.format receives whatever getWalkieSent returns,
        // boxed if it is a primitive.
        String wtSentText = String.format(AppUtils.getString(R.string.baba_sem_sessions),
                ChatUsageCounter.getWalkieSent());
        wtSentView.setText(wtSentText);

        TextView wtRcvView = (TextView)rootView.findViewById(R.id.row_wtreceive_text2);
        String wtRcvText = String.format(AppUtils.getString(R.string.baba_sem_sessions),
                ChatUsageCounter.getWalkieReceived());
        wtRcvView.setText(wtRcvText);

        TextView lastResetStatsView = (TextView) rootView.findViewById(R.id.row_resetstatistics_text2L);
        String noneText = this.getResources2().getString(R.string.profile_settings_alerttones_none);
        long recentResetTime = ChatUsageCounter.getLastResetTime();
        // A timestamp of zero or less means no reset is recorded and the none text is shown; a
        // positive value is formatted by CallUtil.formatMessageDate.
        String resetTimeText = recentResetTime > 0L ? CallUtil.formatMessageDate(recentResetTime) : noneText;
        // The row reads as the last-reset label, a colon and a space, then the date or the none
        // text.
        String text2 = this.getResources2().getString(R.string.baba_usage_lastreset) + ": " + resetTimeText;
        lastResetStatsView.setText(text2);
    }

    protected void showResetDialog()
    {
        // Only the positive button changes anything; the negative button just dismisses.
        AlertDialogBuilder.newBuilder(activity)
                .setTitle(R.string.baba_usage_reset)
                .setMessage(R.string.baba_resetstats_popup)
                .setPositiveButton(R.string.baba_usage_resetbut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reset first and redraw afterwards, so the rows show the counters and the
                        // timestamp as they stand after the reset.
                        ChatUsageCounter.resetWithTimestamp();
                        dialogInterface.dismiss();
                        bindStatistics(rootView3);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        if (intent.getAction() == null)
            return;
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Runs after the base resume, so counts that changed while the page was away are shown
        // when it returns.
        refreshStats();
    }

    private void refreshStats() {
        // counts made while the page was away show when it comes back
        bindStatistics(rootView3);
    }
}
