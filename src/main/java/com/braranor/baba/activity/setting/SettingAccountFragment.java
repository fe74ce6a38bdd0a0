/*
 * Account settings screen that shows the signed-in phone number and links to the privacy and
 * account-deletion screens. Deletion is refused with a toast while a VoIP call is active. The
 * fragment adds no broadcast actions, and its broadcast handler returns without acting.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.PhoneFormatUtils;

public class SettingAccountFragment extends SomaActionbarBaseFragment {

    private TextView phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.setTitle(R.string.login_username);
        this.setSubContentView(R.layout.settings_account);
        this.setLeftButtonBack(true);
        setupViews(view);
        return view;
    }


    private void setupViews(View view) {
        phoneText = (TextView) view.findViewById(R.id.row_MyNumber_text2);
        CurrentUser currentLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
		if(currentLoginedUser != null){
			// The number is rebuilt as "+" plus the user id and formatted with a null first
			// argument; without a signed-in user, the text view keeps its layout default.
			phoneText.setText(PhoneFormatUtils.getFormatPhone(null, "+"+currentLoginedUser.getUserId()));
		}

		view.findViewById(R.id.row_privacy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SettingPrivacyActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.row_deleteaccount).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs on each click, so the block lifts as soon as the call ends.
				if (SomaVoipManager.getInstance().isInCall()) {
					ChatUtil.toastInVoip();
				} else {
					openDeleteAccount();
				}
			}
		});
    }

    /**
     * Opens SettingDeleteAccountActivity; it is reached only when no call is in progress.
     */
    private void openDeleteAccount() {
		Intent intent = new Intent(getContext(),SettingDeleteAccountActivity.class);
		startActivity(intent);
	}

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter filter){}

	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if(action == null){
			return;
		}
		
	}

   

    @Override
    public void onResume() {
        refreshState();
        super.onResume();
    }

    private void refreshState() {
    }


	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_SETTING_ACCOUNT;
	}
}
