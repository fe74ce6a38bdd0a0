/*
 * Settings screen for the news feed, holding a single mute switch. The switch shows checked when
 * SilentUserHelper reports the news account (the pid of a fresh SomaNewsModel) as not silent, and
 * toggling it writes the inverted value through UserDataManager. A silent-update broadcast makes
 * the screen re-read the flag into the switch, and a push broadcast marks the news page as shown.
 */
package com.braranor.cocovoice.activity.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class SomaNewsInfoFragment extends ActionBarBaseFragment {

	private SwitchCompat muteSwitch;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.createView(inflater, container, savedInstanceState);
		setupViews();

		return view;
	}

	@Override
	public int getFragmentKey() {
		return 28;
	}

	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		super.addReceiverActions(intentFilter);

		intentFilter.addAction("action_update_user_silent");
		intentFilter.addAction("ACTION_PUSH_NEW");

	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);

		if ("action_update_user_silent".equals(intent.getAction())) {
			// A missing error code counts as 506, which re-reads the switch at once and shows no
			// toast.
			int errCode = intent.getIntExtra("action_updatefriendsilent_errcode", 506);

			switch (errCode) {
			case 505:
				showShortToast(R.string.Updated);
				// On 505 a toast is shown and refreshMuteSwitch runs 1 s later.
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						refreshMuteSwitch();
					}
				}, 1000);
				break;
			case 506:
				refreshMuteSwitch();
				break;
			default:
				break;
			}
		}
		else if("ACTION_PUSH_NEW".equals(intent.getAction()))
		{
			// A new push marks the news page as shown and asks the social tab to refresh.
			NewsCacheManager.getInstance().onPageShown();
			LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_REFRESH_SOCIAL_TAB"));
		}
	}

	/**
	 * The switch is the inverse of the silent flag: a silent account gives an unchecked switch.
	 */
	private void refreshMuteSwitch() {
		SomaNewsModel contact = new SomaNewsModel();
		boolean isChecked = SilentUserHelper.isSilentUser(contact.getPid(), 0);
		if (isChecked) {
			muteSwitch.setChecked(false);
		} else {
			muteSwitch.setChecked(true);
		}
	}

	private void setupViews() {
		View view = this.addCustomView(R.layout.fragment_somanews_info);

		setTitleRes2(R.string.baba_somanews);

		setNavigationBackVisible(true);

		muteSwitch = (SwitchCompat) view.findViewById(R.id.checkbox_mute);
		// Runs before the listener is bound, so setting the initial state does not write the flag
		// back.
		refreshMuteSwitch();
		AppUtils.bindCheckListener(muteSwitch, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Stores the inverse of the switch, the same mapping refreshMuteSwitch reads back.
				UserDataManager.setUserFlag(new SomaNewsModel().getPid(), !isChecked);
			}
		});

	}
}
