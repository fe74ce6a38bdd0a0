/*
 * Shows where the user's application to create a social group stands and starts a new application.
 * refreshStatus reads the stored SocialGroupCommitModel and sets the texts, colour and button
 * state for its mode 0 to 3. A tap on the apply button asks the server, through
 * GroupRpcRequestService.checkCanCreateSocialGroup, whether another group may be created. The
 * answer comes back as the "ACTION_checkCanCreateSocialGroup" broadcast: if there is quota left it
 * opens SocialGroupTagFragment in mode 1, and otherwise it shows a toast with the limit. An
 * "ACTION_applyCreateSocialGroup" broadcast redraws the status.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.utils.AppUtils;

/**
 * 未申请 / 申请/通过 等状态 UI
 */
public class CreateSocialGroupFragment extends ActionBarBaseFragment {

    /**
     * Log tag used for the debug line printed for each received action.
     */
    private static final String TAG = "com.braranor.cocovoice.activity.social.groupnearby.b";

    private Button applyButton;
    private TextView csText;
    private TextView noticeText;
    private TextView noteText;

    /**
     * handleBroadcast only receives these three actions plus whatever the base class registers.
     */
    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("ACTION_getAppliedCreateSocialGroups");
        filter.addAction("ACTION_applyCreateSocialGroup");
        filter.addAction("ACTION_checkCanCreateSocialGroup");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        AZusLog.d(TAG, " action == " + action);
        // This action is registered and logged, but it causes nothing beyond the base class
        // handling.
        if ("ACTION_getAppliedCreateSocialGroups".equals(action)) {
        } else if ("ACTION_applyCreateSocialGroup".equals(action)) {
            // The stored model is read again so the page shows the state that the apply result
            // left behind.
            this.refreshStatus();
        } else if ("ACTION_checkCanCreateSocialGroup".equals(action)) {
            // The loading indicator is dismissed before branching, so it closes on both success
            // and failure.
            dismissLoading();
            // A missing ERRCODE defaults to 194, so only an explicit 193 is treated as success.
            int errCode = intent.getIntExtra("ERRCODE", 194);
            int errType = intent.getIntExtra("code", 0);
            if (errCode == 193) {
                // A missing canCreateNum counts as 0. For example, canCreateNum 2 opens the tag
                // picker, while 0 with maxNum 3 shows the limit toast formatted with "3".
                int canCreateNum = intent.getIntExtra("canCreateNum", 0);
                if (canCreateNum > 0) {
                    SocialGroupTagFragment stf = new SocialGroupTagFragment();
                    // Mode 1 makes the picker single-select, and its next button goes on to
                    // CreateGroupApplyFragment.
                    stf.setMode(1);
                    startInContainer(stf, null, true, true);
                } else {
                    // When the limit is not sent, the message shows 1.
                    int maxNum = intent.getIntExtra("maxNum", 1);
                    String msg = AppUtils.formatString(R.string.baba_Social_group_numbgrpcreat, String.valueOf(maxNum));
                    postLongToast(msg);
                }
            } else {
                // Any ERRCODE other than 193 lands here, and the toast is given the "code" extra,
                // which defaults to 0.
                showErrorToast(R.string.network_error, errType);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        final View view = super.createView(inflater, container, savedInstanceState);
        setupPage();
        return view;
    }

    @Override
    public int getFragmentKey() {
        return 200;
    }

    private void setupPage() {
        setTitleRes2(R.string.baba_Social_group_socialgrp);
        setNavigationBackVisible(true);
        View view = addCustomView(R.layout.recruit_social_group_creater);
        // refreshStatus writes to these four views, so it may run only after they are assigned
        // here.
        applyButton = (Button) view.findViewById(R.id.sg_apply_button);
        csText = (TextView) view.findViewById(R.id.social_group_cs);
        noticeText = (TextView) view.findViewById(R.id.social_group_notice1);
        noteText = (TextView) view.findViewById(R.id.sg_notetobeear);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is reloaded on every tap. Only when there is no model, or its mode is
                // 0, is a check started; in modes 1 to 3 the tap does nothing here.
                SocialGroupCommitModel model = GroupNearbyUtils.loadAppliedModel();
                if (model == null || model.mode == 0) {
                    CreateSocialGroupFragment.this.commitHost();
                    GroupRpcRequestService.checkCanCreateSocialGroup();
                }
            }
        });
        this.refreshStatus();
    }

    /**
     * With no stored model the layout keeps its inflated defaults. A mode outside 0 to 3 matches
     * no case and leaves every view unchanged.
     */
    private void refreshStatus() {
        SocialGroupCommitModel model = GroupNearbyUtils.loadAppliedModel();
        if (null == model) {
            return;
        }
        switch (model.mode) {

            case 0:
                csText.setText(AppUtils.getString(R.string.baba_social_group_cs));
                csText.setTextColor(BabaApplication.getAppContext().getResources().getColor(R.color.color_ffffffff));
                noticeText.setText(AppUtils.getString(R.string.baba_social_group_notice1));
                applyButton.setText(AppUtils.getString(R.string.baba_social_group_applybutton));
                // In mode 0 the button stays clickable so that an application can start, and the
                // note is shown.
                applyButton.setClickable(true);
                noteText.setVisibility(View.VISIBLE);
                break;

            case 1:
                csText.setText(AppUtils.getString(R.string.baba_social_group_reviewing));
                csText.setTextColor(BabaApplication.getAppContext().getResources().getColor(R.color.color_ffffffff));
                noticeText.setText(AppUtils.getString(R.string.baba_social_group_notice2));
                applyButton.setText(AppUtils.getString(R.string.baba_social_group_applied));
                applyButton.setClickable(false);
                noteText.setVisibility(View.INVISIBLE);
                break;

            case 2:
                csText.setText(AppUtils.getString(R.string.baba_social_group_rejected));
                // Mode 2 is the only state with the fe3824 colour, and the only one whose notice
                // is filled with model.groupName through String.format.
                csText.setTextColor(BabaApplication.getAppContext().getResources().getColor(R.color.color_fe3824));
                noticeText.setText(String.format(AppUtils.getString(R.string.baba_social_group_notice3), model.groupName));
                applyButton.setText(AppUtils.getString(R.string.baba_social_group_applied));
                applyButton.setClickable(true);
                noteText.setVisibility(View.INVISIBLE);
                break;

            case 3:
                csText.setText(AppUtils.getString(R.string.baba_social_group_approved));
                csText.setTextColor(BabaApplication.getAppContext().getResources().getColor(R.color.color_ffffffff));
                noticeText.setText(AppUtils.getString(R.string.baba_social_group_notice2));
                applyButton.setText(AppUtils.getString(R.string.baba_social_group_applied));
                applyButton.setClickable(false);
                noteText.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
