/*
 * Shows a full-width dialog along the bottom of the screen with a horizontal row of share targets.
 * When the dialog is created, setup sizes the window and attaches the adapter. It then keeps only
 * the predefined apps that have an activity answering ACTION_SEND for the current mime type, and
 * appends copy-link and more entries. Tapping an entry shares nothing itself: it reports the
 * choice to the ShareListener and dismisses. An app entry passes its ResolveInfo with the
 * listener's chat id; copy link and more pass a null ResolveInfo with the id "1" or "2".
 */
package com.braranor.cocovoice.uiwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaDialog extends Dialog {
	/**
	 * Cast to Activity when sizing the window, so the dialog must be built with an Activity
	 * context.
	 */
	private Context                 context;

	/**
	 * Every candidate, including the copy-link and more placeholders; only read by the query.
	 */
	private List<ShareTarget> targets;
	/**
	 * What the adapter shows: matched app copies followed by copy link and more; null until
	 * loadTargets runs.
	 */
	private List<ShareTarget> visibleTargets;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private AppAdapter adapter;

	/**
	 * Used both to filter the installed handlers and as the type passed to the listener on each
	 * tap.
	 */
	private String mimeType = "text/*";

	public ShareMediaDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

		/**
		 * The content view must be set before setup, since setupRecycler looks up the RecyclerView
		 * in it.
		 */
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_media);
		setup();
	}

	/**
	 * Order matters: the adapter must exist before loadTargets calls notifyDataSetChanged on it.
	 */
	public void setup() {
		setupWindow();
		setupRecycler();
		loadTargets();
	}

	private void setupWindow() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
		// Sets the dialog width to the display width in pixels, while the gravity keeps it pinned
		// to the bottom.
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);     //设置生效
	}

	private void setupRecycler() {
		recyclerView = (RecyclerView) findViewById(R.id.share_recycler_view);

		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

		recyclerView.setLayoutManager(layoutManager);
		adapter = new AppAdapter();
		recyclerView.setAdapter(adapter);
	}

	private void loadTargets() {
		targets = new ArrayList<>();

		ShareTarget whatsAppTarget = new ShareTarget();
		whatsAppTarget.label = "WhatsApp";
		whatsAppTarget.className = "com.whatsapp.ContactPicker";
		whatsAppTarget.packageName = "com.whatsapp";
		whatsAppTarget.iconRes = R.drawable.ic_whatsapp;
		targets.add(whatsAppTarget);

		ShareTarget facebookTarget = new ShareTarget();
		facebookTarget.label = "Facebook";
		facebookTarget.className = "com.facebook.composer.shareintent.ImplicitShareIntent";
		facebookTarget.packageName = "com.facebook.katana";
		facebookTarget.iconRes = R.drawable.ic_facebook;
		targets.add(facebookTarget);

		ShareTarget copyLink = new ShareTarget();
		copyLink.type = 2;
		copyLink.iconRes = R.drawable.ic_more;
		targets.add(copyLink);

		ShareTarget moreTarget = new ShareTarget();
		moreTarget.type = 1;
		moreTarget.iconRes = R.drawable.ic_more;
		targets.add(moreTarget);

		// Visible order is matched apps in candidate order, then copy link, then more; with only
		// Facebook installed the row is Facebook, copy link, more.
		visibleTargets = queryShareTargets(context);
		visibleTargets.add(copyLink);
		visibleTargets.add(moreTarget);

		adapter.notifyDataSetChanged();
	}

	private List<ShareTarget> queryShareTargets(Context context) {
		List<ShareTarget> appList = new ArrayList<>();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(this.mimeType);

		// MATCH_DEFAULT_ONLY limits results to activities declaring the default category, the ones
		// an implicit ACTION_SEND would reach.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ShareTarget target : targets) {
			// Placeholders carry no package name, so they must be skipped before
			// packageName.equals is called.
			if (target.type == 1 || target.type == 2)
				continue;

			for (ResolveInfo info : list) {
				// A target matches when the package is equal and the activity name merely contains
				// the stored class name, so one target can yield several entries if more than one
				// activity in that package matches.
				if (target.packageName.equals(info.activityInfo.packageName) && info.activityInfo.name.contains(target.className)) {
					ShareTarget appNode = ShareTarget.copyOf(target);
					// The copy keeps the full activity name and the ResolveInfo that a tap later
					// hands to the listener.
					appNode.className = info.activityInfo.name;
					appNode.resolveInfo = info;
					appList.add(appNode);
					AZusLog.d("JDOELOGTAG", "APP packageName = " + info.activityInfo.packageName + ", activityName = " + info.activityInfo.name);
				}
			}
		}

		return appList;
	}

	/******  AppAdapter ******/
	private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {
		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			View itemView = LayoutInflater.from(context).inflate(
						    R.layout.item_share_media_dialog, parent, false);
			return new AppViewHolder(itemView);
		}


		@Override
		public void onBindViewHolder(AppViewHolder holder, int position) {
			ImageView logoView = (ImageView) holder.itemView.findViewById(R.id.share_app_logo);
			TextView nameView = (TextView) holder.itemView.findViewById(R.id.share_app_name);

			if (position >= visibleTargets.size())
				return;

			ShareTarget target = visibleTargets.get(position);
			final String analyticsKey = target.analyticsKey;

			if (target.type ==0) {
				logoView.setImageResource(target.iconRes);
				nameView.setText(target.label);

				final ResolveInfo resolveInfo = target.resolveInfo;
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsTracker.logEvent(analyticsKey);
						// The listener is optional; without one a tap only logs the event and
						// closes the dialog.
						if (listener != null) {
							listener.onShare(resolveInfo, listener.getChatId(), mimeType);
						}
						dismiss();
					}
				});
			} else if (target.type == 1) {
				logoView.setImageResource(R.drawable.ic_more);
				nameView.setText(R.string.more_tab);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// More and copy link send no ResolveInfo; the second argument tells
							// which was tapped, "2" here and "1" for copy link.
							listener.onShare(null, "2", mimeType);
						}
						dismiss();
					}
				});
			} else if (target.type == 2) {
				logoView.setImageResource(R.drawable.copy_link);
				nameView.setText(R.string.baba_grpinvite_linkcopy);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onShare(null, "1", mimeType);
						}
						dismiss();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return visibleTargets == null ? 0 : visibleTargets.size();
		}
	}


	private static class AppViewHolder extends RecyclerView.ViewHolder {

		public AppViewHolder(View itemView) {
			super(itemView);
		}
	}

	/******  ShareTarget ******/
	public static class ShareTarget {
		public int type = 0;     // 0: app; 1: More; 2: Copy Link
		public int iconRes;
		public String label;

		// App
		public String className;
		public String packageName;
		public ResolveInfo resolveInfo;

		public boolean isSomaChat;
		public boolean enabled = true;
		public String analyticsKey;

		/**
		 * Copies every field except type, so each copy is an app entry (type 0); only app targets
		 * are copied.
		 */
		public static ShareTarget copyOf(ShareTarget src) {
			ShareTarget copy = new ShareTarget();
			copy.iconRes = src.iconRes;
			copy.label = src.label;
			copy.className = src.className;
			copy.packageName = src.packageName;
			copy.resolveInfo = src.resolveInfo;
			copy.isSomaChat = src.isSomaChat;
			copy.enabled = src.enabled;
			copy.analyticsKey = src.analyticsKey;
			return copy;
		}
	}


	/**
	 * The query runs once in onCreate, so a new type changes the listed apps only if set before
	 * the dialog is first shown; taps always pass the current value.
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	private ShareListener listener;

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	public interface ShareListener {
		void onShare(ResolveInfo appNode, String sessionId, String mimeType);
		String getChatId();
	}
}
