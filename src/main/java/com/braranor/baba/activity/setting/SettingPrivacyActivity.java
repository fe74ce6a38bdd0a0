/*
 * Shows the user's privacy settings and lets each one be changed through a request whose outcome
 * comes back as a local broadcast. initViews fills the last-seen, profile photo, status and region
 * rows from UserPrefs. Those getters return string resource ids, which both label the rows and
 * choose the preselected item in the pickers. Picking an item in one of the four dialogs turns the
 * item position into a numeric type, shows a loading indicator and passes the type to
 * AccountRequestManager. The read-status row instead asks UserDataManager for the opposite of the
 * switch's current state. onLocalBroadcast handles the five actions added in registerExtraActions
 * by hiding the loading indicator and either showing an error or re-reading the changed value from
 * UserPrefs.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.setting.BlockListActivity;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

import java.util.List;

/**
 * 隐私设置界面
 * 
 */
public class SettingPrivacyActivity extends BaseActivity
{

   
    private static final String TAG = SettingPrivacyActivity.class.getSimpleName();
    private TextView blockedContactsText;
    private TextView lastSeenText;
    private TextView avatarText;
	private TextView statusText;
	private TextView regionText;
	private CheckBox readStatusSwitch;
	private CurrentUser currentUser;
	/**
	 * One dialog reference shared by all four picker methods; a new dialog is only built when none
	 * exists yet or the previous one is no longer showing.
	 */
	private AlertDialog privacyDialog = null;
	
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy);
        inflateAndAddView(R.layout.settings_privacy);

        setBackNavigation(true);
        // initViews runs after inflateAndAddView because it looks up every row by id in the added
        // layout.
        initViews();
    }

 

    private void initViews()
    {

        lastSeenText = (TextView) findViewById(R.id.row_lastseen_text2);
        avatarText = (TextView) findViewById(R.id.row_avatar_text2);
        statusText = (TextView) findViewById(R.id.row_status_text2);
        regionText = (TextView) findViewById(R.id.row_region_text2);
        // The blocked-contacts label is looked up before the user check below, so
        // refreshBlockedCount in onResume can still write to it when no user is logged in.
        blockedContactsText = (TextView) findViewById(R.id.row_blocked_contacts_text1);
        readStatusSwitch = (CheckBox) findViewById(R.id.row_readstatus_switch);
        currentUser = LoginedUserManager.getCurrentUser();
        // Without a logged-in user the method stops here: the rows keep their layout text and no
        // row gets a click listener.
        if (currentUser == null) {
			return;
		}
        // The UserPrefs getters return string resource ids, so setText shows the localized label
        // for the stored choice rather than a number.
        lastSeenText.setText(UserPrefs.getLastSeenType());
        avatarText.setText(UserPrefs.getAvatarPrivacyType());
        regionText.setText(UserPrefs.getRegionPrivacyType());
        statusText.setText(UserPrefs.getStatusPrivacyType());
        // The switch is on only when the stored read-status type is exactly 1; any other value
        // leaves it off.
        readStatusSwitch.setChecked(UserPrefs.getHaveReadPrivacyType()==1?true:false);
        findViewById(R.id.row_lastseen).setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick( View v )
            {
                showLastSeenDialog();
            }
        });
        findViewById(R.id.row_avatar).setOnClickListener(new View.OnClickListener()
        {

            public void onClick( View v )
            {
            	showAvatarDialog();
            }
        });
        findViewById(R.id.row_region).setOnClickListener(new View.OnClickListener()
        {

            public void onClick( View v )
            {
            	showRegionDialog();
            }
        });
        findViewById(R.id.row_status).setOnClickListener(new View.OnClickListener()
        {

            public void onClick( View v )
            {
            	showStatusDialog();
            }
        });
        findViewById(R.id.row_blocked_contacts).setOnClickListener(new View.OnClickListener()
        {
            public void onClick( View v )
            {
            	// Blocked contacts are edited on a separate screen; the count shown here is
            	// recomputed in onResume when the user comes back.
            	Intent intent = new Intent(SettingPrivacyActivity.this, BlockListActivity.class);
            	SettingPrivacyActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.row_readstatus).setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick( View v )
            {
            	// The checkbox is not toggled here: the request asks for the opposite of its
            	// current state, and the switch is set again from UserPrefs when
            	// action_update_haveread_privacy arrives.
            	boolean preState = readStatusSwitch.isChecked();
            	showCancelableLoading();
        		UserDataManager.setNotifyEnabled(!preState);
            }
        });
    }

   
    
	private void showLastSeenDialog() {
		// Maps the stored choice to the preselected item: the contacts id gives item 1, the nobody
		// id gives item 2, and any other stored value leaves item 0.
		int currentChk=0;
		int type = UserPrefs.getLastSeenType();
		switch (type) {
		case R.string.baba_privacy_lastseen_contacts:
			currentChk = 1;
			break;
		case R.string.baba_privacy_lastseen_nobody:
			currentChk = 2;
			break;
		}
		// If the shared dialog is still showing, no new dialog is built and the show call below
		// acts on the existing one.
		if(privacyDialog == null || !privacyDialog.isShowing()){
			String[] nickFormateType = getResources().getStringArray(R.array.PrivacyType);
			
			AlertDialog.Builder builder = AlertDialogBuilder.from(this);
			builder.setTitle(R.string.baba_privacy_lastseen);
			// Items come from the PrivacyType array, which the avatar and status pickers also use;
			// currentChk marks the preselected position.
			builder.setSingleChoiceItems(nickFormateType, currentChk,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The loading indicator stays up until onLocalBroadcast hides it for
							// action_update_lastseenPrivacy.
							showCancelableLoading();
							
							// Item positions and request types differ: position 0 sends 1,
							// position 1 sends 3 and position 2 sends 2. So item 1, the position
							// the contacts id preselects, sends 3. Any other position keeps the
							// default 1.
							int type=1;
							switch (which) {
							case 0:
								type=1;
								break;
							case 1:
								type=3;
								break;
							case 2:
								type=2;
								break;
							}
							// No result is returned here; the outcome arrives later as the
							// action_update_lastseenPrivacy broadcast.
							AccountRequestManager.getInstance().updateLastSeenPrivacy(type);
							
						}
					});
			builder.setCancelable(true);
			privacyDialog = builder.create();
			privacyDialog.setCanceledOnTouchOutside(true);
		}
		privacyDialog.show();
	}
    
	/**
	 * Same flow as showLastSeenDialog, reading the stored profile photo choice and sending the
	 * picked type through updateProfilePhotoPrivacy.
	 */
	private void showAvatarDialog() {
		int currentChk=0;
		int type = UserPrefs.getAvatarPrivacyType();
		switch (type) {
		case R.string.baba_privacy_lastseen_contacts:
			currentChk = 1;
			break;
		case R.string.baba_privacy_lastseen_nobody:
			currentChk = 2;
			break;
		}
		if(privacyDialog == null || !privacyDialog.isShowing()){
			String[] nickFormateType = getResources().getStringArray(R.array.PrivacyType);
			
			AlertDialog.Builder builder = AlertDialogBuilder.from(this);
			builder.setTitle(R.string.baba_profilephoto);
			builder.setSingleChoiceItems(nickFormateType, currentChk,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showCancelableLoading();
							// Uses the same position-to-type mapping as the last-seen picker: 0
							// gives 1, 1 gives 3, 2 gives 2.
							int type=1;
							switch (which) {
							case 0:
								type=1;
								break;
							case 1:
								type=3;
								break;
							case 2:
								type=2;
								break;
							}
							AccountRequestManager.getInstance().updateProfilePhotoPrivacy(type);
							
						}
					});
			builder.setCancelable(true);
			privacyDialog = builder.create();
			privacyDialog.setCanceledOnTouchOutside(true);
		}
		privacyDialog.show();
	}
	
	/**
	 * Same flow for the status choice, sent through updateStatusPrivacy and answered by
	 * action_update_statusPrivacy.
	 */
	private void showStatusDialog() {
		int currentChk=0;
		int type = UserPrefs.getStatusPrivacyType();
		switch (type) {
		case R.string.baba_privacy_lastseen_contacts:
			currentChk = 1;
			break;
		case R.string.baba_privacy_lastseen_nobody:
			currentChk = 2;
			break;
		}
		if(privacyDialog == null || !privacyDialog.isShowing()){
			String[] nickFormateType = getResources().getStringArray(R.array.PrivacyType);
			
			AlertDialog.Builder builder = AlertDialogBuilder.from(this);
			builder.setTitle(R.string.friend_status);
			builder.setSingleChoiceItems(nickFormateType, currentChk,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showCancelableLoading();
							int type=1;
							switch (which) {
							case 0:
								type=1;
								break;
							case 1:
								type=3;
								break;
							case 2:
								type=2;
								break;
							}
							AccountRequestManager.getInstance().updateStatusPrivacy(type);
						}
					});
			builder.setCancelable(true);
			privacyDialog = builder.create();
			privacyDialog.setCanceledOnTouchOutside(true);
		}
		privacyDialog.show();
	}
	
	/**
	 * Region offers two options from RegionPrivacyType: only the nobody id preselects item 1, and
	 * every other stored value preselects item 0.
	 */
	private void showRegionDialog() {
		int currentChk=0;
		int type = UserPrefs.getRegionPrivacyType();
		switch (type) {
		case R.string.baba_privacy_lastseen_nobody:
			currentChk = 1;
			break;
		}
		if(privacyDialog == null || !privacyDialog.isShowing()){
			String[] nickFormateType = getResources().getStringArray(R.array.RegionPrivacyType);
			
			AlertDialog.Builder builder = AlertDialogBuilder.from(this);
			builder.setTitle(R.string.friend_country);
			builder.setSingleChoiceItems(nickFormateType, currentChk,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showCancelableLoading();
							// Position 0 sends type 1 and position 1 sends type 2; unlike the
							// other pickers there is no type 3 here.
							int type=1;
							switch (which) {
							case 0:
								type=1;
								break;
							case 1:
								type=2;
								break;
							}
							AccountRequestManager.getInstance().updateRegionPrivacy(type);
							
						}
					});
			builder.setCancelable(true);
			privacyDialog = builder.create();
			privacyDialog.setCanceledOnTouchOutside(true);
		}
		privacyDialog.show();
	}



    /**
     * Subscribes to the five result actions this screen handles; each is matched by name in
     * onLocalBroadcast.
     */
    @Override
    protected void registerExtraActions( IntentFilter filter )
    {
        filter.addAction("action_update_lastseenPrivacy");
        filter.addAction("action_update_avatarPrivacy");
        filter.addAction("action_update_statusPrivacy");
        filter.addAction("action_update_regionPrivacy");
        filter.addAction("action_update_haveread_privacy");
       
    }

    @Override
    protected void onLocalBroadcast( Context context, Intent intent )
    {
        String action = intent.getAction();
        AZusLog.d(TAG, "action == " + action);
        // A broadcast without an action is ignored.
        if (action == null)
        {
            return;
        }
        
        if ("action_update_lastseenPrivacy".equals(action))
        {
        	dismissLoading();
            // An error code of 165 counts as success. When extra_errcode is missing, the default
            // 166 is treated as a failure, and the error dialog shows the separate code extra, or
            // 0 when that extra is absent.
            if (intent.getIntExtra("extra_errcode", 166) != 165)
            {
           	  showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
            }else{
            	postSafely(new Runnable() {
					
					@Override
					public void run() {
						// The new label is read back from UserPrefs, not taken from the intent.
						lastSeenText.setText(UserPrefs.getLastSeenType());
					}
				});
            }
        }else if("action_update_haveread_privacy".equals(action)){
        	// Here the default is 165, so a broadcast without extra_errcode counts as success,
        	// unlike the other four actions, which default to 166.
        	int errorCode = intent.getIntExtra("extra_errcode", 165);
        	// The switch is reset from UserPrefs on both success and failure, so it shows the
        	// stored value whichever way the request ended.
        	readStatusSwitch.setChecked(UserPrefs.getHaveReadPrivacyType()==1?true:false);
        	if (errorCode != 165) {
        		showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
        	}else{
        		showShortToast(R.string.Updated);
        	}
        	// The loading indicator is hidden 1000 ms after the result, not at once as in the
        	// other branches.
        	postDelayedSafely(new Runnable() {
        		
        		@Override
        		public void run() {
        			dismissLoading();
        		}
        	}, 1000);
        }else if("action_update_avatarPrivacy".equals(action)){
        	dismissLoading();
        	if (intent.getIntExtra("extra_errcode", 166) != 165)
        	{
        		showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
        	}else{
	           	postSafely(new Runnable() {
		        	
		        	@Override
		        	public void run() {
		        		if (avatarText != null) {
		        			avatarText.setText(UserPrefs.getAvatarPrivacyType());
		        		}
		        	}
		        });
			}
        }else if("action_update_statusPrivacy".equals(action)){
        	dismissLoading();
        	if (intent.getIntExtra("extra_errcode", 166) != 165)
        	{
        		showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
        	}else{
	           	postSafely(new Runnable() {
		        	
		        	@Override
		        	public void run() {
		        		if (statusText != null) {
		        			statusText.setText(UserPrefs.getStatusPrivacyType());
		        		}
		        	}
		        });
			}
        }else if("action_update_regionPrivacy".equals(action)){
        	dismissLoading();
        	if (intent.getIntExtra("extra_errcode", 166) != 165)
        	{
        		showErrorDialog(R.string.network_error, intent.getIntExtra("code", 0));
        	}else{
	           	postSafely(new Runnable() {
		        	
		        	@Override
		        	public void run() {
		        		if (regionText != null) {
		        			regionText.setText(UserPrefs.getRegionPrivacyType());
		        		}
		        	}
		        });
			}
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Called from onResume rather than initViews, so the count is refreshed on the first show
        // and again after every return to this screen.
        refreshBlockedCount();
    }

    /**
     * Shows the number of blocked entries, leaving out one entry flagged isSomaNews. Example:
     * three entries with one flagged give " : 2", and a null or empty list gives " : 0".
     */
    private void refreshBlockedCount() {
		List<BlockModel> blockList = BlockListHelper.getBlockList();
		if(blockList==null || blockList.isEmpty()){
			blockedContactsText.setText(getResources().getString(R.string.baba_blocked_contacts)+" : 0");
		}else{
			int size = blockList.size();
			for (BlockModel blockModel : blockList) {
				if(blockModel!=null && blockModel.isSomaNews()){
					size --;
					// The loop stops at the first flagged entry, so at most one is subtracted even
					// if several are flagged.
					break;
				}
			}
			if(size <0){
				size = 0;
			}
			blockedContactsText.setText(getResources().getString(R.string.baba_blocked_contacts)+" : "+size);
		}
    }
}
