/*
 * Hosts a web login page for a third-party application and turns the server's reply into an
 * access-token result for the caller. The LoginClient.Request arrives as a parcelable extra, and
 * its application id selects the page URL, which gets session parameters appended. The page calls
 * back through the "local_obj" JavaScript bridge, which starts an RPC. The reply comes back as
 * event 40 on the EventDispatcher, where it becomes a LoginClient result returned with RESULT_OK
 * before the activity closes. onCleanup undoes the onCreate registration and tears down the
 * WebView.
 */
package com.braranor.baba.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.SessionParamHelper;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.JavascriptBridge;
import com.braranor.somasdk.AccessToken;
import com.braranor.somasdk.login.LoginClient;
import com.selvevik.javaserver.misc.proto.ThirdPartyLoginResponse;

import java.util.Date;

public final class ProxyAuth extends BaseActivity implements EventDispatcher.Listener {

    private WebView webView;
    private LoginClient.Request loginRequest;
    private View errorView;

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);

        // Registered with the same event code that onEvent checks and onCleanup removes.
        EventDispatcher.getInstance().addListener(this, 40);

        // Not null-checked: initWebView and the bridge both dereference loginRequest, so callers
        // must supply this extra.
        loginRequest = getIntent().getParcelableExtra("com.soma.Login:Request");

        setBackNavigation(true);
        setNavigationIcon(R.drawable.ic_clear_white_enable);
        inflateAndAddView(R.layout.activity_auth);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_behind);
        initWebView();
    }

    @Override
    protected boolean shouldSkipKeyHandling() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding the transition here gives every close path, including the result path in
        // onEvent, the slide-down animation matching the slide-up used on entry.
        overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
    }

    @Override
    protected void onCleanup() {
        EventDispatcher.getInstance().removeListener(this, 40);
        if (webView != null) {
            // The WebView is detached before it is stopped and destroyed. The field is then
            // nulled, so a repeated cleanup skips this block.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onCleanup();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        errorView = findViewById(R.id.webview_errorpage);
        // Removes these named script interfaces so that page script sees the local_obj bridge
        // added below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A page loaded over HTTPS cannot pull in plain-HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Disables the cache, so every load of the login page goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new AuthLocalObj(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The title is updated only when the page reports a non-empty one, so the previous
                // title stays otherwise.
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }
                setTitle(view.getTitle());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(view.getTitle())) {
                    return;
                }
                setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From M on, the request-based overload below reports errors, so this older
                // callback returns early to avoid handling the same failure twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                showErrorPage();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only main-frame failures swap in the error page; failed images or scripts
                    // leave the page visible.
                    if (request.isForMainFrame()) {
                        showErrorPage();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding, and the user sees a
                // message.
                handler.cancel();
                showErrorMessage("SslError");
            }
        });
        webView.loadUrl(SessionParamHelper.appendSessionParams(GoldUrls.getAppLoginUrl(loginRequest.getApplicationId())));
    }

    @Override
    public void onEvent(int eventType, Object... args) {
        if (40 == eventType) {
            // Dismissed first, so the wait indicator started by the bridge clears on every outcome
            // below.
            dismissLoading();
            // result
            Intent data = new Intent();
            ThirdPartyLoginResponse response = (ThirdPartyLoginResponse)args[0];
            // A null response is shown with code -1; a non-zero ret is shown with its own value.
            // In both cases the activity stays open.
            if (response == null) {
                showErrorDialog(R.string.network_error, -1);
                return;
            }
            if (response.ret.intValue() != 0) {
                showErrorDialog(R.string.network_error, response.ret.intValue());
                return;
            }


            // Expiry comes from the response in milliseconds, while the issue time is taken from
            // SessionManager's server time rather than the device clock; response.domain travels
            // with the token result.
            data.putExtra("com.soma.Login:Result", LoginClient.Result.createTokenResult(loginRequest, new AccessToken(
                    response.token, response.open_id, loginRequest.getApplicationId(), new Date(response.expired.longValue()),
                    new Date(SessionManager.getInstance().getServerTime())), response.domain));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void showErrorPage() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private final class AuthLocalObj extends JavascriptBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void thirdPartyLogin(long applicationId) {
            // The network check comes before showPleaseWait, so no wait indicator is left open
            // when offline.
            if (!AppUtils.isNetworkAvailable()) {
                showShortToast(R.string.network_error);
                return;
            }
            showPleaseWait();
            // The request's application id is a string and is parsed here; a non-numeric id throws
            // NumberFormatException. The answer arrives later in onEvent.
            MiscRpcRequests.thirdPartyLogin(Long.parseLong(loginRequest.getApplicationId()));
        }
    }

}
