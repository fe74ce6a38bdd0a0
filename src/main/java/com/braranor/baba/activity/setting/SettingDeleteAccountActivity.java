/*
 * Deletes the current account after the user confirms the country and phone number. The country
 * defaults to the logged-in user's and can be changed through SelectCountryActivity, and onResume
 * redraws the country views. Submit checks that the country code matches the user's and that no
 * group call is active, then asks for confirmation and sends the delete request. The result comes
 * back as the "action_delete_account" local broadcast, which onLocalBroadcast handles by its error
 * code.
 */
package com.braranor.baba.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHeartBeat;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.ui.login.SelectCountryActivity;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.OpenCountTracker;

public class SettingDeleteAccountActivity extends BaseActivity {
	
	private static final String TAG = "SettingDeleteAccountActivity";
	
	Button selectCountryButton = null;
	TextView countryCodeText;
	EditText phoneEditText;
	private String countryName;
	private String countryCode;
	/**
	 * The watcher returned by PhoneLoginUtils is stored and passed back on the next update, so the
	 * helper always receives the one it made before.
	 */
	TextWatcher phoneWatcher;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume, so a country picked in
		// SelectCountryActivity is shown here when the screen returns.
		updateCountryViews();
	}
	
	private void initViews(){
		inflateAndAddView(R.layout.activity_delete_account);
		setBackNavigation(true);
		setTitle(R.string.delete_account);
		
		selectCountryButton = (Button)findViewById(R.id.delete_account_select_country);
		countryCodeText = (TextView)findViewById(R.id.edittext_countrycode);
		phoneEditText = (EditText)findViewById(R.id.edittext_phone);
		
		selectCountryButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(v.getContext(), SelectCountryActivity.class);
				startActivityForResult(intent, 1024);						
			}
        
        });
		
		Button submit = (Button)findViewById(R.id.delete_account_button);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cc = countryCode;
				String phoneNumber = phoneEditText.getText().toString();
				deleteAccount(cc,phoneNumber);
			}
		});
		
		// Runs after the click listeners are set; with no user the screen finishes, otherwise the
		// country code and the name looked up from the region code become the defaults.
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			finish();
			return;
		}
		
		countryCode = user.getCountry();
		countryName = CountryCodes.getInstance().getIsoByCountryName(user.getRegionCode());
	}
	
	private void updateCountryViews()
	{
		selectCountryButton.setText(countryName);		
		countryCodeText.setText(countryCode);
		
		phoneWatcher = PhoneLoginUtils.initPhoneInputWatcher(phoneEditText, countryName, phoneWatcher);
	}
	
	/**
	 * Checks run in order: a user must be logged in, cc must equal the user's country code, and no
	 * group call may be active. cc is then parsed to an int, so "86" gives 86 and an unparsable
	 * code gives -1.
	 */
	private void deleteAccount(String cc,String phoneNumber){
		
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if(user == null){
			return;
		}
		
		if(!user.getCountry().equals(cc)){
			showShortToast(R.string.invaild_country_code);
			return;
		}
		
		if(CallStateManager.getInstance().isGroupCallActive()){
			showShortToast(R.string.voip_during_call);
			return;
		}
		
		int ccInt = -1;
	    try {
	    	ccInt = Integer.parseInt(cc);
	    } catch (Exception e) {
	    	AZusLog.e(TAG, e);
	    	ccInt = -1;
	    }
	    final int finalCC = ccInt;
		// Cancel only closes the dialog; Delete shows a cancelable loading view, which is
		// dismissed when the result broadcast arrives.
		AlertDialogBuilder.from(getActivityContext())
	    .setTitle(R.string.confirm_tag)
	    .setMessage(R.string.baba_deleteacct_dataloss)
	    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
	    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {                
            	showCancelableLoading();	            	
            	AccountRequestManager.getInstance().deleteAccount(finalCC, phoneNumber);
            }
        })
	    .create().show();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result that is not OK is only logged, so the previous country stays.
		if(resultCode != Activity.RESULT_OK)
		{
			AZusLog.d(TAG, "onActivityResult resultCode=" + resultCode);
			return;
		}
		if(requestCode == 1024 && data != null)
		{
			// Only the fields are updated here; onResume puts them into the views.
			countryName = data.getExtras().getString("country_name");
			countryCode = data.getExtras().getString("country_code");
		}
    }
	
	@Override
	protected void registerExtraActions(IntentFilter intentFilter) {
		super.registerExtraActions(intentFilter);
		// Adds the action so delete results reach onLocalBroadcast.
		intentFilter.addAction("action_delete_account");
	}
	
	@Override
    protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		String action = intent.getAction();
		if("action_delete_account".equals(action)){
			dismissLoading();
			// If the extra is missing, the default 166 shows the network error dialog with the
			// "code" extra, which defaults to 0.
			int errCode = intent.getIntExtra("extra_errcode", 166);
			switch (errCode) {
				// With no logged-in user this only re-logs in. Otherwise it disconnects, clears
				// that user's data, shows a toast, stops the heartbeat, resets the open count to 0
				// and the rated flag to false, then re-logs in.
				case 165:
					 //logout
				    CurrentUser user = LoginedUserManager.getCurrentUser();
		            if (user == null) {
		                PhoneLoginUtils.reLogin(BabaApplication.getAppContext());
		                return;
		            }
		            final long currentUserId = user.getUserId();
		            ServiceLocator.getConnectionService().disconnect(true);
		            SessionManager.clearUserData(currentUserId);
		            showLongToast(R.string.baba_deleteacct_deleted);
		            // Stop UserActive beat
		            UserActiveHeartBeat.getInstance().stopHeartBeat();
		            Long initOpenCount = 0L;
		            OpenCountTracker.setOpenCount(initOpenCount);
		            OpenCountTracker.setRated(false);
		            
        	        PhoneLoginUtils.reLogin(BabaApplication.getAppContext());
					break;
				case 166:
					showErrorDialog(R.string.network_error,intent.getIntExtra("code", 0));
					break;
				case 183:
					showShortToast(R.string.baba_deleteacct_nomatch);
					break;
				// For any other code, only the loading view is dismissed.
				default:
					break;
			}
		}
	}
}
