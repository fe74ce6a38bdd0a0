/*
 * Shows and edits the notification preferences: alert, vibrate, message preview, notification
 * sound and, when the news feature is available, news notifications. Tapping a toggle row shows a
 * cancelable loading indicator and sends the requested change through UserDataManager. The outcome
 * comes back as a broadcast, which handleBroadcast turns into message 1, 2 or 3. handleMessage2
 * then re-reads the stored preferences into the checkboxes before showing an error or success tip.
 * The sound row opens the system ringtone picker instead, and its result is saved locally through
 * NotificationHelper. refreshSettings runs on every resume and every message, so the checkboxes
 * are always set from stored preferences.
 */
package com.braranor.baba.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.SomaNewsModel;

public class NotificationSettingsFragment extends ActionBarBaseFragment{
	private TextView soundText;
	private CheckBox alertSwitch;
	private CheckBox previewSwitch;
	private CheckBox vibrateSwitch;
	private CheckBox somaNewsSwitch;
	
	/**
	 * Computed once in createView and read by bindRowListeners and refreshSettings, so it must be
	 * set before either of them runs.
	 */
	private boolean somaNewsEnabled;
	
	private static final String TAG = "l";
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.createView(inflater, container, savedInstanceState);
		setTitleRes2(R.string.Notifications);
		View customView = addCustomView(R.layout.settings_notifications);
		setNavigationBackVisible(true);
		
		// The news row is offered only when news language regions exist and news is switched on in
		// config. Both are read once per view creation, so a config change shows only after the
		// view is rebuilt.
		somaNewsEnabled = SomaConfigManager.getInstance().hasNewsLangRegions() && SomaConfigManager.getInstance().isRawNewsOpen();
		soundText = (TextView)rootView.findViewById(R.id.row_sound_text2);
		alertSwitch = (CheckBox)rootView.findViewById(R.id.row_alert_switch);
		vibrateSwitch = (CheckBox)rootView.findViewById(R.id.row_vibrate_switch);
		previewSwitch = (CheckBox)rootView.findViewById(R.id.row_preview_switch);
		somaNewsSwitch = (CheckBox)rootView.findViewById(R.id.row_somanews_notification_switch);
		if(isSomaNewsEnabled()){
			customView.findViewById(R.id.row_somanews_notification).setVisibility(View.VISIBLE);
		}else{
			customView.findViewById(R.id.row_somanews_notification).setVisibility(View.GONE);
		}
		
