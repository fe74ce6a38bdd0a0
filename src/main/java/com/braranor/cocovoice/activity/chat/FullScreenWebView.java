/*
 * WebView subclass that preloads and displays promotional pages. loadPageUrl records the URL and
 * enables JavaScript only for http or https hosts that HttpRequest.isTrustedDomain accepts. When
 * the page finishes, it calls a page-side responsive(width, height) function and tells
 * FullScreenTipManager once that the page is ready. Tapped links are intercepted. cocox: commands
 * close the host activity, open links externally or route to MainTabActivity. soma: links go to
 * ChatLinkActivity, mailto: opens an email composer, and anything else is resolved through
 * AppUtils and loaded in place. Every load has session parameters appended by SessionParamHelper,
 * and getUrl/getOriginalUrl strip them again.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilia.android.http.HttpRequest;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SessionParamHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class FullScreenWebView extends WebView {

    /**
     * Null until setParentActivity is called and again after closeWindow; most link handling goes
     * through it.
     */
    private Activity hostActivity;

    /**
     * Set on the first ready signal so FullScreenTipManager is notified at most once per view.
     */
    private boolean loaded;
    private String pendingUrl;

    public FullScreenWebView(Context context) {
        super(context);
        configureWebView();
    }

    public void setParentActivity(Activity activity) {
        this.hostActivity = activity;
    }

    /**
     * Returns the usable width in CSS pixels: screen width minus the left padding twice, divided
     * by density, minus 1. Example: 1080 px wide, padding 72 px, density 3 gives (1080 - 144) / 3
     * - 1 = 311.
     */
    private int getWebViewWidth() {
        float screenW = DisplayUtils.ScreenUtil.getScreenWidth();
        float w = screenW - getResources().getDimension(R.dimen.webview_padding_left_size)*2;
        float density = BabaApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int)(w/density)-1;
    }

    /**
     * Same calculation as the width, using the screen height and the bottom padding dimension.
     */
    private int getWebViewHeight() {
        float screenH = DisplayUtils.ScreenUtil.getScreenHeight();
        float h = screenH - getResources().getDimension(R.dimen.webview_padding_bottom_size)*2;
        float density = BabaApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int)(h/density)-1;
    }

    @SuppressLint("NewApi")
    private void configureWebView() {
        getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("searchBoxJavaBridge_"); // remove security risk
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        // JavaScript is on by default here; loadPageUrl turns it on or off for each URL it loads.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setSavePassword(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following the link itself; handleUrl
                // decides what happens instead.
                handleUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Passes the computed width and height to a page-defined responsive function once
                // loading has finished.
                loadUrl("javascript:responsive(" + getWebViewWidth() + "," + getWebViewHeight() + ")");
                notifyPageReady();
            }
        });
        setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (TextUtils.isEmpty(url) || hostActivity == null) {
                    return;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    hostActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Both this and onPageFinished can signal readiness; the loaded flag makes
                // whichever arrives first the only notification.
                if (newProgress >= 100) {
                    notifyPageReady();
                }
            }
        });
    }

    private synchronized void notifyPageReady() {
        // loaded is never reset, so calling loadPageUrl again on the same view does not notify the
        // manager a second time.
        if (!loaded) {
            loaded = true;
            FullScreenTipManager.getInstance().onPageReady(pendingUrl);
        }
    }

    public void loadPageUrl(final String url) {
        pendingUrl = url;

        // A malformed URL or a non-http(s) scheme leaves this false, so JavaScript is turned off
        // but the URL is still loaded.
        boolean isTrusted = false;
        try {
            URL u = new URL(pendingUrl);
            String protocol = u.getProtocol();
            if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
                String host = u.getHost();
                isTrusted = HttpRequest.isTrustedDomain(host);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        getSettings().setSavePassword(false);
        if (isTrusted) {
            getSettings().setJavaScriptEnabled(true);
        } else {
            // options for non-trusted url
            getSettings().setJavaScriptEnabled(false);
        }
        // Goes through the loadUrl override, which appends session parameters.
        this.loadUrl(url);
    }

    private void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        // The command is the URI authority. closeweb closes the host, go opens a link and closes,
        // open opens a link and stays, and view shows the link in MainTabActivity's web view
        // fragment and then closes.
        if ("cocox".equals(uri.getScheme())) {
            final String host = uri.getAuthority();
            if ("closeweb".equals(host)) {
                this.closeWindow();
            } else if ("go".equals(host)) {
                // A missing url query parameter yields null, which is passed on to
                // AppUtils.resolveUrl.
                String realUrl = uri.getQueryParameter("url");
                this.openExternal(realUrl);
                this.closeWindow();
            } else if ("open".equals(host)) {
                String realUrl = uri.getQueryParameter("url");
                this.openExternal(realUrl);
            } else if ("view".equals(host)) {

                String realUrl = uri.getQueryParameter("url");
                Intent intent = new Intent(hostActivity, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
                intent.putExtra("KEY_URL", realUrl);
                hostActivity.startActivity(intent);
                this.closeWindow();
            }

        } else if("soma".equals(uri.getScheme())){
            // The soma: URI is forwarded unchanged as a VIEW intent, explicitly addressed to
            // ChatLinkActivity.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClass(hostActivity, ChatLinkActivity.class);
            hostActivity.startActivity(intent);
        } else if (url.startsWith("mailto:")) {
            // This is an email link: Parse it, and open the results.
            MailTo mt = MailTo.parse(url);
            sendEmail(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
        } else {
            // An empty resolved URL closes the window instead of loading anything.
            url = AppUtils.resolveUrl(hostActivity, url);
            if (TextUtils.isEmpty(url)) {
                this.closeWindow();
            } else {
                this.loadUrl(url);
            }
        }
    }

    private void sendEmail(String to, String subject, String body, String cc) {
        // message/rfc822 limits the chooser to email apps.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // CC is added only when the mailto link has one.
        if (cc != null) {
            i.putExtra(Intent.EXTRA_CC, new String[] {cc});
        }
        i.setType("message/rfc822");
        // The view's context can be the application context, as in FullScreenTipManager and
        // UpgradeRunnable, and starting an activity from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getContext().startActivity(i);
    }

    private void openExternal(String url) {
        String realUrl = AppUtils.resolveUrl(hostActivity, url);
        if (TextUtils.isEmpty(realUrl)) {
            this.closeWindow();
        } else {
            this.openInBrowser(Uri.parse(realUrl));
        }
    }

    private void openInBrowser(Uri link) {
        // Does nothing when no host activity is attached.
        if (hostActivity != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, link);
            // Passing the package name lets the browser reuse one window for links coming from
            // this app.
            browserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, hostActivity.getPackageName());
            hostActivity.startActivity(browserIntent);
        }
    }

    private void closeWindow() {
        if (this.hostActivity != null) {
            // Clearing the reference turns later closeWindow calls into no-ops.
            this.hostActivity.finish();
            this.hostActivity = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        // Every load passes through here, including javascript: calls and links loaded in place
        // from handleUrl.
        url = SessionParamHelper.appendSessionParams(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        url = SessionParamHelper.appendSessionParams(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public String getUrl() {
        // Strips the appended session parameters so callers see the page URL as it was requested.
        return SessionParamHelper.stripSessionParams(super.getUrl());
    }

    @Override
    public String getOriginalUrl() {
        return SessionParamHelper.stripSessionParams(super.getOriginalUrl());
    }
}
