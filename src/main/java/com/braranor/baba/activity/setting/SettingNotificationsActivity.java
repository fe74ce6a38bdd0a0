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
import com.braranor.baba.activity.base.BabaBaseActivity;
import com.braranor.cocovoice.activity.helper.NotificationSettings;
import com.braranor.cocovoice.config.RingtonePrefs;

/**
 * Notification settings: alert, vibrate, preview and sound.
 */
public class SettingNotificationsActivity extends BabaBaseActivity {
    static final String TAG = SettingNotificationsActivity.class.getSimpleName();
	private TextView soundNameView;
	CheckBox alertSwitch, vibrateSwitch, previewSwitch; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Notifications);
        setContentLayout(R.layout.settings_notifications);
        showHomeAsUp(true);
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
				// NotificationSettings when the matching "_end" broadcast arrives.
				NotificationSettings.setAlertEnabled(!alertSwitch.isChecked());
			}
		});
		
		findViewById(R.id.row_vibrate).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NotificationSettings.setVibrateEnabled(!vibrateSwitch.isChecked());
			}
		});
		
		findViewById(R.id.row_preview).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NotificationSettings.setPreviewEnabled(!previewSwitch.isChecked());
			}
		});
		
		findViewById(R.id.row_sound).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openRingtonePicker(); 
		
			}
		});
	}

	@SuppressWarnings("deprecation")
	final void openRingtonePicker() {
	    // Set before leaving the app for the system ringtone picker.
	    launchingExternal.set(true);
		String curTone = RingtonePrefs.getNotificationSound();
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		// The "Default" entry is hidden. The existing sound is preselected only when it is valid;
		// otherwise null is passed and nothing is selected.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		Uri uri = RingtonePrefs.isValidSound(curTone) ? Uri.parse(curTone) : null;
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			boolean IS_PICK_UP_NUL_VALUE = true;
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// The ringtone picker returns a null URI when the user chooses silent.
			IS_PICK_UP_NUL_VALUE = (uri != null) ? true : false;
			
			String url = null;
			if (IS_PICK_UP_NUL_VALUE) {
				url = uri.toString();
			} else {
				// Silent is stored as this marker rather than as null.
				url = "notify_sound_uri_none";
			}

			String preTone = RingtonePrefs.getNotificationSound();
			// The preference is written only when the choice differs from the stored one.
			if (!preTone.equals(url)) {
				RingtonePrefs.setNotificationSound(url);
			}
		}
	}

	@Override
	protected void addBroadcastActions(IntentFilter intentFilter) {
		intentFilter.addAction("action_getCocoAccountConfig_end");
		intentFilter.addAction("action_updatealert_end");
		intentFilter.addAction("action_updatevibrate_end");
		intentFilter.addAction("action_updatepreview_end");
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if ("action_getCocoAccountConfig_end".equals(action)) {
				int res = intent.getIntExtra(
						"extra_errcode", 165);
				if (res == 165) {
					// Message 1 has no case below, so it only refreshes the switches.
					sendEmptyMessage(1);
				} 
			} else if ("action_updatealert_end".equals(action)
					|| "action_updatevibrate_end".equals(action)
					|| "action_updatepreview_end".equals(action)) {
				// Closed at once here, and closed again 1000 ms after the toast for messages 2 and
				// 3.
				dismissLoadingDialog();
				int res = intent.getIntExtra(
						"extra_errcode", 165);
				if (res == 165) {
					sendEmptyMessage(3);
				} else {
					sendEmptyMessage(2);
				}
			}
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Every message refreshes the switches first. Then 2 shows a network error and 3 shows
		// success.
		refreshSettings();
		switch (msg.what) {
		case 2:
			showToast(R.string.network_error);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					dismissLoadingDialog();
				}

			}, 1000);
			break;
		case 3:
			showSuccessToast(R.string.Updated);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					dismissLoadingDialog();
				}

			}, 1000);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so a sound picked in the system picker shows on return.
		refreshSettings();
	}
	
	private void refreshSettings() {
		boolean alert = NotificationSettings.isAlertEnabled();
		boolean vibrate = NotificationSettings.isVibrateEnabled();
		String sound =  RingtonePrefs.getNotificationSound();
		sound = getRingtoneTitle(sound); 
		soundNameView.setText(sound);
    	alertSwitch.setChecked(alert);
    	vibrateSwitch.setChecked(vibrate);
    	boolean preview = NotificationSettings.isPreviewEnabled();
    	AZusLog.d(TAG," notification_alert: "+alert +" notification_vibrate: "+ vibrate + " preview: "+preview);
    	previewSwitch.setChecked(preview);
	}

	/**
	 * Falls back to the "none" string when the stored sound is not valid or no Ringtone is found.
	 */
	private String getRingtoneTitle(String preTone) {
		String title = getResources().getString(R.string.profile_settings_alerttones_none);
		if (RingtonePrefs.isValidSound(preTone)) {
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
