package com.braranor.cocovoice.activity.sticker;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.FriendChat;
import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

/** Steps of the sticker store's tests. */
class StickerSteps {

    /** The title of the set in the store's list on screen, or null. */
    static TextView storeTitle(View screen, String title) {
        List<TextView> titles = new ArrayList<TextView>();
        FriendChat.collect(screen, TextView.class, titles);
        for (TextView t : titles) {
            if (t.getId() == R.id.sticker_title && title.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }
}
