/*
 * Hosts a WebView in which every link goes through loadurl, which asks the handler to show a wait
 * dialog and loads whatever HelperFunc.openGooglePlayLink returns for the address. A static
 * WeakHandler turns message 1 into the wait dialog and message 2 into its dismissal, and page
 * errors and full progress both send 2. Subclasses steer the flow through waitUtilLoadEnd, which
 * gates the dialog, and overriteTitle, which copies the page title into the action bar. Back steps
 * through the WebView history before closing the screen.
 */
package com.braranor.cocovoice.activity.setting;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseActivity;
import com.braranor.cocovoice.utils.HelperFunc;

import java.lang.ref.WeakReference;

public class WebViewActivity extends ActionBarBaseActivity{
    
    private final static String TAG = "WebViewActivity";
    

    private WebView webView=null;
    /**
     * Created in init before any client is attached, because the clients and loadurl send their
     * messages through it.
     */
    private Handler handler;

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubContentView(R.layout.view_with_webview);
       
        init();

    }
    
    protected boolean waitUtilLoadEnd() {
        return true;
    }


    /**
     * Returning true makes onPageFinished show the page title, or the app name string when the
     * page has none.
     */
    protected boolean overriteTitle() {
        return false;
    }


    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    public void init() {
       

	webView = (WebView) findViewById(R.id.webview);
	handler = new WeakHandler(WebViewActivity.this);

	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
	{
	    webView.getSettings().setLoadWithOverviewMode(true);
	}

	webView.getSettings().setUseWideViewPort(true);
	webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	// Level 5 is ECLAIR; from there on, the scrollbars stay visible instead of fading.
	if (Build.VERSION.SDK_INT >= 5){
	    webView.setScrollbarFadingEnabled(false);
	}
	
	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setSavePassword(false);
	
	// API 11 is HONEYCOMB, the first level where removeJavascriptInterface exists; the named
	// bridge object is removed from the page's JavaScript.
	if (Build.VERSION.SDK_INT >= 11){   
	    webView.removeJavascriptInterface("searchBoxJavaBridge_");
	}
	
	
	webView.getSettings().setBuiltInZoomControls(true);
	webView.getSettings().setSupportZoom(true);
	webView.getSettings().setSavePassword(false);

	// Downloads are not saved here: the URL is handed to any app that can view it, and if none
	// exists the request is only logged.
	webView.setDownloadListener(new DownloadListener() {

	        @Override
	        public void onDownloadStart(String url, String userAgent,
	            String contentDisposition, String mimetype, long contentLength) {
		    

	            if (!TextUtils.isEmpty(url)) {
	        	
	        	Uri uri = Uri.parse(url);
	        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        	try {
	        	    startActivity(intent);
	        	} catch (ActivityNotFoundException e) {
	        	    AZusLog.d(TAG, "no activity for download url="+url);
	        	}
		    }

	        }
	    });

	webView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		AZusLog.d(TAG, "shouldOverrideUrlLoading url="+url);
		loadurl(view, url);
		// Returning true means the WebView never loads the link on its own; loadurl decides, and
		// may load a different address or nothing.
		return true;
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String components,
	        String url) {
	        // A load error also sends message 2, which closes the wait dialog.
	        handler.sendEmptyMessage(2);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		if(overriteTitle() && view!=null){
		    String title = view.getTitle();
		    title = title==null ? getString(R.string.baba_baba) :title;
		    setTitle(title);
		}
		    
	    }

	});

	webView.setWebChromeClient(new WebChromeClient() {
	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {
		AZusLog.d(TAG, "onProgressChanged progress="+newProgress);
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
        boolean ret = true;
        
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // Back walks the page history first, and only at the first page does it dismiss the dialog
	    // and close; the event is consumed in both cases.
	    if (webView.canGoBack() ) {
	        webView.goBack();
	    }
	    else {
            dismissLoading();
	        this.finish();
	    }
	}else
        ret = super.onKeyDown(keyCode, event);
    	return ret;
    }

    

    /**
     * 加载网页
     */
    public void loadurl(final String url) {
        loadurl(webView, url);
    }

    public void loadurl(final WebView view, final String url) {
        postSafely(new Runnable() {
            public void run() {
		AZusLog.d(TAG, "load url="+url);
                if(handler != null)
                    handler.sendEmptyMessage(1);
                
                // Nothing is loaded into the view when the helper returns an empty address.
                final String gpURL = HelperFunc.openGooglePlayLink(WebViewActivity.this, url);
		if(!TextUtils.isEmpty(gpURL)){
                	view.loadUrl(gpURL);
		}
            }
        });

    }
    
    @Override
    public void onStop() {
            super.onStop();   
            // Any wait dialog is dismissed whenever the activity stops.
            dismissLoading();
    }

    // 1 shows the loading dialog, 2 hides it
    static class WeakHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages for it are still
         * queued; messages handled after that are ignored.
         */
        private final WeakReference<WebViewActivity> activityRef;

        WeakHandler(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (!Thread.currentThread().isInterrupted()) {

                WebViewActivity activity = activityRef.get();

                if (activity != null) {
                    switch (msg.what) {
                        case 1:
                            // Subclasses that return false from waitUtilLoadEnd never see the
                            // dialog.
                            if(activity.waitUtilLoadEnd()) {
				activity.showPleaseWait();
			    }
                            break;
                        case 2:
                            activity.dismissLoading();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
