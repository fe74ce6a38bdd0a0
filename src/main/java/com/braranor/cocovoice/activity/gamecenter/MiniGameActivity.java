/*
 * Runs a mini game page in the inherited web view and connects it to the app's score and sharing
 * features. onActivityCreate reads the game and a session type and value from the launching
 * intent, then caches two scores from MiniGameService. The page calls a JavaScript bridge named
 * "sdk": save submits a score, rank returns a URL built from the cached scores, and share forwards
 * the game as a chat message. Every bridge method reads the fields set in onActivityCreate, so
 * they rely on game having been loaded there.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.braranor.cocovoice.activity.chat.CustomWebviewActivity;
import com.braranor.cocovoice.activity.chat.minigame.MiniGameScoreHelper;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.bizlogicservice.MiniGameService;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.utils.JsBridgeObject;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

public class MiniGameActivity extends CustomWebviewActivity {
    private MiniGamePB game;//小游戏相关数据
    private int sessionType;//小游戏入口类型
    private long sessionValue;//加的群或人
    private long userScore;//当前用户最高分
    private long sessionScore;//最高分

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        try {
            // getIntExtra and getLongExtra fall back to -1 when a key is absent. A missing
            // KEY_MINIGAME leaves game null, and the catch below then ends setup with both score
            // fields still 0.
            game = (MiniGamePB) getIntent2().getSerializableExtra("KEY_MINIGAME");
            sessionType = getIntent2().getIntExtra("KEY_SESSION_TYPE", -1);
            sessionValue = getIntent2().getLongExtra("KEY_SESSION_VALUE", -1);

            // Stores the value getPlayerId returns for this game's app_id and the logged-in user's
            // id. save() repeats this call before each submission.
            userScore = ServiceLocator.getMiniGameService().getPlayerId(game.app_id.longValue(), LoginedUserManager.getCurrentUser().getUserId());
            // For type 0, sessionValue is passed to getPlayerId like a user id. For any other
            // type, sessionValue itself becomes sessionScore, so a missing extra gives -1.
            if (sessionType == 0) {
                sessionScore = ServiceLocator.getMiniGameService().getPlayerId(game.app_id.longValue(), sessionValue);
            } else {
                sessionScore = sessionValue;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getMiniGameType() {
        return 310;
    }

    @Override
    protected void onPageProgress(int progress) {

    }

    @Override
    public void setTitleText(CharSequence title) {
        // The game's name, when present, replaces whatever title the page supplies.
        if(game != null && !TextUtils.isEmpty(game.name)){
            super.setTitleText(game.name);
            return;
        }
        super.setTitleText(title);
    }

    @Override
    protected void initWebView() {
        if (webView != null) {
            // Page scripts reach the methods of GameScriptLocalObj under the global name "sdk",
            // for example sdk.save(score).
            webView.addJavascriptInterface(new GameScriptLocalObj(), "sdk");
            // setMixedContentMode exists only from API 21. Compatibility mode lets a secure page
            // load some insecure subresources.
            if (Build.VERSION.SDK_INT >= 21 ) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    @Override
    protected void onBeforeLoad() {

    }

    @Override
    protected void onAfterLoad() {

    }

    private final class GameScriptLocalObj extends JsBridgeObject {
        @JavascriptInterface
        public void advertising() {
        }

        @JavascriptInterface
        public void save(String score) {
            // Refreshes userScore right before submitting, so checkGameState receives the current
            // value instead of the one cached at creation.
            userScore = ServiceLocator.getMiniGameService().getPlayerId(game.app_id.longValue(), LoginedUserManager.getCurrentUser().getUserId());
            ServiceLocator.getMiniGameService().checkGameState(game, score, userScore, new MiniGameService.ResultCallback() {
                @Override
                public void onResult(String params) {
                    // Only session types 0 and 1 pass the service's result on. Any other type,
                    // including the -1 default, stops after checkGameState.
                    if (sessionType == 0 || 1 == sessionType) {
                        MiniGameScoreHelper.updateScore(sessionValue, game, params, sessionType);

                        // Records the same result a second time, keyed by the session value in
                        // string form.
                        MiniGameScoreHelper.updateLocalScore(String.valueOf(sessionValue), game, params, sessionType);
                    }
                }
            });
        }

        @JavascriptInterface
        public String rank() {
            // Non-zero types reuse the scores cached in onActivityCreate unchanged.
            if (sessionType != 0) {
                return ServiceLocator.getMiniGameService().buildGameUrl(game, userScore, sessionScore, sessionType);
            } else {
                // A negative cached value for type 0 triggers a new lookup; for example, if
                // getPlayerId first returned -1, the next rank() asks again and caches the new
                // result.
                if (sessionScore < 0) {
                    sessionScore = ServiceLocator.getMiniGameService().getPlayerId(game.app_id.longValue(), sessionValue);
                }

                return ServiceLocator.getMiniGameService().buildGameUrl(game, userScore, sessionScore, sessionType);
            }
        }

        @JavascriptInterface
        public void share() {
            // Copies the game's descriptive fields and URLs into the message's blob, so the
            // receiving chat can show the game and open it.
            MiniGameChatMessage miniGameChatMessage = new MiniGameChatMessage();
            MiniGameBlob miniGameBlob = miniGameChatMessage.getBlobObj();

            miniGameBlob.appid = game.app_id;
            miniGameBlob.name = game.name;
            miniGameBlob.logo_url = game.logo_url;
            miniGameBlob.image_url = game.image_url;
            miniGameBlob.description = game.description;
            miniGameBlob.game_id = game.game_id;
            miniGameBlob.game_url = game.game_url;
            miniGameBlob.score_url = game.score_url;
            miniGameBlob.rank_url = game.rank_url;

            Intent i = new Intent();
            // ForwardActivity receives the built message under the "forward_msg" extra.
            i.putExtra("forward_msg", miniGameChatMessage);
            i.setClass(MiniGameActivity.this.getContext(), ForwardActivity.class);
            MiniGameActivity.this.openActivity(i);
        }
    }
}
