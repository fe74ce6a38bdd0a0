package com.braranor.cocovoice.activity.gamecenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.MD5Util;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.braranor.cocovoice.utils.BaseJsInterface;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen H5 mini-game (started by MiniGameService with the game in "KEY_MINIGAME" and the chat
 * it was opened from in "KEY_SESSION_TYPE" / "KEY_SESSION_VALUE"). The page talks to the app through
 * the "sdk" JavaScript bridge: rewarded ads, the player's info, purchases and closing; the menu
 * shares the game into a chat.
 */
public class MiniGameFsActivity extends CocoBaseActivity {

    private static final String TAG = "MiniGameFsActivity";
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    /**
     * The running game's page; a finished rewarded ad reports back into it.
     */
    private static WebView webView;

    private MiniGamePB game;
    private int sessionType;
    private long sessionValue;
    private View errorPage;

    /**
     * The WebView of the game being played, or null when no game is open.
     */
    public static WebView gotoActivatePage() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        game = (MiniGamePB) getIntent().getSerializableExtra("KEY_MINIGAME");
        sessionType = getIntent().getIntExtra("KEY_SESSION_TYPE", -1);
        sessionValue = getIntent().getLongExtra("KEY_SESSION_VALUE", -1L);
        if (game == null || TextUtils.isEmpty(game.game_url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_minigame);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_behind);
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        errorPage = findViewById(R.id.webview_errorpage);

        findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.game_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        webView.removeJavascriptInterface("searchBoxJavaBredge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        webView.addJavascriptInterface(new GameScriptLocalObj(), "sdk");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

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
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        AZusLog.i(TAG, "open game " + game.game_id + " sessionType=" + sessionType + " sessionValue=" + sessionValue);
        webView.loadUrl(game.game_url);
    }

    /**
     * The menu's one entry shares the game into a chat.
     */
    private void showMoreMenu(View anchor) {
        PopupMenu popMenu = new PopupMenu(this, anchor);
        popMenu.getMenuInflater().inflate(R.menu.menu_minigame_more, popMenu.getMenu());
        popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                shareToChat();
                return true;
            }
        });
        popMenu.show();
    }

    private void shareToChat() {
        MiniGameChatMessage message = new MiniGameChatMessage();
        MiniGameBlob blob = message.getBlobObj();
        blob.appid = game.app_id;
        blob.name = game.name;
        blob.logo_url = game.logo_url;
        blob.image_url = game.image_url;
        blob.description = game.description;
        blob.game_id = game.game_id;
        blob.game_url = game.game_url;
        blob.score_url = game.score_url;
        blob.rank_url = game.rank_url;
        Intent intent = new Intent(this, ForwardActivity.class);
        intent.putExtra("forward_msg", message);
        startActivity(intent);
    }

    private void showErrorPage() {
        webView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ServiceLocator.getChargeService().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
    }

    private final class GameScriptLocalObj extends BaseJsInterface {

        @JavascriptInterface
        public void xcgame_advertising() {
            AdsManager.showAd((Activity) getActivityContext(), "ads.game.resurrection");
        }

        @JavascriptInterface
        public void xcgame_adIsAvailable() {
            final boolean available = AdsManager.isResurrectionReady("ads.game.resurrection");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:XCGame.adIsAvailable(\"" + available + "\")");
                    }
                    if (!available) {
                        AdsManager.reloadAd("ads.game.resurrection");
                    }
                }
            });
        }

        /**
         * Hands the page the player's (hashed) id, avatar and nickname, encrypted.
         */
        @JavascriptInterface
        public void xcgame_userInfo() {
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user == null) {
                return;
            }
            JSONObject object = new JSONObject();
            String encrypt = "";
            try {
                object.put("uid", MD5Util.md5("" + user.getUserId()));
                object.put("avatar", user.getAvatarUrl());
                object.put("nickname", user.getNickName());
                encrypt = AesRsaKeyHelper.aesEncryptString(object.toString(), AES_KEY, true, false);
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
            final String js = String.format("javascript:XCGame.userInfo('%s')", encrypt);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(js);
                    }
                }
            });
            ServiceLocator.getChargeService().initGooglePay();
        }

        @JavascriptInterface
        public void xcgame_productId(String productId) {
            String decrypted = "";
            try {
                decrypted = AesRsaKeyHelper.aesDecryptString(productId, AES_KEY, true).trim();
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
            ServiceLocator.getChargeService().startProductPurchase(MiniGameFsActivity.this, decrypted);
        }

        @JavascriptInterface
        public void xcgame_productWithJson(String productJson) {
            String productId = "";
            try {
                String decrypted = AesRsaKeyHelper.aesDecryptString(productJson, AES_KEY, true).trim();
                productId = new JSONObject(decrypted).getString("productId");
            } catch (JSONException e) {
                AZusLog.e(TAG, e);
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
            ServiceLocator.getChargeService().startProductPurchase(MiniGameFsActivity.this, productId);
        }

        @JavascriptInterface
        public void xcgame_closeMiniGame() {
            finish();
        }
    }

    @Override
    protected void onCleanup() {
        if (webView != null) {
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
}
