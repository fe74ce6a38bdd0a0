/*
 * Rate prompt row of type 10 whose two buttons each open a dialog that can't be cancelled. The
 * rate button offers the store listing, and the no button offers the contact-us settings screen.
 * Each of the four dialog choices ends by calling OpenCountTracker.setRated(true) and then
 * SessionHelper.notifySmoothDisappear.
 */
package com.braranor.cocovoice.activity.session.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.setting.SettingContactUsActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.OpenCountTracker;

public class RateAppItem extends ActivityItem {

	public RateAppItem(Activity activity) {
		super(10, activity);
	}

	
	
	@Override
	public View createView(final Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		
		// The nested dialog listeners use the context given to createView, declared final so the
		// anonymous classes can read it.
		view.findViewById(R.id.rate_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder.newBuilder(context)
				.setCancelable(false)
				.setMessage(R.string.baba_rate_gp)
				.setNegativeButton(R.string.baba_chats_ratesoma_nothanks, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int whichButton) {
						OpenCountTracker.setRated(true);
						SessionHelper.notifySmoothDisappear();
					}
				})
				.setPositiveButton(R.string.baba_rate_sure,new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,
							int which) {
						// startActivity throws when no installed app handles the market URI. The
						// catch logs it and leaves marketLaunched false.
						boolean marketLaunched = false; 
						Uri marketUri = Uri.parse("market://details?id=com.braranor.baba");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context
						// isn't an Activity.
						marketIntent.putExtra("com.android.browser.application_id",context.getPackageName());
						marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try{
							context.startActivity(marketIntent);
							marketLaunched = true;   
							// updateChecked is set only after a store or browser launch succeeds;
							// a failed launch leaves it as it was.
							CocoBaseActivity.updateChecked.set(true);
						}
						catch (Exception e){
							AZusLog.e(RateAppItem.class.getSimpleName(),e);
						}
						
						// Fall back to the web store page when no market app handles the intent
						if(!marketLaunched){
							try{
								String url = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
								Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
								browserIntent.setData(Uri.parse(url));
								browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(browserIntent);
								CocoBaseActivity.updateChecked.set(true);
							}catch (Exception e) {
								AZusLog.e(RateAppItem.class.getSimpleName(),e);
							}
						}
						
						// The rated state is recorded even when both launches failed, so the row
						// is dismissed either way.
						OpenCountTracker.setRated(true);
						SessionHelper.notifySmoothDisappear();
					}
				})
				.create().show();
				
			}
		});
		
		view.findViewById(R.id.no_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder.newBuilder(context)
				.setCancelable(false)
				.setMessage(R.string.baba_rate_feedback)
				.setNegativeButton(R.string.baba_chats_ratesoma_nothanks, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int whichButton) {
						OpenCountTracker.setRated(true);
						SessionHelper.notifySmoothDisappear();
					}
				})
				.setPositiveButton(R.string.baba_rate_sure,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// This starts from the Activity kept by ActivityItem rather than the
						// createView context, so no new-task flag is needed.
						Intent intent = new Intent(activity,SettingContactUsActivity.class);
						activity.startActivity(intent);
						OpenCountTracker.setRated(true);
						SessionHelper.notifySmoothDisappear();
					}
				})
				.create().show();
				
			}
		});
		
		return view;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_session_rate;
	}
}
