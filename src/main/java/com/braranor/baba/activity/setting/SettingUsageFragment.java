/*
 * Shows the counters kept by ChatUsageHelper, such as sent and received messages, voice notes,
 * pictures, calls, locations, videos, contact cards and sessions, plus when they were last reset.
 * onCreateView builds the base action-bar view, puts the usage layout inside it, wires the reset
 * row and fills every row. The reset row opens a confirmation dialog. Its reset button clears the
 * counters and refills the same rootView, so the rows update in place. The dialog callback relies
 * on rootView, which is set only in onCreateView, so the dialog can only work after the view
 * exists.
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
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.HelperFunc;

public class SettingUsageFragment extends SomaActionbarBaseFragment {
    /**
     * The view returned by the base class. It is kept so the reset callback can refill the rows
     * without building the view again.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setupResetRow and fillUsageStats look up settings_usage row ids inside rootView, so they
        // run only after setSubContentView has placed that layout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.baba_usage);
        setSubContentView(R.layout.settings_usage);
        setLeftButtonBack(true);
        setupResetRow(rootView);
        fillUsageStats(rootView);
        return rootView;
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SETTING_USAGE;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupResetRow(View view) {
        view.findViewById(R.id.row_resetstatistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetstatisticsDialog();
            }
        });
    }

    /**
     * Writes each row's second text view by calling String.format with a localized pattern and one
     * counter. Item counts share the message-number pattern, while calls and the last two rows use
     * their own patterns. It only overwrites text, so calling it again after a reset is harmless.
     */
    private void fillUsageStats(View view) {
        TextView MessageSent_t2 = (TextView) view.findViewById(R.id.row_messagesent_text2);
        MessageSent_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getTextMessageSent()));

        TextView MessageRcv_t2 = (TextView) view.findViewById(R.id.row_messageRcv_text2);
        MessageRcv_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getTextMessageReceived()));

        TextView voiceSent_t2 = (TextView) view.findViewById(R.id.row_voicesent_text2);
        voiceSent_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getVoiceSent()));

        TextView voice_rcv_t2 = (TextView) view.findViewById(R.id.row_voicercv_text2);
        voice_rcv_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getVoiceReceive()));

        TextView pic_sent_t2 = (TextView) view.findViewById(R.id.row_picsent_text2);
        pic_sent_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getPicSent()));

        TextView pic_rcv_t2 = (TextView) view.findViewById(R.id.row_picrcv_text2);
        pic_rcv_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getPicReceive()));

        TextView out_call_t2 = (TextView) view.findViewById(R.id.row_outgoingcall_text2);
        // Calls use the calls pattern instead of the message-number pattern, for both the outgoing
        // row and the incoming row below.
        out_call_t2.setText(String.format(HelperFunc.getString(R.string.baba_usage_calls), ChatUsageHelper.getVoiceCallOut()));

        TextView in_call_t2 = (TextView) view.findViewById(R.id.row_incomingcall_text2);
        in_call_t2.setText(String.format(HelperFunc.getString(R.string.baba_usage_calls), ChatUsageHelper.getVoiceCallIn()));


        TextView loc_sent_t2 = (TextView) view.findViewById(R.id.row_locsent_text2);
        loc_sent_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getLocSent()));

        TextView loc_rcv_t2 = (TextView) view.findViewById(R.id.row_locrcv_text2);
        loc_rcv_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getLocReceive()));

        TextView vid_sent_t2 = (TextView) view.findViewById(R.id.row_vidsent_text2);
        vid_sent_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getVideoSent()));

        TextView vid_rcv_t2 = (TextView) view.findViewById(R.id.row_vidrcv_text2);
        vid_rcv_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getVideoReceive()));

        TextView card_sent_t2 = (TextView) view.findViewById(R.id.row_cardsent_text2);
        card_sent_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getContactSent()));

        TextView card_rcv_t2 = (TextView) view.findViewById(R.id.row_cardsrcv_text2);
        card_rcv_t2.setText(String.format(HelperFunc.getString(R.string.chats_listview_messagenumber), ChatUsageHelper.getContactReceive()));

        // These two rows format their counters with the sessions pattern rather than the
        // message-number one.
        TextView wt_sent_t2 = (TextView) view.findViewById(R.id.row_wtsent_text2);
        wt_sent_t2.setText(String.format(HelperFunc.getString(R.string.baba_sem_sessions), ChatUsageHelper.getWalkieTalkieSent()));

        TextView wt_rcv_t2 = (TextView) view.findViewById(R.id.row_wtreceive_text2);
        wt_rcv_t2.setText(String.format(HelperFunc.getString(R.string.baba_sem_sessions), ChatUsageHelper.getWalkieTalkieReceive()));


        TextView lastReset_t2 = (TextView) view.findViewById(R.id.row_resetstatistics_text2L);
        // This is the fallback text, shown when no reset time has been recorded.
        String lastRes = getResources().getString(R.string.profile_settings_alerttones_none);

        long lastResetTime = ChatUsageHelper.getLastResetTime();
        // Only a positive timestamp counts as a recorded reset. For example, if getLastResetTime
        // returns 0, the row reads the last-reset label, then ": ", then the fallback text. If it
        // returns a positive value, ChatUtil.getChatDateString turns that value into the date
        // shown instead.
        if (lastResetTime > 0) {
            lastRes = ChatUtil.getChatDateString(lastResetTime);
        }
        // The label and value are joined with a literal ": " rather than through a format pattern.
        lastReset_t2.setText(getResources().getString(R.string.baba_usage_lastreset) + ": " + lastRes);
    }

    protected void showResetstatisticsDialog() {
        // The base class's context is copied into a final local so the dialog builder below can
        // use it.
        final Context context = this.context;
        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The counters are reset before the rows are refilled, so fillUsageStats reads the
                // cleared values. The dialog is closed first, and the rows are refilled in
                // rootView afterwards.
                ChatUsageHelper.resetUsage();
                dialog.dismiss();
                fillUsageStats(rootView);
            }
        };
        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog and leaves every counter as it was.
                dialog.dismiss();
            }
        };

        // The dialog gets a title, a message, a positive reset button and a Cancel button. It is
        // then created and shown at once.
        CocoAlertDialog.newBuilder(context).setTitle(R.string.baba_usage_reset).
                setMessage(R.string.baba_resetstats_popup).
                setPositiveButton(R.string.baba_usage_resetbut, yesListener).
                setNegativeButton(R.string.Cancel, noListener).create().show();
    }

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter intentFilter) {

    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        if (intent.getAction() == null) {
        }
    }

    /**
     * Resuming does not refill the counters. The rows are refreshed only when the view is created
     * and after a reset made from this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        initSearchEdit();
    }

    private void initSearchEdit() {
    }

}
