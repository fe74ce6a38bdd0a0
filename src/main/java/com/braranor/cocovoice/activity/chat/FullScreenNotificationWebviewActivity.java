/*
 * Shows a web page full screen inside the layout's root view, taking a web view for the URL from
 * FullScreenTipManager when it has one and otherwise creating one and loading the URL. The
 * activity attaches itself as the view's parent, and onCleanup stops and destroys the view.
 */
package com.braranor.cocovoice.activity.chat;

import android.os.Bundle;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;

public final class FullScreenNotificationWebviewActivity extends
		CocoBaseActivity {
	private static final String TAG = FullScreenNotificationWebviewActivity.class
			.getSimpleName();
	private ViewGroup rootView;
	private FullScreenWebView webView;
	private String url;
	private boolean fromClicked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fullscreen_notification_webview);
		
		rootView = (ViewGroup) findViewById(R.id.rootview);

		url = getIntent().getStringExtra("KEY_URL");
		fromClicked = getIntent().getBooleanExtra("KEY_ISFROMCLICKED", false);

		// Only when the manager hands back no view for this URL is a new one built here and told
		// to load the page, so a handed-over view is shown as it is.
		webView = FullScreenTipManager.getInstance().takeWebView(url);
		if (webView == null) {
			webView = new FullScreenWebView(this);
			webView.loadPageUrl(url);
		}
		webView.setParentActivity(this);
		rootView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void finish() {
		// The inherited needReloadChat flag is set only when the page was not opened from a click,
		// meaning KEY_ISFROMCLICKED was false or missing.
		if (!fromClicked) {
			needReloadChat = true;
		}
		super.finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
	}

	@Override
	protected boolean isLoadingEnabled() {
		return false;
	}
	
	@Override
	protected void onCleanup() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onCleanup();
	}
}
