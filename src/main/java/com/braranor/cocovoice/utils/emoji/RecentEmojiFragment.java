package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.d.a.a_2;
import com.d.a.b_2;
import com.d.a.a.d;
import com.braranor.baba.R;

/**
 * Grid backed by the b_2 store instead of a fixed array. a(...) records an emoji and refreshes the
 * grid.
 */
public class RecentEmojiFragment extends EmojiGridFragment implements a_2 {

    private EmojiAdapter adapter;

    private boolean useSystemDefaults2 = false;

    public static RecentEmojiFragment createDefault() {
        return create(false);
    }

    public static RecentEmojiFragment create(boolean useSystemDefaults) {
        RecentEmojiFragment fragment = new RecentEmojiFragment();
        Bundle args = new Bundle();
        args.putBoolean("useSystemDefaults", useSystemDefaults);
        fragment.setSavedState(args);
        fragment.onCreate2(args);
        return fragment;
    }

    public RecentEmojiFragment() {
    }

    /**
     * Reads its own flag, because the superclass field is private.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        if (getSavedState() != null) {
            useSystemDefaults2 = getSavedState().getBoolean("useSystemDefaults");
        } else {
            useSystemDefaults2 = false;
        }
    }

    /**
     * Does not call super. It replaces the superclass view setup entirely.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        b_2 store = b_2.a(view.getContext());
        adapter = new EmojiAdapter(view.getContext(), store, useSystemDefaults2);
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Until the view is set up again, a(...) records emojis without notifying a grid.
        adapter = null;
    }

    @Override
    public void a(Context context, d emojicon) {
        b_2.a(context).a(emojicon);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
