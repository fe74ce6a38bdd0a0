/*
 * Builds the top-level settings screen, whose rows each open a settings sub-page through
 * SomaFragmentPageUtil, while the share row opens a tell-a-friend dialog. The account row shows
 * the logged-in user's id, formatted as a phone number. The view returned from onCreateView is
 * kept so that onResume can refresh the saved-SMS count each time the screen returns. Each time
 * the fragment stops, it launches a refresh through RefreshActivity.
 */
package com.braranor.baba.activity.setting;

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
import com.braranor.cocovoice.utils.ShareHelper;

public class SettingMainFragment extends SomaActionbarBaseFragment {

    private TextView accountText;
    /**
     * Kept from onCreateView because onResume, which always runs after the view exists, has to
     * find the usage row inside it.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The row ids are looked up in this returned view, so the layout set by setSubContentView
        // below must end up inside it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.Settings);
        setSubContentView(R.layout.settings_main);
        setLeftButtonBack(true);

        setupRows(rootView);

        return rootView;
    }

    private void setupRows(View container) {
        accountText = (TextView) container.findViewById(R.id.row_account_text2);

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        // The id gets a leading "+" before formatting, so an id of 123 reaches the formatter as
        // "+123". With no logged-in user nothing is formatted, and the row keeps its layout text.
        String usernameStr = user != null ? "+" + user.getUserId() : null;
        if (user != null) {
            String formatPhone = PhoneFormatUtils.getFormatPhone(null, usernameStr);
            accountText.setText(formatPhone);
        }

        container.findViewById(R.id.row_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(SomaFragmentPageUtil.FRAGMENT_SETTING_EDIT);
            }
        });

        container.findViewById(R.id.row_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(SomaFragmentPageUtil.FRAGMENT_SETTING_NOTIFICATION);
            }
        });

        container.findViewById(R.id.row_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(SomaFragmentPageUtil.FRAGMENT_SETTING_ACCOUNT);
            }
        });

        container.findViewById(R.id.row_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(SomaFragmentPageUtil.FRAGMENT_SETTING_STORAGE);
            }
        });

        container.findViewById(R.id.row_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(SomaFragmentPageUtil.FRAGMENT_SETTING_ABOUT);
            }
        });

        container.findViewById(R.id.row_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPage(SomaFragmentPageUtil.FRAGMENT_SETTING_CHATS);
            }
        });

        container.findViewById(R.id.row_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.popTellFriendDialog(getContext(), "", "contact");
            }
        });

    }

    /**
     * Every row except share goes through here, passing the page-index constant of the sub-page it
     * opens.
     */
    private void startPage(int index) {
        SomaFragmentPageUtil.startPage(context, index);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is re-read from ChatUsageHelper on every resume rather than once in
        // onCreateView, so returning from a sub-page shows the current value.
        TextView usageSms = (TextView) rootView.findViewById(R.id.row_usage_text2);
        // The string resource is a format pattern whose placeholder receives the saved SMS count.
        String str = String.format(HelperFunc.getString(R.string.baba_usage_sms), ChatUsageHelper.getSavedSmsCount());
        usageSms.setText(str);
    }

    @Override
    public void onStop() {
        super.onStop();
        RefreshActivity.startRefreshActivity(getContext());
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SETTING_MAIN;
    }
}
