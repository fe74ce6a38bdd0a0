/*
 * Builds the fixed mention bots from a bot type constant. The GIF search bot gets a literal
 * English name, and the game bot gets a localized name; each also gets its own hint, mention name
 * and drawable.
 */
package com.braranor.cocovoice.activity.chat.mention;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

public class BotFactory {
    private BotFactory() {
    }

    /**
     * Returns null for every type except BOT_TYPE_GIF and BOT_TYPE_GAME, so callers must check the
     * result.
     */
    public static BotItem getBotItem(long botType) {
        BotItem bot = null;

        if (botType == BotItem.BOT_TYPE_GIF) {
            // There is no avatar path; the drawable resource is passed in as logoId instead.
            String avatarPath = "";
            String showName = "Giphy GIF Search";
            String hint = "@gif";
            String mentionName = "gif";

            bot = new BotItem(BotItem.BOT_TYPE_GIF, avatarPath, showName, hint, mentionName, R.drawable.ic_giphy_chatting);
        }
        if (botType == BotItem.BOT_TYPE_GAME) {
            bot = new BotItem(BotItem.BOT_TYPE_GAME, "", AppUtils.getString(R.string.baba_games), "@game",
                    "game", R.drawable.pic_game);
        }

        return bot;
    }
}
