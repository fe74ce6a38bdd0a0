package com.braranor.cocovoice.activity.onecard;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;

public class PaySsionFragment extends CocoBaseActivity {

    protected WebView webView;
    private           String url;
    private           String orderId;
    private ProgressBar progressBar;

    /**
     * Simulated progress on the bar's 0 to 10000 scale. advanceProgress raises it on each timer
     * tick and startProgress resets it.
     */
    private int     progress;
    /**
     * Set once the page reports full load. It tells advanceProgress to stop the timer and fill the
     * bar.
     */
    private boolean progressDone;
    private View errorPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The extra keys must match those the launching code puts on the intent. A missing
            // extra leaves the field null.
            url = getIntent().getStringExtra("com.soma.payssion:url");
            orderId = getIntent().getStringExtra("com.soma.payssion:orderid");
            Log.i("i", "-----PaySsionFragment--pay_order_id-->" + orderId);
            Log.i("i", "-----PaySsionFragment--url-->" + url);
        } catch (Exception e) {
            Log.i("i", "-----PaySsionFragment--Exception-->");
        }
        // With no URL there is nothing to load, so the screen closes before any layout is set. The
        // view fields then stay null, which onCleanup allows for.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.custom_webview);
        setupWebView();
    }


    private void setupWebView() {
        progressBar = (ProgressBar) this.findViewById(R.id.webview_progressbar);
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(url);
        errorPage = findViewById(R.id.webview_errorpage);
        // Removes these named JavaScript bridges from the page. removeJavascriptInterface only
        // exists from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // On API 21 and later, compatibility mode lets an https page load some plain-http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView webView,
                                               String s, boolean flag) {
                super.doUpdateVisitedHistory(webView, s, flag);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                Log.i("i", "-----shouldOverrideUrlLoading--init--" + url);
                if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("somamepay://payssion")) {
                    Log.i("i", "-----shouldOverrideUrlLoading--success--" + url);
                    Uri uri = Uri.parse(url);
                    String transaction_id = uri.getQueryParameter("transaction_id");
                    String pm_id = uri.getQueryParameter("pm_id");
                    String state = uri.getQueryParameter("state");
                    Log.i("i", "--------canshu---" + transaction_id);
                    finishWithResult(state, transaction_id);
                    return true;
                } else {
                    Log.i("i", "-----shouldOverrideUrlLoading--failure--" + url);
                    // Any other URL is loaded into this same WebView.
                    webView.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                // From API 23 the request-based overload below handles errors, so this older
                // callback does nothing there. Below API 23 every error shows the error page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                showErrorPage();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the error page, so a failed image or script does
                // not hide a page that otherwise loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    showErrorPage();
                }
            }


            @Override
            public void onReceivedSslError(WebView webView,
                                           SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling refuses the certificate, so the load stops instead of continuing over
                // the failed connection.
                sslErrorHandler.cancel();
                showShortToastMessage("SslError");
                showErrorPage();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }
        });
    }

    private void showErrorPage() {
        webView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCleanup() {
        // webView is null when onCreate returned early or when cleanup already ran.
        if (webView != null) {

            // The view is detached from its parent before destroy, so the layout no longer holds a
            // destroyed WebView.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    protected void startProgress() {
        progressDone = false;
        // Message 123 is the tick that calls advanceProgress every 30 ms until the fake progress
        // reaches 9000.
        sendDelayedEmptyMessage(123, 30);

        progress = 0;
        // The bar runs from 0 to 10000 so that updateProgress can map WebView's 0 to 100 progress
        // by multiplying by 100.
        progressBar.setMax(10000);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Only the progress tick is handled here, and every message still reaches the base
        // handler.
        if (msg.what == 123) {
            advanceProgress();
        }
        super.onHandlerMessage(msg);
    }

    protected void updateProgress(int newProgress) {
        int newProgress2 = newProgress * 100;

        if (newProgress2 == 10000) {
            progressDone = true;
        }

        // While the fake progress is below 9000, the timer owns the bar. Real progress can only
        // mark completion through progressDone and otherwise changes nothing.
        if (progress < 9000) {
            return;
        }

        if (newProgress2 < 10000) {
            // Real progress fills only the last tenth of the bar, in steps of 100. For example,
            // newProgress 75 gives 7500, 7500 / 1000 = 7, so the bar shows 9700.
            progressBar.setProgress(9000 + (newProgress2 / 1000) * 100);
        } else {
            progressBar.setProgress(10000);
            // The full bar stays visible for 300 ms before it hides.
            postDelayedSafely(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressDone = true;
                }
            }, 300);

        }
    }

    protected void advanceProgress() {
        // Clearing pending ticks first keeps at most one tick queued, even if startProgress ran
        // again.
        removeMessages(123);

        // At 90 per 30 ms tick the bar reaches 9000 after 100 ticks, about three seconds, and the
        // timer then stops rescheduling itself.
        progress += 90;
        progressBar.setProgress(progress);

        if (progress < 9000) {
            sendDelayedEmptyMessage(123, 30);
        }

        // Once the page has fully loaded, the next tick stops the timer, fills the bar and hides
        // it after 300 ms.
        if (progressDone) {
            removeMessages(123);
            progressBar.setProgress(10000);
            postDelayedSafely(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
    }

    private void reportPayFailure(String action, String res) {
    }

    private void finishWithResult(String result_state, String transaction_id) {
        // The launching intent is reused as the result, so its url and order id extras go back
        // along with the state and transaction id.
        Intent intent = getIntent();
        intent.putExtra("com.soma.payssion:result.state", result_state);
        intent.putExtra("com.soma.payssion:result.transaction.id", transaction_id);
        // Callers read this outcome under result code 9001.
        setResult(9001, intent);
        finish();
    }
}
