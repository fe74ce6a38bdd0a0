/*
 * Title row placed before the plain ads, with view type 2.
 */
package com.braranor.cocovoice.activity.gamecenter;

import com.braranor.baba.R;

public class GameTitleItem extends GameListItem {
    public GameTitleItem() {
        viewType = 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_game_title;
    }
}
