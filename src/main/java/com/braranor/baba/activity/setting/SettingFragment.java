/*
 * Builds the settings list: it shows the account phone number made from the user id, refreshes the
 * usage row with the saved SMS count on each resume, and sends each row either to a numbered page
 * through SomaFragmentPageUtil.startPage or to the contact-us activity. Each time the fragment
 * stops, it starts RefreshActivity.
 */
package com.braranor.baba.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PhoneFormatUtils;

public class SettingFragment extends SomaActionbarBaseFragment {
   
    private View rootView;
    private TextView accountText;

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View layoutView = super.onCreateView(aInflater, aContainer, aSavedState);

        rootView = layoutView;
        setTitle(R.string.Settings);
        setSubContentView(R.layout.settings_fragment);
        setLeftButtonBack(true);
        initRows(layoutView);
        return layoutView;
    }


    private void initRows(View layoutView) {
        accountText = (TextView) layoutView.findViewById(R.id.row_account_text2);
        // With no signed-in user, the account row keeps its layout text.
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            // A plus sign is put before the user id before formatting, so id 123456 becomes
            // "+123456".
            String phone = "+" + user.getUserId();
            accountText.setText(PhoneFormatUtils.getFormatPhone(null, phone));
        }

        // Each row passes its own fixed page number to openPage; the contact-us row starts an
        // activity instead.
        layoutView.findViewById(R.id.row_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(9);
            }
        });
        layoutView.findViewById(R.id.row_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(7);
            }
        });
        layoutView.findViewById(R.id.row_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(40);
            }
        });
        layoutView.findViewById(R.id.row_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(11);
            }
        });
        layoutView.findViewById(R.id.row_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(8);
            }
        });
        layoutView.findViewById(R.id.row_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactus();
            }
        });

    }

    private void openPage(int page) {
        // Uses the fragment's context field rather than getContext.
        SomaFragmentPageUtil.startPage(context, page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up from rootView on every resume, so the count is current after the user returns
        // from another page.
        TextView usageText2 = (TextView) rootView.findViewById(R.id.row_usage_text2);
        usageText2.setText(String.format(HelperFunc.getString(R.string.baba_usage_sms), ChatUsageHelper.getSavedSmsCount()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when a row opens another page.
        RefreshActivity.startRefreshActivity(getContext());
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SETTING;
    }

    public void contactus(){
        startActivity(new Intent(getContext(),SettingContactUsActivity.class));
    }
}
