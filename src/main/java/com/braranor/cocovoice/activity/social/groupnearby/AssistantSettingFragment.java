/*
 * Builds a settings page with a switch for group-assistant notifications and a button that clears
 * its stored items. The switch starts from GroupNearbyUtils.isNotifyEnabled and writes each change
 * back through GroupNearbyUtils.setNotifyEnabled, then shows a toast. The clear button asks for
 * confirmation in a dialog before anything is deleted.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

public class AssistantSettingFragment extends ActionBarBaseFragment
{

	@Override public View createView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		final View view = super.createView(inflater, container, savedInstanceState);
		// setupPage runs only after super.createView has built the base view that it adds the
		// custom layout to.
		setupPage();
		return view;
	}

	@Override
	public int getFragmentKey() {
		return 222;
	}

	private void setupPage()
	{
		View view = addCustomView(R.layout.fragment_assistant_setting);
		setTitleRes2(R.string.baba_social_group_gass);
		setNavigationBackVisible(true);
		SwitchCompat mute = (SwitchCompat) view.findViewById(R.id.checkbox_mute);
		// The stored state is applied before the listener is bound, so filling in the switch does
		// not save the value again or show a toast.
		mute.setChecked(GroupNearbyUtils.isNotifyEnabled());
		AppUtils.bindCheckedListener(mute, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The new checked state is saved first, and only then does a toast report the
				// change.
				GroupNearbyUtils.setNotifyEnabled(isChecked);
				if (isChecked)
					showShortToast(R.string.baba_chats_chatmute);
				else
					showShortToast(R.string.baba_chats_mutecancelled);
			}
		});
		view.findViewById(R.id.clear_histroy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is deleted when the button is tapped; the deletion waits for the
				// dialog's positive button.
				AlertDialogBuilder.create(activity)
						.setTitle(R.string.confirm_tag)
						.setMessage(R.string.remove_msg_confirm)
						.setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								// Empties the whole getSocialGroupActionCache table, then clears the
								// "-102" session of type 102, so the cached items go and their chat
								// entry stays with no preview or unread count.
								DaoManager.getInstance().getSocialGroupActionCache().clearActions();
								SessionMessageUtil.clearSession("-102", 102);
								showShortToast(R.string.baba_chats_chatcleared);
							}
						})
						.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog and leaves the cache and session
							// untouched.
							@Override public void onClick(DialogInterface dialog, int which) {
							}
						})
						.build()
						.show();
			}
		});
	}
}
