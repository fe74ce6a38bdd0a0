/*
 * Reuses the emoji grid to show recently used emojis, backing its adapter with the
 * EmojiconRecentsManager store instead of a fixed array. The controller pushes new picks through
 * addRecentEmoji, which stores each one and refreshes the grid if one is shown.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.braranor.baba.R;

public class RecentEmojiFragment extends EmojiGridFragment implements EmojiconRecents {

    /**
     * Null until onViewCreated and again after onRestart. addRecentEmoji checks it before
     * notifying.
     */
    private EmojiAdapter adapter;

    /**
     * A separate copy of the flag, because the parent's field is private. onCreate2 reads it from
     * saved state.
     */
    private boolean useSystemDefaults2 = false;

    public static RecentEmojiFragment createDefault() {
        return create(false);
    }

    public static RecentEmojiFragment create(boolean useSystemDefaults) {
        RecentEmojiFragment fragment = new RecentEmojiFragment();
        Bundle args = new Bundle();
        args.putBoolean("useSystemDefaults", useSystemDefaults);
        fragment.setSavedState(args);
        // onCreate2 runs right after saved state is set, so it can read the flag back.
        fragment.onCreate2(args);
        return fragment;
    }

    public RecentEmojiFragment() {
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // The flag comes from saved state rather than the bundle passed in. Without saved state it
        // is false.
        if (getSavedState() != null) {
            useSystemDefaults2 = getSavedState().getBoolean("useSystemDefaults");
        } else {
            useSystemDefaults2 = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EmojiconRecentsManager store = EmojiconRecentsManager.getInstance(view.getContext());
        adapter = new EmojiAdapter(view.getContext(), store, useSystemDefaults2);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Until the view is set up again, addRecentEmoji records emojis without notifying a grid.
        adapter = null;
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        // The push reaches the store even when no grid exists yet.
        EmojiconRecentsManager.getInstance(context).push(emojicon);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
