package com.braranor.cocovoice.uiwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.chat.ChatShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SomaShareDialog extends Dialog {
	/**
	 * Cast to Activity for sizing the window and for ChatShareActivity.shareToChat, so it must be
	 * an Activity.
	 */
	private Context                 context;

	/**
	 * All predefined targets plus the more placeholder; only read by the query.
	 */
	private List<ShareTarget> targets;
	/**
	 * What the adapter shows; null until loadTargets runs.
	 */
	private List<ShareTarget> visibleTargets;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private TargetAdapter adapter;
	/**
	 * Asked for the file path on every tap; while null, taps do nothing beyond logging.
	 */
	private PathProvider pathProvider;

	/**
	 * Filters installed handlers at creation and is set as the type on every outgoing intent.
	 */
	private String mimeType = "image/*";

	public SomaShareDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_media);
		setup();
	}

	/**
	 * Order matters: setupRecycler creates the adapter that loadTargets notifies.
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
		// Width becomes the display width in pixels, while the gravity pins the dialog to the
		// bottom edge.
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);     //设置生效
	}

	private void setupRecycler() {
		recyclerView = (RecyclerView) findViewById(R.id.share_recycler_view);

		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

		recyclerView.setLayoutManager(layoutManager);
		adapter = new TargetAdapter();
		recyclerView.setAdapter(adapter);
	}

	private void loadTargets() {
		targets = new ArrayList<>();

		// The Moments entry is only listed if this app's own package answers the query with an
		// activity whose name contains the stored class.
		ShareTarget somaMomentsTarget = new ShareTarget();
		somaMomentsTarget.label = "Moments";
		somaMomentsTarget.className = "com.braranor.cocovoice.activity.chat.MomentShareActivity";
		somaMomentsTarget.packageName = "com.braranor.baba";
		somaMomentsTarget.iconRes = R.drawable.ic_soma_messenger;
		somaMomentsTarget.enabled = false;
		somaMomentsTarget.analyticsKey = "nordeno_share_somamoments";
		targets.add(somaMomentsTarget);

		ShareTarget facebookTarget = new ShareTarget();
		facebookTarget.label = "Facebook";
		facebookTarget.className = "com.facebook.composer.shareintent.ImplicitShareIntent";
		facebookTarget.packageName = "com.facebook.katana";
		facebookTarget.iconRes = R.drawable.ic_facebook;
		facebookTarget.analyticsKey = "nordeno_share_Facebook";
		targets.add(facebookTarget);

		ShareTarget snapchatTarget = new ShareTarget();
		snapchatTarget.label = "Snapchat";
		// Short class names such as this one match any activity in the package whose full name
		// contains them.
		snapchatTarget.className = "LandingPageActivity";
		snapchatTarget.packageName = "com.snapchat.android";
		snapchatTarget.iconRes = R.drawable.ic_snapchat;
		snapchatTarget.analyticsKey = "nordeno_share_Snapchat";
		targets.add(snapchatTarget);

		ShareTarget instagramTarget = new ShareTarget();
		instagramTarget.label = "Instagram";
		instagramTarget.className = "ShareHandlerActivity";
		instagramTarget.packageName = "com.instagram.android";
		instagramTarget.iconRes = R.drawable.ic_instagram;
		instagramTarget.analyticsKey = "nordeno_share_Instagram";
		targets.add(instagramTarget);

		ShareTarget twitterTarget = new ShareTarget();
		twitterTarget.label = "Twitter";
		twitterTarget.className = "com.twitter.android.composer.Composer";
		twitterTarget.packageName = "com.twitter.android";
		twitterTarget.iconRes = R.drawable.ic_twitter;
		twitterTarget.analyticsKey = "nordeno_share_Twitter";
		targets.add(twitterTarget);

		ShareTarget whatsAppTarget = new ShareTarget();
		whatsAppTarget.label = "WhatsApp";
		whatsAppTarget.className = "com.whatsapp.ContactPicker";
		whatsAppTarget.packageName = "com.whatsapp";
		whatsAppTarget.iconRes = R.drawable.ic_whatsapp;
		whatsAppTarget.analyticsKey = "nordeno_share_Whatsapp";
		targets.add(whatsAppTarget);

		ShareTarget messengerTarget = new ShareTarget();
		messengerTarget.label = "Messenger";
		messengerTarget.className = "com.facebook.messenger.intents.ShareIntentHandler";
		messengerTarget.packageName = "com.facebook.orca";
		messengerTarget.iconRes = R.drawable.ic_messenger;
		messengerTarget.analyticsKey = "nordeno_share_FbMessenger";
		targets.add(messengerTarget);

		ShareTarget lineTarget = new ShareTarget();
		lineTarget.label = "Line";
		lineTarget.className = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
		lineTarget.packageName = "jp.naver.line.android";
		lineTarget.iconRes = R.drawable.ic_line;
		lineTarget.analyticsKey = "nordeno_share_Line";
		targets.add(lineTarget);

		ShareTarget wechatTarget = new ShareTarget();
		wechatTarget.label = "Wechat";
		wechatTarget.className = "com.tencent.mm.ui.tools.ShareImgUI";
		wechatTarget.packageName = "com.tencent.mm";
		wechatTarget.iconRes = R.drawable.ic_wechat;
		wechatTarget.analyticsKey = "nordeno_share_Wechat";
		targets.add(wechatTarget);


		ShareTarget moreTarget = new ShareTarget();
		moreTarget.type = 1;
		moreTarget.iconRes = R.drawable.ic_more;
		moreTarget.analyticsKey = "nordeno_share_more";
		targets.add(moreTarget);

		// Final order: SOMA, matched apps in candidate order, then more; with only Instagram and
		// WhatsApp installed the row is SOMA, Instagram, WhatsApp, more.
		visibleTargets = queryShareTargets(context);
		visibleTargets.add(moreTarget);

		adapter.notifyDataSetChanged();
	}

	private List<ShareTarget> queryShareTargets(Context context) {
		List<ShareTarget> appList = new ArrayList<>();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(this.mimeType);

		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ShareTarget target : targets) {
			// The more placeholder has no package name, so it must be skipped before
			// packageName.equals is called.
			if (target.type == 1)
				continue;

			for (ResolveInfo info : list) {
				// The package must be equal and the activity name only has to contain the stored
				// class name, so one target can produce several entries.
				if (target.packageName.equals(info.activityInfo.packageName) && info.activityInfo.name.contains(target.className)) {
					ShareTarget appNode = ShareTarget.copyOf(target);
					appNode.className = info.activityInfo.name;
					appNode.resolveInfo = info;
					appList.add(appNode);
					AZusLog.d("JDOELOGTAG", "APP packageName = " + info.activityInfo.packageName + ", activityName = " + info.activityInfo.name);
				}
			}
		}

		// Added regardless of the query and with no ResolveInfo; its tap takes the isSomaChat
		// path, which never reads one, and index 0 puts it ahead of every matched app.
		ShareTarget somaTarget = new ShareTarget();
		somaTarget.label = "SOMA";
		somaTarget.className = "com.braranor.cocovoice.activity.chat.ChatShareActivity";
		somaTarget.packageName = "com.braranor.baba";
		somaTarget.iconRes = R.drawable.ic_soma_messenger;
		somaTarget.isSomaChat = true;
		somaTarget.enabled = false;
		somaTarget.analyticsKey = "nordeno_share_somachat";
		appList.add(0, somaTarget);

		return appList;
	}

	/******  TargetAdapter ******/
	private class TargetAdapter extends RecyclerView.Adapter<AppViewHolder> {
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

			final ShareTarget target = visibleTargets.get(position);
			// Copied into finals so the click listener reads the values of this position's target.
			final boolean isSomaChat = target.isSomaChat;
			final boolean enabled = target.enabled;
			final String analyticsKey = target.analyticsKey;

			if (target.type ==0) {
				logoView.setImageResource(target.iconRes);
				nameView.setText(target.label);

				final ResolveInfo resolveInfo = target.resolveInfo;
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsTracker.logEvent(analyticsKey);
						// The chat path sends an intent with no package to
						// ChatShareActivity.shareToChat inside this app, using the Activity
						// context, rather than starting another app's activity.
						if (isSomaChat) {
							shareFile(enabled, new UriCallback() {
								@Override
								public void onUriReady(Uri uri) {
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_STREAM, uri);
									intent.setType(mimeType);

									ChatShareActivity.shareToChat(intent, (Activity)context);
									dismiss();
								}
							});
						} else {
							// Exceptions from building the Uri or starting the activity are
							// logged and reported. dismiss is then never reached, so the dialog stays open.
							try {
								shareFile(enabled, new UriCallback() {
									@Override
									public void onUriReady(Uri uri) {
										Intent intent = new Intent(Intent.ACTION_SEND);
										// Package and class together make the intent explicit, so
										// it opens exactly the activity found by the query rather
										// than a chooser.
										intent.setPackage(resolveInfo.activityInfo.packageName);
										intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
										intent.putExtra(Intent.EXTRA_STREAM, uri);
										intent.setType(mimeType);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
										dismiss();
									}
								});
							}catch(Exception e){
								AZusLog.d("JDOELOGTAG", "share to app failed: " + e);
								Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			} else if (target.type == 1) {
				logoView.setImageResource(R.drawable.ic_more);
				nameView.setText(R.string.more_tab);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// More hands the file to the system chooser; an exception while building
						// the Uri or starting the chooser is logged and shown as a toast, leaving
						// the dialog open.
						try {
						AnalyticsTracker.logEvent(analyticsKey);
						shareFile(enabled, new UriCallback() {
							@Override
							public void onUriReady(Uri uri) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								intent.setType(mimeType);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(Intent.createChooser(intent, "Share SOMA Media"));
								dismiss();
							}
						});
						}catch(Exception e){
							AZusLog.d("JDOELOGTAG", "share via chooser failed: " + e);
							Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT).show();
						}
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

	// Turns the provider's file path into a Uri (a content Uri from Android N on) and hands it to the callback.
	private void shareFile(boolean enabled, @Nullable UriCallback callback) {
		// A missing provider or a null or empty path ends the share silently: the callback is not
		// run, so nothing is sent and the dialog stays open.
		String path = pathProvider == null ? null : pathProvider.getSharePath();
		if (TextUtils.isEmpty(path))
			return;

		if (callback != null) {
			// From Android N, handing a file Uri to another app throws FileUriExposedException for
			// apps targeting N or later, so a FileProvider content Uri under this authority is
			// used. getUriForFile throws IllegalArgumentException when the path lies outside the
			// provider's configured paths; the callers' catch blocks, where present, turn that
			// into a toast.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				Uri contentUri = FileProvider.getUriForFile(getContext(), "com.braranor.baba.provider", new File(path));
				// The callback runs synchronously on the caller's thread, so a dismiss inside it
				// happens before shareFile returns.
				callback.onUriReady(contentUri);
			} else {
				Uri uri = Uri.fromFile(new File(path));
				callback.onUriReady(uri);
			}
		}
	}

	/**
	 * Receives the Uri built by shareFile and decides where the file is sent.
	 */
	private interface UriCallback {
		void onUriReady(Uri uri);
	}

	/******  ShareTarget ******/
	public static class ShareTarget {
		public int type = 0;     // 0: app; 1: More;

		public int iconRes;
		public String label;

		// App
		public String className;
		public String packageName;
		public ResolveInfo resolveInfo;

		/**
		 * Marks the entry whose tap goes to the in-app chat instead of an external activity.
		 */
		public boolean isSomaChat;
		public boolean enabled = true;
		/**
		 * Event name logged by AnalyticsTracker on each tap of this entry.
		 */
		public String analyticsKey;

		/**
		 * Copies all fields but type, so copies are app entries (type 0), matching the only
		 * targets that reach copyOf.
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
	 * Read at tap time, so it can be set any time before the user picks a target.
	 */
	public void setPathProvider(PathProvider pathProvider) {
		this.pathProvider = pathProvider;
	}

	/**
	 * The query runs once in onCreate, so a new value changes the listed apps only if set before
	 * the dialog is first shown; intents built on later taps use the current value.
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * getSharePath returns the path of the file to share; null or empty cancels the share.
	 */
	public interface PathProvider {
		String getSharePath();
	}
}
