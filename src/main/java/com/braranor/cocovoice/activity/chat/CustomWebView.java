/*
 * Hosts web pages in a WebView whose link navigation is taken over entirely. Each link click goes
 * to handleUrl, which finishes the hosting activity, starts another screen, opens an external app
 * or browser, or loads a URL in place. Callers set the hosting activity with setParentActivity and
 * load through loadPreCocoUrl, which records the URL and turns JavaScript on only for trusted
 * hosts. When loading completes, the page's responsive() function receives the usable size in dp
 * and FullScreenTipManager is told once that the page is ready. Loads pass through TrustUrlHelper
 * on the way in, and reported URLs pass through it on the way out.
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
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilia.android.http.HttpRequest;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.TrustUrlHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class CustomWebView extends WebView {
    /**
     * Used to start intents and to finish the screen; closeWeb sets it to null, after which the
     * steps that check it are skipped.
     */
    private Activity activity;
    /**
     * Latches true on the first load completion and is never reset, so the ready notice fires at
     * most once per view.
     */
    private boolean pageLoaded;
    private String url;

    public CustomWebView(Context context) {
        super(context);
        setupWebView();
    }

    public void setParentActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Screen width minus left and right padding, converted from pixels to dp, less one. Example: a
     * 1080 px width, 24 px padding and density 3 give (1080 - 48) / 3 = 344, returned as 343.
     */
    private int getWebViewWidth() {
        float screenWidth = ScreenTool.getScreenWidth()
                - 2.0F * this.getResources().getDimension(R.dimen.webview_padding_left_size);
        int width = (int) (screenWidth / BabaApplication.getAppContext().getResources().getDisplayMetrics().density);
        return width - 1;
    }

    /**
     * Same conversion vertically, subtracting the bottom padding twice.
     */
    private int getWebViewHeight() {
        float screenHeight = ScreenTool.getScreenHeight()
                - 2.0F * this.getResources().getDimension(R.dimen.webview_padding_bottom_size);
        int height = (int) (screenHeight / BabaApplication.getAppContext().getResources().getDisplayMetrics().density);
        return height - 1;
    }

    @SuppressLint("NewApi")
    private void setupWebView() {
        getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= 11) {
            // Removes the three interfaces the platform may attach to a WebView, so pages cannot
            // reach them from JavaScript.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        // On for every page here; loadPreCocoUrl turns it off again for untrusted hosts.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setSavePassword(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never follows a link by itself; handleUrl alone
                // decides the outcome.
                handleUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Passes the dp size to the page's responsive function; this javascript: URL also
                // goes through the overridden loadUrl.
                String jscmd = "javascript:responsive(" + getWebViewWidth() + "," + getWebViewHeight() + ")";
                loadUrl(jscmd);
                notifyPageLoaded();
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to any app that handles ACTION_VIEW for the URL; if none
                // exists the exception is caught and nothing happens.
                if (!TextUtils.isEmpty(url) && activity != null) {
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 can come before or after onPageFinished; whichever comes first
                // triggers the notice.
                if (newProgress >= 100) {
                    notifyPageLoaded();
                }

            }
        });
    }

    /**
     * Synchronized together with the flag check so the two callbacks cannot both notify.
     */
    private synchronized void notifyPageLoaded() {
        if (!pageLoaded) {
            pageLoaded = true;
            FullScreenTipManager.getInstance().onPageReady(url);
        }
    }

    public void loadPreCocoUrl(String url_) {
        url = url_;

        // Stays false when the URL cannot be parsed, so a malformed URL loads with JavaScript off.
        // An "https" URL is trusted only if HttpRequest.isTrustedDomain accepts its host, while a
        // non-http protocol such as "file" counts as trusted.
        boolean isTrust = false;
        try {
            URL u = new URL(url);
            if (u.getProtocol().startsWith("http")) {
                isTrust = HttpRequest.isTrustedDomain(u.getHost());
            } else {
                isTrust = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        getSettings().setSavePassword(false);

        if (isTrust) {
            getSettings().setJavaScriptEnabled(true);
        } else {
            getSettings().setJavaScriptEnabled(false);
        }

        this.loadUrl(url_);
    }

    /**
     * Dispatches by scheme: "cocox" actions keyed by authority (closeweb, go, open, view; any
     * other authority does nothing), "soma" links go to ChatLinkActivity, and mailto opens an
     * email composer. Anything else goes to HelperFunc.openGooglePlayLink, whose empty result
     * closes the screen and whose non-empty result is loaded here.
     */
    private void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("cocox".equals(scheme)) {
            String type = uri.getAuthority();
            if ("closeweb".equals(type)) {
                closeWeb();
            } else if ("go".equals(type)) {
                // "go" opens the url query parameter outside this view and then closes; "open"
                // does the same but keeps this screen.
                String extUrl = uri.getQueryParameter("url");
                openLink(extUrl);

                closeWeb();
            } else if ("open".equals(type)) {
                String extUrl = uri.getQueryParameter("url");
                openLink(extUrl);
            } else if ("view".equals(type)) {
                String extUrl = uri.getQueryParameter("url");
                Intent intent = new Intent(activity, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_WEBVIEW);
                intent.putExtra("KEY_URL", extUrl);
                activity.startActivity(intent);
                closeWeb();
            }
        } else if ("soma".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClass(activity, ChatLinkActivity.class);
            activity.startActivity(intent);
        } else if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            sendEmail(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
        } else {
            String googleUrl = HelperFunc.openGooglePlayLink(activity, url);
            if (TextUtils.isEmpty(googleUrl)) {
                closeWeb();
            } else {
                this.loadUrl(googleUrl);
            }
        }
    }

    /**
     * The message/rfc822 type narrows the chooser to email apps, and cc is wrapped in an array
     * only when present. Starts from the view's context rather than the activity, so it still runs
     * after closeWeb.
     */
    private void sendEmail(String to, String subject, String body, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        emailIntent.setType("message/rfc822");
        getContext().startActivity(emailIntent);
    }

    private void openLink(String url) {
        String google = HelperFunc.openGooglePlayLink(activity, url);
        if (TextUtils.isEmpty(google)) {
            closeWeb();
        } else {
            openInBrowser(Uri.parse(google));
        }
    }

    private void openInBrowser(Uri uri) {
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Tags the intent with this app's package under the browser's application-id extra,
            // which lets the browser reuse one window for links from the same app.
            intent.putExtra("com.android.browser.application_id", activity.getPackageName());
            activity.startActivity(intent);
        }
    }


    /**
     * Clearing the reference makes later calls no-ops, e.g. when openLink has already closed the
     * screen and "go" then calls closeWeb again.
     */
    private void closeWeb() {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
    }

    /**
     * Every load, including javascript: calls and in-place loads from handleUrl, is first passed
     * through TrustUrlHelper.getAppendUrl.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(TrustUrlHelper.getAppendUrl(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(TrustUrlHelper.getAppendUrl(url), additionalHttpHeaders);
    }

    /**
     * Reports URLs after TrustUrlHelper.getOriginalUrl, so callers see that form rather than the
     * string handed to the base loadUrl.
     */
    @Override
    public String getUrl() {
        return TrustUrlHelper.getOriginalUrl(super.getUrl());
    }

    @Override
    public String getOriginalUrl() {
        return TrustUrlHelper.getOriginalUrl(super.getOriginalUrl());
    }
}
