/*
 * Full-screen activity that loads the URL from the test_game_url extra into a WebView and exposes
 * a JavaScript bridge named sdk. The page calls the bridge to show or check the resurrection ad,
 * fetch user info, start a purchase or close the game. Replies go back by loading
 * javascript:XCGame.* URLs on the UI thread. The WebView is kept in a static field for
 * getGameWebView and cleared in onCleanup, and purchase results reach the charge service through
 * onActivityResult.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.MD5Util;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.braranor.cocovoice.utils.BaseJsInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TestMiniGameFsActivity extends CocoBaseActivity {
    private String gameUrl;
    /**
     * Static, so only one game page is held at a time; each onCreate replaces it.
     */
    private static WebView webView;
    private View errorPage;
    private static String orderId = "";

    private long startTime;
    private static String TAG4 = "TestMiniGameFsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameUrl = getIntent().getStringExtra("test_game_url");

        setContentView(R.layout.activity_minigame);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_behind);
        setupWebView();
        startTime = SessionManager.getInstance().getServerTime();
    }

    /**
     * The WebView of the game being played, or null when no game is open.
     */
    public static WebView getGameWebView() {
        return webView;
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);
        errorPage = findViewById(R.id.webview_errorpage);

        findViewById(R.id.game_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Removes script objects that platform WebViews can register on their own, so the page
        // cannot reach them through this view.
        if(Build.VERSION.SDK_INT >= 11){
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        if (Build.VERSION.SDK_INT >= 17) {
            //播放音频，多媒体需要用户手动？设置为false为可自动播放
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);// 启动JavaScript
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database and app cache share one directory under the app's files dir.
        String dir = this.getFilesDir().getAbsolutePath() + "/webcache";
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setAppCachePath(dir);
        webView.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.addJavascriptInterface(new GameScriptLocalObj(), "sdk");// 添加js监听
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            // Every link loads in the same WebView rather than being handed to another app;
            // downloads are handled separately below.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (!TextUtils.isEmpty(view.getTitle())) {
                    TestMiniGameFsActivity.this.setTitle(view.getTitle());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(view.getTitle())) {
                    TestMiniGameFsActivity.this.setTitle(view.getTitle());
                }
            }

            // This older callback acts only below API 23. From 23 on, the overload below takes
            // over and shows the error page only for main-frame failures, so a failed image or
            // script leaves the game visible.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }
                showErrorPage();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load and shows only a toast; the error page is
                // not shown.
                handler.cancel();
                showShortToastMessage("SslError");
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download URL goes to whatever app handles ACTION_VIEW for it. If none
                // exists, the exception is ignored and nothing happens.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });

        webView.loadUrl(gameUrl);
    }

    private void showErrorPage() {
        webView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The charge service sees every result before the base class does.
        ServiceLocator.getChargeService().handleActivityResult(requestCode, resultCode, data);
        AZusLog.i(TAG4, "chromium-----onActivityResult---requestCode--->" + requestCode + "----resultCode--->" + resultCode
                + "----");

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Must come right after finish so the slide-down animation replaces the default exit
        // animation.
        overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why replies
     * to the page are posted with runOnUiThread.
     */
    private final class GameScriptLocalObj extends BaseJsInterface {
        // 展示广告
        @JavascriptInterface
        public void xcgame_advertising() {
            AdsManager.showAd((Activity) getActivityContext(), "ads.game.resurrection");
        }

        // 是否有广告缓存
        @JavascriptInterface
        public void xcgame_adIsAvailable() {
            AZusLog.i(TAG4, "chromium---------xcgame_adIsAvailable-1-");
            // Availability is sent to the page as the quoted string "true" or "false". When no ad
            // is cached, a reload starts so that a later call can succeed.
            final boolean available = AdsManager.isResurrectionReady("ads.game.resurrection");
            TestMiniGameFsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AZusLog.i(TAG4, "chromium---------xcgame_adIsAvailable-2-" + available);
                    webView.loadUrl("javascript:XCGame.adIsAvailable(\"" + available + "\")");
                    // 无缓存去拉广告
                    if (!available) {
                        AdsManager.reloadAd("ads.game.resurrection");
                    }
                }
            });
        }

        // 游戏层获取用户信息
        @JavascriptInterface
        public void xcgame_userInfo() {
            // uid is the MD5 of the numeric user id, not the id itself. The JSON is AES-encrypted,
            // and if encryption throws the page receives an empty string. The method ends with
            // showPopupAd, which only runs initGooglePay on the charge service.
            CurrentUser user = LoginedUserManager.getCurrentUser();
            JSONObject object = new JSONObject();
            try {
                object.put("uid", MD5Util.md5("" + user.getUserId()));
                object.put("avatar", user.getAvatarUrl());
                object.put("nickname", user.getNickName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String dataJson = object.toString();
            AZusLog.i(TAG4, "chromium---------encrypt-11->" + dataJson);
            String encrypt = "";
            try {
                String ec_key = "AES_KEY_PLACEHOLDER";
                encrypt = AesRsaKeyHelper.aesEncryptString(dataJson, ec_key, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String result = encrypt;

            TestMiniGameFsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Single quotes make the ciphertext a JS string literal, giving
                    // javascript:XCGame.userInfo('...').
                    String jsInfo = String.format("'%s'", result);
                    String urlString = String.format("javascript:XCGame.userInfo(%s)", jsInfo);
                    TestMiniGameFsActivity.webView.loadUrl(urlString);
                }
            });
            showPopupAd();
        }

        //start charge
        @JavascriptInterface
        public void xcgame_productId(String productId) {
            // 解密
            String decryptBack = "";
            // The argument is an AES-encrypted product id. If decryption fails,
            // startProductPurchase is called with an empty id.
            try {
                String id = productId;
                String dc_key = "AES_KEY_PLACEHOLDER";
                decryptBack = AesRsaKeyHelper.aesDecryptString(id, dc_key, true).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AZusLog.i(TAG4, "chromium---------xcgame_productId-1-->" + productId + "-----解密后--：" + decryptBack);

            ServiceLocator.getChargeService().startProductPurchase(TestMiniGameFsActivity.this, decryptBack);
        }

        //start charge
        @JavascriptInterface
        public void xcgame_productWithJson(String productId) {
            // 解密
            String decryptBack = "";
            try {
                decryptBack = AesRsaKeyHelper.aesDecryptString(productId, "AES_KEY_PLACEHOLDER", true).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String productIdM = "";
            // The decrypted text must be JSON with productId and orderId strings; orderId goes
            // into the static field. If parsing fails, the purchase still starts with an empty
            // productIdM.
            try {
                JSONObject jsObj = new JSONObject(decryptBack);
                productIdM = (String) jsObj.get("productId");
                orderId = (String) jsObj.get("orderId");

                AZusLog.i(TAG4, "chromium---------productId-1-->" + productIdM + "-----orderId-->" + orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServiceLocator.getChargeService().startProductPurchase(TestMiniGameFsActivity.this, productIdM);
        }

        @JavascriptInterface
        public void xcgame_closeMiniGame() {
            finish();
        }
    }

    private void showPopupAd() {
        AZusLog.i(TAG4, "chromium---------initGooglePay-");
        ServiceLocator.getChargeService().initGooglePay();
    }


    @Override
    protected void onCleanup() {
        // Detaches the WebView from its parent before destroying it, and nulls the static field so
        // getGameWebView returns null.
        if (null != webView) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onCleanup();
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }

    @Override
    public int getBackBehavior() {
        return 2;
    }

    private void showMoreMenu(View v) {
        PopupMenu popMenu = new PopupMenu(getActivityContext(), v);
        MenuInflater inflater = popMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_minigame_more, popMenu.getMenu());
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    default:
                        break;
                }
                return true;
            }
        });
        popMenu.show();
    }
}