		bindRowListeners(rootView);
		return rootView;
	}


	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
	}


	private void bindRowListeners(View rootView) {
		// Each toggle row sends the inverse of its checkbox's current state; for example, a
		// checked alert box sends false. The checkbox is not flipped here; refreshSettings sets it
		// later, when the result broadcast arrives.
		rootView.findViewById(R.id.row_alert).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showCancelableLoading();
				boolean isChecked = alertSwitch.isChecked();
				AZusLog.d(TAG, "row_alert   onclick onCheckedChanged");
				UserDataManager.setSyncEnabled(!isChecked);
			}
		});
		rootView.findViewById(R.id.row_vibrate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showCancelableLoading();
				boolean isChecked = vibrateSwitch.isChecked();
				UserDataManager.setSilentMode(!isChecked);
			}
		});
		
		rootView.findViewById(R.id.row_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showCancelableLoading();
				boolean isChecked = previewSwitch.isChecked();
				UserDataManager.setPrivateMode(!isChecked);
			}
		});
		rootView.findViewById(R.id.row_sound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickRingtone();
			}
		});
		
		
		// The news listener is bound only when the row is visible. Unlike the other rows, it
		// passes the checkbox state as it is, not inverted, together with the pid of a fresh
		// SomaNewsModel.
		if(isSomaNewsEnabled()){
			rootView.findViewById(R.id.row_somanews_notification).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showCancelableLoading();
					boolean isChecked = somaNewsSwitch.isChecked();
					SomaNewsModel somaNew = new SomaNewsModel();
					UserDataManager.setUserFlag(somaNew.getPid(), isChecked);
				}
			});
		}
		
	}


	private boolean isSomaNewsEnabled() {
		return somaNewsEnabled;
	}

	
	/**
	 * Opens the system picker for notification sounds with the current sound preselected; a stored
	 * value that NotificationHelper does not accept as a sound URI preselects nothing.
	 */
	private void pickRingtone() {
		activity.updateChecked.set(true);
    	
    	String defaultRingtone = NotificationHelper.getSoundUri();
    	
    	Intent intent;
        intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false); // 'false' is to exclude default ringtone
        Uri ringtoneUri = null;
        if (NotificationHelper.isValidSoundUri(defaultRingtone)) {
            ringtoneUri = Uri.parse(defaultRingtone);
        } else {
            ringtoneUri = null;
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
        // Request code 1 is not checked on return, because onActivityResult2 looks only at the
        // result code.
        startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		super.onActivityResult2(requestCode, resultCode, data);
        // A null picked URI means the user chose silence, which is stored as the marker string
        // below. The channel is recreated only when the value changed, so picking the same tone
        // again writes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // stored when no sound was picked
            String newSoundUri = "notify_sound_uri_none";
            if (ringtone != null) {
                newSoundUri = ringtone.toString();
            }
            String oldSoundUri = NotificationHelper.getSoundUri();
            if (!oldSoundUri.equals(newSoundUri)) {
                NotificationHelper.saveSoundUri(newSoundUri);
                NotificationHelper.recreateNotificationChannel();
            }
        }
	}
	
	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		// handleBroadcast only sees actions registered here, and every action it branches on is
		// listed.
		intentFilter.addAction("action_getCocoAccountConfig_end");
		intentFilter.addAction("action_updatealert_end");
		intentFilter.addAction("action_updatevibrate_end");
		intentFilter.addAction("action_updatepreview_end");
		intentFilter.addAction("action_update_user_silent");
	}
	
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if(action == null){
			return;
		}
		if ("action_getCocoAccountConfig_end".equals(action)) {
			// A missing error code defaults to 165, which counts as success. A successful config
			// fetch sends message 1, which only refreshes the checkboxes and shows no tip; a
			// failed one sends nothing.
			int status = intent.getIntExtra("extra_errcode", 165);
			if (status == 165) {
				sendEmptyMessage(1);
			}
		} else if ("action_updatealert_end".equals(action)
				|| "action_updatevibrate_end".equals(action)
				|| "action_updatepreview_end".equals(action)) {
			// For the three row updates, 165 (also the default) leads to the success tip through
			// message 3, and any other code leads to the network error through message 2.
			int status = intent.getIntExtra("extra_errcode", 165);
			if (status == 165) {
				sendEmptyMessage(3);
			} else {
				sendEmptyMessage(2);
			}
		}else if("action_update_user_silent".equals(intent.getAction())){
			// The silent-mode result uses its own codes: 505 maps to success, and 506, also the
			// default, maps to error. Any other value sends no message, so neither a tip nor a
			// refresh follows.
			int status = intent.getIntExtra("action_updatefriendsilent_errcode", 506);
			switch (status) {
				case 505:
					sendEmptyMessage(3);
					break;
				case 506:
					sendEmptyMessage(2);
					break;
			}
		}
		
	}
	
	@Override
	public void handleMessage2(Message msg) {
		// Every message first reloads the checkboxes, so message 1 does nothing more. Messages 2
		// and 3 then show a tip and dismiss the loading indicator one second later.
		refreshSettings();
		switch (msg.what) {
			case 2:
				this.postLongToast(R.string.network_error);
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						activity.dismissLoading();
					}
				}, 1000L);
				break;
			case 3:
				activity.showSuccessTip(R.string.Updated);
				postDelayed2(new Runnable() {
					@Override
					public void run() {
						activity.dismissLoading();
					}
				}, 1000L);
				break;
		}
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		refreshSettings();
	}
	
	private void refreshSettings() {
		boolean alert = UserPrefs.isNotificationAlert();
		boolean vibrate = UserPrefs.isNotificationVibrate();
		
		// The news checkbox is on when the news pid is not marked silent. It is only touched while
		// the news row is shown.
		boolean somaNewsNotify = !SilentUserHelper.isSilentUser(new SomaNewsModel().getPid(), 0);

		String soundTextStr = ringtoneTitle(NotificationHelper.getSoundUri());
		soundText.setText(soundTextStr);
		
		alertSwitch.setChecked(alert);
		vibrateSwitch.setChecked(vibrate);
		if(isSomaNewsEnabled()){
			somaNewsSwitch.setChecked(somaNewsNotify);
		}
		
		boolean preview = UserPrefs.isMessagePreview();
		AZusLog.d(TAG, " notification_alert: " + alert + " notification_vibrate: " + vibrate + " preview: "+ preview );
		previewSwitch.setChecked(preview);
	}
	
	private String ringtoneTitle(String uri) {
        // Falls back to the "none" label when NotificationHelper rejects the URI or
        // RingtoneManager cannot resolve it. stop() is called on the fetched Ringtone before its
        // title is read; nothing here plays it.
        String soundTitle = getResources2().getString(R.string.profile_settings_alerttones_none);
        if (NotificationHelper.isValidSoundUri(uri)) {
            Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(uri));
            if (ringtone != null) {
                ringtone.stop();
                soundTitle = ringtone.getTitle(activity);
            }
        }
        return soundTitle;
	}
	
	@Override
	public int getFragmentKey() {
		// 9 is the value SettingsFragment passes to MainTabNavigator.open for its notifications
		// row.
		return 9;
	}
}
