/*
 * Reads the game from the launching intent and writes its URL into that same intent under
 * "test_game_url" before the parent's onCreate runs, so the parent sees the page to load. If there
 * is no game or no URL, the screen finishes after the parent has set up. Otherwise the "game_more"
 * view opens a popup menu. Picking an item copies the game's fields into a new mini-game chat
 * message and starts ForwardActivity with it. The game field is set once here and read again by
 * the share path.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.new_game.TestMiniGameFsActivity;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

/**
 * Full-screen H5 mini-game started by MiniGameService with the game in "KEY_MINIGAME": the first
 * commit's TestMiniGameFsActivity plays it (its page, its "sdk" JavaScript bridge); the menu shares
 * the game into a chat.
 */
public class MiniGameFsActivity extends TestMiniGameFsActivity {

    private MiniGamePB game;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null when the extra is absent; the rest of onCreate handles that case.
        game = (MiniGamePB) getIntent().getSerializableExtra("KEY_MINIGAME");
        // This has to come before super.onCreate, because the parent reads this extra there. With
        // no game, an empty string is written instead.
        getIntent().putExtra("test_game_url", game == null ? "" : game.game_url);
        super.onCreate(savedInstanceState);
        // The check runs only after super.onCreate, so the parent has already been created with
        // the empty URL. The return keeps the menu button from being wired for a screen that is
        // closing.
        if (game == null || TextUtils.isEmpty(game.game_url)) {
            finish();
            return;
        }
        findViewById(R.id.game_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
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
                // The chosen item is never inspected, so any entry in menu_minigame_more shares
                // the game. Returning true marks the click as handled.
                shareToChat();
                return true;
            }
        });
        popMenu.show();
    }

    private void shareToChat() {
        MiniGameChatMessage message = new MiniGameChatMessage();
        // The blob is filled field by field from the game, including its score and rank URLs.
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
}
