/*
 * Shows the help page for the current app language in a WebView, with back, forward and reload
 * buttons and a progress bar. Every link the page follows goes through handleUrl, which closes the
 * screen, hands the link to a browser or the chat-link screen, or loads it in place. A timer in
 * onHandlerMessage first creeps the bar to 90 percent; the WebView's own progress then fills the
 * last tenth. The chrome client sets pageLoaded, which tells the timer when to finish.
 */
package com.braranor.baba.activity.setting;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.ChatLinkActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.utils.AppUtils;

public class FaqActivity extends BaseActivity {
    private static final String TAG = FaqActivity.class.getSimpleName();
    private WebView webView;

    /**
     * Help page address with the current language code appended as the lang parameter.
     */
    private String currentUrl;
    /**
     * Timer-driven bar position on a 0..10000 scale; the WebChromeClient only takes over once it
     * reaches 9000.
     */
    private int progress;
    private boolean pageLoaded;
    private ProgressBar progressBar;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton reloadButton;

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        setBackNavigation(true);
        LanguageManager.getInstance();
        currentUrl = "https://help.example/faq?lang="
                + LanguageManager.getCurrentLanguage();
        inflateAndAddView(R.layout.custom_webview);
        setTitle(R.string.AboutHelp);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        webView = (WebView) findViewById(R.id.webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Drops the JavaScript bridge object of that name, which some platform WebView
            // versions add on their own, before any page loads.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                    boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
            }

            // Always returns true, so the WebView never follows a link by itself. handleUrl
            // decides whether to load it here, hand it off or close.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(view, url);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Restarts the simulated progress for each new page.
                startProgress();
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Only http and https downloads are passed to an external viewer. A missing
                // handler is ignored and the page stays as it was.
                if (isWebUrl(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                AZusLog.d(TAG, "onProgressChanged newProgress == " + newProgress);
                // Scales 0..100 to the bar's 0..10000 range. pageLoaded is set before the early
                // return below so the timer can still see it.
                newProgress *= 100;
                if (newProgress == 10000) {
                    pageLoaded = true;
                }

                // While the timer is below 9000 the WebView's progress is not shown, so the bar
                // never jumps backward.
                if (progress < 9000) {
                    return;
                }

                if (newProgress < 10000) {
                    // Maps the page's own progress onto the last tenth in steps of 100. At 80
                    // percent, 8000/1000*100 = 800, so the bar shows 9800.
                    progressBar.setProgress(9000 + newProgress / 1000 * 100);
                } else {
                    progressBar.setProgress(10000);

                    postDelayedSafely(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }, 300);
                }

            };
        });

        // The navigation buttons must be found before loadUrl below, because the WebViewClient
        // callbacks enable and disable them.
        backButton = (ImageButton) findViewById(R.id.webview_back);
        backButton.setOnClickListener(navClickListener);
        forwardButton = (ImageButton) findViewById(R.id.webview_forward);
        forwardButton.setOnClickListener(navClickListener);
        reloadButton = (ImageButton) findViewById(R.id.webview_reload);
        reloadButton.setOnClickListener(navClickListener);
        if (!TextUtils.isEmpty(currentUrl)) {
            // An empty localized address closes the screen instead of loading a page.
            String url = AppUtils.getLocalizedUrl(this, currentUrl);
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                webView.loadUrl(url);
            }
        }
    }

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.webview_back) {
                webView.goBack();
            } else if (id == R.id.webview_forward) {
                webView.goForward();
            } else if (id == R.id.webview_reload) {
                webView.reload();
            }
        }
    };

    private void startProgress() {
        pageLoaded = false;
        // Queues the first tick 30 ms out. Max is 10000, so each 90-step tick moves the bar 0.9
        // percent.
        sendDelayedEmptyMessage(123, 30);
        progress = 0;
        progressBar.setMax(10000);
        progressBar.setProgress(progress);
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        if (msg.what == 123) {
            // Clears any queued tick so only one chain of ticks runs.
            removeMessages(123);
            progress += 90;
            progressBar.setProgress(progress);
            // About 100 ticks, roughly 3 seconds, bring the bar to 9000. The timer then stops and
            // the WebChromeClient carries on.
            if (progress < 9000) {
                sendDelayedEmptyMessage(123, 30);
            }
            // A page that finishes before 9000 jumps the bar straight to full and hides it 300 ms
            // later.
            if (pageLoaded) {
                removeMessages(123);
                progressBar.setProgress(10000);

                postDelayedSafely(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }, 300);
            }
        }

        super.onHandlerMessage(msg);
    }

    public void handleUrl(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Uri uri = Uri.parse(url);

        String scheme = uri.getScheme();
        // cocox links are app commands chosen by host. closeweb closes the screen. go opens the
        // url parameter externally and closes. open opens it externally and stays. view loads it
        // here only if it is http or https. Other hosts do nothing.
        if ("cocox".equals(scheme)) {
            String host = uri.getAuthority();
            if ("closeweb".equals(host)) {
                finish();
            } else if ("go".equals(host)) {
                String nativeLink = uri
                        .getQueryParameter("url");
                openLink(nativeLink);
                finish();
            } else if ("open".equals(host)) {
                String nativeLink = uri
                        .getQueryParameter("url");
                openLink(nativeLink);
            } else if ("view".equals(host)) {
                String webUrl = uri.getQueryParameter("url");
                if (isWebUrl(webUrl)) {
                    view.loadUrl(webUrl);
                }
            }

        } else if ("soma".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClass(FaqActivity.this, ChatLinkActivity.class);
            startActivity(intent);
        } else {
            // Any other link is localized and loaded in this view; an empty result closes the
            // screen.
            String mUrl = AppUtils.getLocalizedUrl(this, url);
            if (TextUtils.isEmpty(mUrl)) {
                finish();
            } else {
                view.loadUrl(mUrl);
            }
        }

    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void openLink(String url) {
        // The localized address only gates the call. If it is empty the screen closes; otherwise
        // the browser gets the url as it was passed in.
        String nativeLink = AppUtils.getLocalizedUrl(this, url);
        if (TextUtils.isEmpty(nativeLink)) {
            finish();
        } else {
            openInBrowser(Uri.parse(url));
        }
    }

    private void openInBrowser(Uri location) {
        Intent intent = new Intent(Intent.ACTION_VIEW, location);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName()); // 把当前应用的指定包名打开
        startActivity(intent);
    }

    @Override
    protected void onCleanup() {
        // The null check covers cleanup running before onCreate found the view. Stopping and
        // destroying the WebView ends its loading when the screen goes away.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onCleanup();
    }

}
