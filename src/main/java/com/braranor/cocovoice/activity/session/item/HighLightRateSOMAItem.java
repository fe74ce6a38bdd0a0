/*
 * A session-list row that asks the user to rate the app, with two buttons that each open a dialog
 * the user cannot dismiss without choosing. On the rate path, confirming opens the store listing
 * through a market: URI and falls back to the web store page if that launch throws. On the no
 * path, confirming opens the contact-us screen. Every button in both dialogs calls
 * RateCocoHelper.setSOMARated(true) and then SessionHelper.smoothDisappearRateSoma(), so the
 * prompt goes away whichever choice is made.
 */
package com.braranor.cocovoice.activity.session.item;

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
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.RateCocoHelper;

public class HighLightRateSOMAItem extends HighLightItemBase {

	public HighLightRateSOMAItem(Activity activity) {
		super(10, activity);
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_session_rate;
	}

	@Override
	public View creatItemView(final Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
		// Listeners are attached when the row view is created, not when it is drawn, so each
		// created view gets its two handlers exactly once.
		View convertView = super.creatItemView(context, holder, position, parent);
		convertView.findViewById(R.id.rate_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCancelable(false) blocks back-press and outside-touch dismissal, so the
				// dialog closes only through one of its two buttons, and each of them hides the
				// row.
				CocoAlertDialog.newBuilder(context).setCancelable(false).setMessage(R.string.baba_rate_gp).setNegativeButton(R.string.baba_chats_ratesoma_nothanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RateCocoHelper.setSOMARated(true);
						SessionHelper.smoothDisappearRateSoma();
					}
				}).setPositiveButton(R.string.baba_rate_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int n) {
						String url = "market://details?id=com.braranor.baba";
				    	Uri uri = Uri.parse(url);
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						// FLAG_ACTIVITY_NEW_TASK is set because the context is not guaranteed to
						// be an Activity, and starting an activity from a non-activity context
						// needs a new task.
						goToMarket.putExtra("com.android.browser.application_id",context.getPackageName());
						goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(goToMarket);
							// updateChecked is set only after startActivity returns without
							// throwing, so a failed store launch does not mark it.
							CocoBaseActivity.updateChecked.set(true);
						} catch (Exception e) {
                            AZusLog.e(HighLightRateSOMAItem.class.getSimpleName(),e);
							try {
								// The fallback builds the store URL from the running package name,
								// while the market: URI above uses a fixed package id.
								String googl_play_url = "http://play.google.com/store/apps/details?id="+context.getPackageName();
								Intent browserIntent = new Intent("android.intent.action.VIEW");
								browserIntent.setData(Uri.parse(googl_play_url));
								browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(browserIntent);
								CocoBaseActivity.updateChecked.set(true);
							} catch (Exception e2) {
                                // If the browser launch also fails, the error is only logged and
                                // the row is still dismissed below.
                                AZusLog.e(HighLightRateSOMAItem.class.getSimpleName(),e2);
							}
						}
						// Runs whether or not either store intent started, so a device with no
						// store or browser still stops showing the prompt.
						RateCocoHelper.setSOMARated(true);
						SessionHelper.smoothDisappearRateSoma();
					}
				}).create().show();
			}
		});
		convertView.findViewById(R.id.no_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CocoAlertDialog.newBuilder(context).setCancelable(false).setMessage(R.string.baba_rate_feedback).setNegativeButton(R.string.baba_chats_ratesoma_nothanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RateCocoHelper.setSOMARated(true);
						SessionHelper.smoothDisappearRateSoma();
					}
				}).setPositiveButton(R.string.baba_rate_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int n) {
						// This launch uses mActivity from the base class rather than the context
						// captured by the click handler.
						Intent intent = new Intent(mActivity, SettingContactUsActivity.class);
						mActivity.startActivity(intent);
						RateCocoHelper.setSOMARated(true);
						SessionHelper.smoothDisappearRateSoma();
					}
				}).create().show();
			}
		});
		return convertView;
	}
}
