/*
 * Shows web content in a WebView and sends every page load through loadUrlInView, whether it comes
 * from a direct loadUrl call or a clicked link. loadUrlInView resolves the address with AppUtils
 * and posts the load. Loading state travels through MessageHandler: message 1 shows a cancelable
 * loading indicator when a load begins, and message 2 hides it when progress reaches 100 or an
 * error is reported. initWebView must run before loadUrl, because it creates both the WebView
 * reference and the handler. Subclasses tune behaviour through canRefresh and usesPageTitle.
 */
package com.braranor.cocovoice.activity.setting;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.utils.AppUtils;

import java.lang.ref.WeakReference;

public class SettingBaseActivity extends BaseActivity {
	private WebView webView = null;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.view_with_webview);
		initWebView();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		handler = new MessageHandler(this);
		// Overview mode is applied only on API 7 and later, while wide viewport is set on every
		// level.
		if (Build.VERSION.SDK_INT >= 7) {
			webView.getSettings().setLoadWithOverviewMode(true);
		}
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= 5) {
			webView.setScrollbarFadingEnabled(false);
		}
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setSavePassword(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// zoom
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setSavePassword(false);
		// Downloads are not saved here; the URL is handed to whichever app handles ACTION_VIEW. An
		// empty URL, or no matching app, means nothing happens.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

				if (!TextUtils.isEmpty(url)) {
					Uri webPage = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AZusLog.d("WebViewActivity", "shouldOverrideUrlLoading url=" + url);
				loadUrlInView(view, url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// An error dismisses the loading indicator the same way a finished page does.
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Here handler is the SslErrorHandler parameter, which shadows the field;
				// cancelling it stops the page load before the message is shown.
				handler.cancel();
				showErrorMessage("SslError");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Titles come from the page only when a subclass opts in, and a page with no title
				// falls back to the string resource.
				if (usesPageTitle()) {
					if (view != null) {
						String webTitle = view.getTitle();
						if (webTitle == null) {
							webTitle = getString(R.string.baba_baba);
						}
						setTitle(webTitle);
					}
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				AZusLog.d("WebViewActivity", "onProgressChanged progress=" + newProgress);
				// Intermediate progress values are only logged; only 100 hides the indicator.
				if (newProgress == 100) {
					handler.sendEmptyMessage(2);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; with no history left it hides the indicator
		// and closes the activity, and the key is consumed either way.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				dismissLoading();
				// 返回前一个页面
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadUrl(String url) {
		loadUrlInView(webView, url);
	}

	public void loadUrlInView(final WebView view, final String url) {
		postSafely(new Runnable() {
			@Override
			public void run() {
				AZusLog.d("WebViewActivity", "load url=" + url);
				// handler stays null until initWebView has run.
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				String targetUrl = AppUtils.resolveUrl(SettingBaseActivity.this, url);
				// A null or empty resolved URL skips the load, though message 1 has already been
				// sent.
				if (!TextUtils.isEmpty(targetUrl)) {
					view.loadUrl(targetUrl);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		dismissLoading();
	}

	/**
	 * Because the class is static and holds only a weak reference, queued messages do not keep a
	 * destroyed activity reachable; once the activity is collected, messages are dropped.
	 */
	static class MessageHandler extends Handler {
		private final WeakReference<SettingBaseActivity> activityRef;

		MessageHandler(SettingBaseActivity activity) {
			activityRef = new WeakReference<SettingBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			SettingBaseActivity mImageDetailActivity = activityRef.get();
			if (mImageDetailActivity == null) {
				return;
			}
			// 1: loading started, 2: loading finished or failed
			switch (msg.what) {
			case 1:
				// Subclasses that return false from canRefresh load pages without the indicator.
				if (mImageDetailActivity.canRefresh()) {
					mImageDetailActivity.showCancelableLoading();
				}
				break;
			case 2:
				mImageDetailActivity.dismissLoading();
				break;
			default:
				break;
			}
		}
	}

	protected boolean canRefresh() {
		return true;
	}

	protected boolean usesPageTitle() {
		return false;
	}

}
