/*
 * Notification settings screen for the alert, vibrate and preview toggles and the notification
 * sound. Each toggle asks AccountRequestManager for the opposite of its checkbox. The matching
 * "_end" broadcast posts handler message 3 on success or 2 on failure. onHandlerMessage always
 * calls refreshSettings, reloading every checkbox and the sound title from UserPrefs and
 * NotificationHelper, and then shows the tip or error. The sound row opens the system ringtone
 * picker, and onActivityResult saves the picked URI when it differs. registerExtraActions must
 * list every handled action, or its broadcast is dropped.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.badge.NotificationHelper;

public class SettingNotificationsActivity extends BaseActivity {
    /**
     * Log tag for the debug line in refreshSettings.
     */
    static final String TAG = SettingNotificationsActivity.class.getSimpleName();
	private TextView soundNameView;
	/**
	 * Display-only mirrors of UserPrefs; refreshSettings is the only place that sets them.
	 */
	CheckBox alertSwitch, vibrateSwitch, previewSwitch; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Notifications);
        inflateAndAddView(R.layout.settings_notifications);
        setBackNavigation(true);
        soundNameView = (TextView)findViewById(R.id.row_sound_text2); 
    	alertSwitch = (CheckBox)findViewById(R.id.row_alert_switch); 
    	vibrateSwitch = (CheckBox)findViewById(R.id.row_vibrate_switch); 
    	previewSwitch = (CheckBox)findViewById(R.id.row_preview_switch); 
    	bindClicks();
    }
	
	private void bindClicks(){
		findViewById(R.id.row_alert).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sends the opposite of the current checkbox state. The checkbox is refreshed from
				// UserPrefs when the matching "_end" broadcast arrives.
				AccountRequestManager.getInstance().updateAlert(!alertSwitch.isChecked());
			}
		});
		
		findViewById(R.id.row_vibrate).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same request-and-wait pattern as the alert row, answered by
				// "action_updatevibrate_end".
				AccountRequestManager.getInstance().updateVibrate(!vibrateSwitch.isChecked());
			}
		});
		
		findViewById(R.id.row_preview).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same pattern, answered by "action_updatepreview_end".
				AccountRequestManager.getInstance().updatePreview(!previewSwitch.isChecked());
			}
		});
		
		findViewById(R.id.row_sound).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openRingtonePicker(); 
		
			}
		});
	}

	/**
	 * The picker lists notification sounds only and hides the Default entry. The current sound is
	 * preselected only when NotificationHelper accepts it as a valid URI, otherwise nothing is
	 * preselected. The result comes back in onActivityResult.
	 */
	@SuppressWarnings("deprecation")
	final void openRingtonePicker() {
	    updateChecked.set(true);
		String curTone = NotificationHelper.getSoundUri();
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		Uri uri = NotificationHelper.isValidSoundUri(curTone) ? Uri.parse(curTone) : null;
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null picked URI is the picker's silent choice. It is stored as the
		// "notify_sound_uri_none" marker, which getRingtoneTitle shows as the "none" title only if
		// isValidSoundUri rejects it.
		if (resultCode == RESULT_OK) {
			boolean IS_PICK_UP_NUL_VALUE = true;
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			IS_PICK_UP_NUL_VALUE = (uri != null) ? true : false;
			
			String url = null;
			if (IS_PICK_UP_NUL_VALUE) {
				url = uri.toString();
			} else {
				url = "notify_sound_uri_none";
			}

			String preTone = NotificationHelper.getSoundUri();
			// The sound is saved only when it differs from the stored value; this relies on
			// getSoundUri returning non-null.
			if (!preTone.equals(url)) {
				NotificationHelper.saveSoundUri(url);
			}
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_getCocoAccountConfig_end");
		intentFilter.addAction("action_updatealert_end");
		intentFilter.addAction("action_updatevibrate_end");
		intentFilter.addAction("action_updatepreview_end");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if ("action_getCocoAccountConfig_end".equals(action)) {
				// A successful config fetch posts message 1, which onHandlerMessage handles only
				// by refreshing the settings. A failed fetch does nothing.
				int res = intent.getIntExtra(
						"extra_errcode", 165);
				if (res == 165) {
					sendDelayedEmptyMessage(1, 0);
				} 
			} else if ("action_updatealert_end".equals(action)
					|| "action_updatevibrate_end".equals(action)
					|| "action_updatepreview_end".equals(action)) {
				// Loading is dismissed at once here, and again one second later from the posted
				// runnable in onHandlerMessage.
				dismissLoading();
				int res = intent.getIntExtra(
						"extra_errcode", 165);
				if (res == 165) {
					sendDelayedEmptyMessage(3, 0);
				} else {
					sendDelayedEmptyMessage(2, 0);
				}
			}
		}
	}
	
	/**
	 * Every message first reloads all controls from storage. Message 1 stops there, 2 adds a
	 * network error toast and 3 adds the "Updated" tip. Both 2 and 3 dismiss loading one second
	 * later.
	 */
	@Override
	public void onHandlerMessage(Message msg) {
		refreshSettings();
		switch (msg.what) {
		case 2:
			showShortToast(R.string.network_error);
			postDelayedSafely(new Runnable() {

				@Override
				public void run() {
					dismissLoading();
				}

			}, 1000);
			break;
		case 3:
			showSuccessTip(R.string.Updated);
			postDelayedSafely(new Runnable() {

				@Override
				public void run() {
					dismissLoading();
				}

			}, 1000);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshSettings();
	}
	
	/**
	 * Reads every value from storage rather than from the checkboxes, so the screen matches what
	 * was saved after any reply or resume.
	 */
	private void refreshSettings() {
		boolean alert = UserPrefs.isNotificationAlert();
		boolean vibrate = UserPrefs.isNotificationVibrate();
		String sound =  NotificationHelper.getSoundUri();
		sound = getRingtoneTitle(sound); 
		soundNameView.setText(sound);
    	alertSwitch.setChecked(alert);
    	vibrateSwitch.setChecked(vibrate);
    	boolean preview = UserPrefs.isMessagePreview();
    	AZusLog.d(TAG," notification_alert: "+alert +" notification_vibrate: "+ vibrate + " preview: "+preview);
    	previewSwitch.setChecked(preview);
	}

	/**
	 * Starts from the "none" title and keeps it when the URI is rejected or no Ringtone is
	 * returned. Otherwise it uses the ringtone's own title, calling stop() first.
	 */
	private String getRingtoneTitle(String preTone) {
		String title = getResources().getString(R.string.profile_settings_alerttones_none);
		if (NotificationHelper.isValidSoundUri(preTone)) {
			Uri preToneUri = Uri.parse(preTone);
			Ringtone ringTone = RingtoneManager.getRingtone(this, preToneUri);
			if (ringTone != null) {
				ringTone.stop();
				title = ringTone.getTitle(this);
			}
		}
		return title;
	}
	 
}
