/*
 * Shows the page named by the "KEY_URL" intent extra in a WebView with back, forward and reload
 * buttons, an error panel and a progress bar. onCreate2 reads the URL, and createView inflates
 * custom_webview and calls bindViews, which wires views, settings and both clients and starts
 * loading. The bar runs on a 0–10000 scale. Message 123 reschedules itself and advances it by 90
 * every 30 ms up to 9000, and real page progress drives the bar only after that mark. loadFinished
 * ends the animation. The back key and the back button both step through the WebView history.
 */
package com.braranor.cocovoice.activity.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;

public class NewsWebViewFragment extends ActionBarBaseFragment {

    /**
     * Each instance holds its own WebView, set in bindViews.
     */
    protected WebView webView;
    private ProgressBar progressBar;
    /**
     * Animated bar value on the 0–10000 scale. onPageLoadStart resets it, and advanceProgress
     * raises it.
     */
    private int progress;
    /**
     * Set when Chrome reports 100 and cleared at each page start. advanceProgress completes the
     * bar once it sees this flag.
     */
    private boolean loadFinished;
    private View errorPage;
    private String url;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton reloadButton;
    
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Any exception is only logged and leaves url null.
        try {
            url = getIntent2().getStringExtra("KEY_URL");
        } catch (Exception e) {
            Log.i("i", "-----NewSomaWebViewFragment--Exception-->");
        }
    }
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view once the fragment is destroyed.
        if (isDestroyed()) {
            return null;
        }
        super.createView(inflater, container, savedInstanceState);
        View contentView = addCustomView(R.layout.custom_webview);

        setNavigationBackVisible(true);

        bindViews(contentView);

        return contentView;
    }

    private void bindViews(View parent) {
        Log.i("i", "-----NewSomaWebViewFragment--url-->" + url);
        progressBar = (ProgressBar) parent.findViewById(R.id.webview_progressbar);
        webView = (WebView) parent.findViewById(R.id.webview);
        webView.loadUrl(url);
        errorPage = parent.findViewById(R.id.webview_errorpage);
        
        backButton = (ImageButton) parent.findViewById(R.id.webview_back);
        backButton.setOnClickListener(navClickListener);
        forwardButton = (ImageButton) parent.findViewById(R.id.webview_forward);
        forwardButton.setOnClickListener(navClickListener);
        reloadButton = (ImageButton) parent.findViewById(R.id.webview_reload);
        reloadButton.setOnClickListener(navClickListener);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // Lets media start without a user tap. The setting exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On HTTPS pages, leaves the choice of which insecure subresources to load to the
            // WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Serves cached resources even when expired and uses the network only for what is not
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {

            
            // Keeps both buttons in step with the history. handlesBackPress relies on the back
            // button's enabled state.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
            {
                super.doUpdateVisitedHistory(view, url, isReload);
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                	AZusLog.i("i", "-------error---shouldOverrideUrlLoading--->" + url);
                	// A check for "http" also matches "https". Such URLs load in this WebView. Any
                	// other scheme goes to a browsable ACTION_VIEW intent with the component
                	// cleared, so the system picks the handler.
                	if (url.startsWith("http") || url.startsWith("https")) {
                		view.loadUrl(url);
                		return true;
                	}
                	
                	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                	intent.addCategory(Intent.CATEGORY_BROWSABLE);
                	intent.setComponent(null);
	                startActivity2(intent);
	                return true;
                } catch (Exception e) {
                	// Exceptions, such as no activity for the intent, are swallowed. Every path
                	// returns true, so the WebView never loads an overridden URL by itself.
                	return true;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The action bar title is updated on every resource load once the page has a
                // non-empty title.
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }

                setTitle2(view.getTitle());

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageLoadStart();
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From API 23 on, the WebResourceRequest overload handles errors
                if (Build.VERSION.SDK_INT >= 23) {
                	return;
                }
                showErrorPage();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view,request,error); 
                // Only main-frame failures swap in the error page; failed subresources are
                // ignored.
                if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
                	AZusLog.i("i", "-------error---->" + error.getDescription().toString() +"---code--->" +error.getErrorCode() +"-----url--->" +view.getUrl());
                	showErrorPage();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load and only shows a toast. The error page is not
                // shown.
                handler.cancel();
                showShortToast("SslError");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int process) {
                super.onProgressChanged(view, process);
                onLoadProgressChanged(process);
            }
        });
    }


    /**
     * Each tick first removes pending 123 messages, so only one chain runs. Steps of 90 every 30
     * ms reach 9000 after 100 ticks, about 3 s, and then the chain stops (8910 becomes 9000, with
     * no reschedule). Once loadFinished is set, the bar jumps to 10000 and hides 300 ms later.
     */
    protected void advanceProgress() {

        removeMessages(123);
        progress = progress + 90;
        progressBar.setProgress(progress);
        if (progress < 9000) {
            sendEmptyMessageDelayed(123, 30);
        } 


        if (loadFinished) {

            removeMessages(123);
            progressBar.setProgress(10000);
            postDelayed2(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
    }

    @Override
    public void handleMessage2(Message msg)
    {
        switch (msg.what)
        {
        case 123:
            advanceProgress();
            break;
        }
        super.handleMessage2(msg);
    }

    /**
     * Returning true consumes the back press. The enabled back button stands in for canGoBack.
     */
    @Override
    public boolean handlesBackPress()
    {
        if (backButton != null && webView != null && backButton.isEnabled())
        {
            webView.goBack();
            return true;
        }
        return false;
    }
    
    View.OnClickListener navClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.webview_back:
                webView.goBack();
                break;
            case R.id.webview_forward:
                webView.goForward();
                break;
            case R.id.webview_reload:
                reloadPage();
                break;
            
            }
        }
    };
    
    
    /**
     * Shows the WebView again before reloading, so a new failure can hide it again through
     * showErrorPage.
     */
    private void reloadPage()
    {
        webView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
        webView.reload();
    }

    protected void onLoadProgressChanged(int process) {
        // Scales the WebView's 0–100 value to the bar's 0–10000 range.
        process = process * 100;
        if(process==10000)
        {
            loadFinished = true;
        }
                

        // While the animation is below 9000, real progress only sets loadFinished and leaves the
        // bar alone.
        if (progress < 9000)
            return;


        if (process < 10000) {
            // Integer division keeps whole tenths of the load. A report of 55 becomes 5500, then
            // 5500/1000 = 5, so the bar shows 9000 + 500 = 9500.
            progressBar.setProgress(9000 + process / 1000 * 100);
        } else {
            progressBar.setProgress(10000);
            postDelayed2(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadFinished = true;
                }
            }, 300);
        }

    }

    private void showErrorPage() {
        webView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onPageStarted. Clears loadFinished and restarts the 123 animation from 0 on a
     * visible bar with max 10000.
     */
    protected void onPageLoadStart() {
        loadFinished = false;
        sendEmptyMessageDelayed(123,30);
        progress = 0;
        progressBar.setMax(10000);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

    }
    
    @Override
	public int getFragmentKey() {
		return 81;
	}
}
